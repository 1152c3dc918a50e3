package wia.pub.util;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;

// -----( CODE-GENERATION HEADER (DO NOT MODIFY) )-----

/**
 * The package's public list services, handing on to wia.util.list.
 */
public final class list
{
	// ---( internal utility methods )---

	final static list _instance = new list();

	/**
	 * Gives a new instance on every call, apart from the shared _instance.
	 */
	static list _newInstance() { return new list(); }

	/**
	 * Throws ClassCastException for anything but a list. null passes through.
	 */
	static list _cast(Object o) { return (list)o; }

	// ---( server methods )---




	public static final void packageTriggers (IData pipeline)
        throws ServiceException
	{
		// --- <<IS-START(packageTriggers)>> ---
		// @subtype unknown
		// [i] field:0:optional package
		// [o] field:1:optional triggers
		// [o] field:1:optional clientIDs
		wia.util.list.packageTriggers(pipeline);
		// --- <<IS-END>> ---

                
	}
}
