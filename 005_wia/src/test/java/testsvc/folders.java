package testsvc;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

import talmeto.ecosys.FolderManager;

/** A service that hands its pipeline on to FolderManager.getDir. */
public final class folders
{
	public static final void getDir (IData pipeline) throws ServiceException
	{
		IDataCursor xCursor = pipeline.getCursor();
		// getDir reads its inputs and writes its outputs through this cursor, so it stays open
		// until getDir returns.
		FolderManager.getDir(xCursor);
		xCursor.destroy();
	}
}
