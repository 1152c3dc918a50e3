package testsvc;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;

/** A service of another package that invokes the service named by "target" on its pipeline. */
public final class caller
{
	public static final void call (IData pipeline) throws Exception
	{
		IDataCursor xCursor = pipeline.getCursor();
		String xTarget = IDataUtil.getString(xCursor, "target");
		// The cursor is closed before invoking, and the target service gets the same pipeline,
		// "target" included.
		xCursor.destroy();
		// The text before the first colon is the folder, the rest the service. A missing "target"
		// throws NullPointerException; a name without a colon throws
		// StringIndexOutOfBoundsException.
		Service.doInvoke(xTarget.substring(0, xTarget.indexOf(':')), xTarget.substring(xTarget.indexOf(':') + 1), pipeline);
	}
}
