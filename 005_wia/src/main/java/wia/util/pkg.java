package wia.util;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSService;

import java.io.File;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

public final class pkg
{
	// ---( internal utility methods )---

	final static pkg _instance = new pkg();

	static pkg _newInstance() { return new pkg(); }

	static pkg _cast(Object o) { return (pkg)o; }

	// ---( server methods )---




	public static final void getHomeDir (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getHomeDir)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [o] field:0:required dir
		//	-- get the 'parent' Service
		//	-- make sure the parent is an IS Service
		//	-- get the package name of the Service
		//	-- build the home dir string
		//	-- put it in the pipeline
		NSService xCallingService = Service.getCallingService();
		// A calling service is required because the directory is that caller's package, not this
		// one's.
		if ( xCallingService == null ) {
			throw new ServiceException( "This Service cannot be called directly. It has to be called from another Service." );
		}
		
		IDataCursor xPipelineCursor = pipeline.getCursor();
		// A relative path, for example packages/MyPkg where the separator is '/'.
		IDataUtil.put( xPipelineCursor, "dir", new StringBuffer( "packages" + File.separator + (xCallingService.getPackage()).getName() ).toString() );
		xPipelineCursor.destroy();
		
		// --- <<IS-END>> ---

                
	}
}
