package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;

import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the Integration Server's runnable service. As the host does
 * for a Java service, it runs the public static method <tt>name(IData)</tt>
 * of the class that the folder names.
 */
public class BaseService extends NSService {

	public BaseService(NSName i_name, NSPackage i_package, NSServiceType i_type) {
		super(i_name, i_package, i_type);
	}

	public String getPackageName() {
		return getPackage().getName();
	}

	/** Runs the service on the pipeline and returns its output. */
	protected IData run(IData i_pipeline) throws Exception {
		if (!"java".equals(getServiceType().getType())) {
			throw new ServiceException("Only Java services run here: '" + this + "' is " + getServiceType().getType() + ".");
		}
		try {
			Class.forName(getNSName().getFolderName())
				.getMethod(getNSName().getNodeName(), new Class[] { IData.class })
				.invoke(null, new Object[] { i_pipeline });
		} catch (InvocationTargetException xE) {
			Throwable xCause = xE.getCause();
			throw (xCause instanceof Exception) ? (Exception) xCause : new ServiceException(xCause);
		}
		return i_pipeline;
	}
}
