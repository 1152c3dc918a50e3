package com.oblano.wm.is.util;

import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSServiceType;

/******************************************************************
 * A convenience class to gather informaton on existing services.
*****************************************************************/

public class ServiceInfo 
{
	/**  Determine the type of an existing service.
	 * @param serviceName -- Full name of the service (folder_path:name)
	 * Return
	 *   The service's subtype, or its type when the subtype is
	 *   missing, "default" or "unknown".
	 */
	public static String getServiceType(String serviceName) throws ServiceException
	{
		// Let's preset the result to warning so that we always know its something.
		String xResult = "warning";
		String xMessage = null;
		
		if (serviceName != null) 
		{
			NSName xSrvName = NSName.create(serviceName);
			BaseService xSrv = Namespace.getService(xSrvName);
			if (xSrv != null) 
			{
				NSServiceType xSrvType = xSrv.getServiceType();
				// Subtype may be null; checking it first keeps the equals calls below from
				// failing.
				if (xSrvType.getSubtype() == null) 
				{
					xResult = xSrvType.getType();					
				}
				else
				{
					// A non-null subtype of "default" or "unknown" carries no detail, so the
					// broader type is reported instead; any other subtype is more specific than
					// the type.
					if (xSrvType.getSubtype().equals("default") || xSrvType.getSubtype().equals("unknown"))
						xResult = xSrvType.getType();
					else
						xResult = xSrvType.getSubtype();					
				}
			}
			else
			{
				xMessage = new StringBuffer("Could not resolve name '").append(serviceName).append("' as an existing Service.").toString();
			}
		}
		else
		{
			xMessage = "Please provide the Service's full name as '<folder_path>:<name>'.";
		}

		// Both failure paths end here, so a null name and an unresolved name each raise
		// ServiceException and the preset "warning" is never returned from them.
		if (xMessage != null) 
		{
			throw new ServiceException(xMessage);
		}
		
	    return xResult;		
	}

	/** Determine whether or not a service name resolves to an existing service.
	 * @param serviceName -- Full name of the service (folder_path:name)
	 */
	public static boolean isValidServiceName(String serviceName) 
	{
		boolean xResult = false;
		if (serviceName != null)
		{
			NSName xSrvName = NSName.create(serviceName);
			BaseService xSrv = Namespace.getService(xSrvName);
			// A null name or a name with no service behind it both yield false; this method never
			// throws for an unresolved name.
			xResult = (xSrv != null);
		}

		return xResult;
	}
}
