/*
 * Looks up a namespace node by name through the server's wm.server.ns getNode service and writes
 * the name of the package that holds it into the pipeline. Failures are not thrown; they go into a
 * message field, and packageName is written even when the lookup fails.
 */
package wia.util;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

public final class node
{
	// ---( internal utility methods )---

	final static node _instance = new node();

	static node _newInstance() { return new node(); }

	static node _cast(Object o) { return (node)o; }

	// ---( server methods )---




	public static final void getPackageName (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getPackageName)>> ---
		// @subtype unknown
		// @sigtype java 3.5
		// [i] field:0:required nodeName
		// [o] field:0:required packageName
		// [o] field:0:optional message
		IDataCursor xPipelineCursor = pipeline.getCursor();
		String xNodeName = IDataUtil.getString( xPipelineCursor, "nodeName" );
		String xPackageName = null;
		try {
			//	-- Get the Node
			IData xCallInput = IDataFactory.create();
			IDataCursor xCallInputCursor = xCallInput.getCursor();
			IDataUtil.put( xCallInputCursor, "name", xNodeName );
			IData xCallOutput = Service.doInvoke( "wm.server.ns", "getNode", xCallInput );
			IDataCursor xCallOutputCursor = xCallOutput.getCursor();
			// The cast assumes the returned node implements IDataPortable; any other type raises
			// ClassCastException, which the catch below turns into a message.
			IDataPortable xObject = (IDataPortable)IDataUtil.get( xCallOutputCursor, "node" );
			if ( xObject != null ) {
				IData xNode = xObject.getAsData();
				if ( xNode == null ) {
					IDataUtil.put( xPipelineCursor, "message", "Could not convert 'node' from FlowSvcImpl" );
				} else {
					//	-- Get the package
					IDataCursor xNodeCursor = xNode.getCursor();
					// Reads node_pkg from the node's data form and stays null if that key is
					// absent.
					xPackageName = IDataUtil.getString( xNodeCursor,"node_pkg" );
					xNodeCursor.destroy();
				}
			} else {
				IDataUtil.put( xPipelineCursor, "message", "No 'node' object was found" );
			}
			xCallOutputCursor.destroy();
			xCallInputCursor.destroy();
		} catch ( Exception excp ) {
			
			// Errors are reported through message instead of being thrown, so callers must check
			// message or a null packageName.
			IDataUtil.put( xPipelineCursor, "message", "Exception: '" + excp.getMessage() + "'" );
		}
		// Runs after the catch, so packageName is set, possibly to null, even when the lookup
		// failed.
		IDataUtil.put( xPipelineCursor, "packageName", xPackageName );
		xPipelineCursor.destroy();
		
		// --- <<IS-END>> ---

                
	}
}
