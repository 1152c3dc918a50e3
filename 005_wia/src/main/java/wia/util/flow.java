/*
 * Gives a service the name of the service that called it, written as "serviceName", and refuses to
 * run when there is no calling service.
 */
package wia.util;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSService;

// --- <<IS-END-IMPORTS>> ---

public final class flow

{
	// ---( internal utility methods )---

	final static flow _instance = new flow();

	static flow _newInstance() { return new flow(); }

	static flow _cast(Object o) { return (flow)o; }

	// ---( server methods )---




	public static final void getThisServiceName (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(getThisServiceName)>> ---
		// [o] field:0:required serviceName
		NSService xService = Service.getCallingService();
		// With no caller the service fails with a message naming this service's own entry, so
		// "serviceName" is set only when a calling service exists.
		if(xService != null) {
			IDataCursor xPipelineCursor = pipeline.getCursor();
			IDataUtil.put(xPipelineCursor,"serviceName",xService.toString());
			xPipelineCursor.destroy();
		} else {
			throw new ServiceException("This Service must be called from another service: '" + Service.getServiceEntry().toString() + "'.");
		}
		// --- <<IS-END>> ---

                
	}
}
