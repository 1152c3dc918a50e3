package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.net.HttpHeader;

import java.util.Vector;

/**
 * Stand-in for the Integration Server's service API: invoking a service by
 * name, the per-thread stack of running services, and the HTTP response of
 * the current top-level invocation.
 */
public class Service {

	private static final ThreadLocal s_running = new ThreadLocal() {
		protected Object initialValue() {
			return new Vector();
		}
	};

	private static final ThreadLocal s_responseHeader = new ThreadLocal() {
		protected Object initialValue() {
			return new HttpHeader();
		}
	};

	private static final ThreadLocal s_responseBody = new ThreadLocal();

	/**
	 * Resolves <tt>folder:name</tt> in the namespace and runs it on the
	 * pipeline; a top-level invocation starts a new HTTP response.
	 * @throws ServiceException for a name that is no service
	 */
	public static IData doInvoke(String i_folder, String i_name, IData i_pipeline) throws Exception {
		String xName = i_folder + ":" + i_name;
		BaseService xService = Namespace.getService(NSName.create(xName));
		if (xService == null) {
			throw new ServiceException("Unknown service '" + xName + "'.");
		}
		Vector xRunning = (Vector) s_running.get();
		if (xRunning.isEmpty()) {
			s_responseHeader.set(new HttpHeader());
			s_responseBody.set(null);
		}
		xRunning.add(xService);
		try {
			return invoke(xService, i_pipeline);
		} finally {
			xRunning.remove(xRunning.size() - 1);
		}
	}

	/** Every invocation passes here, with the invoked service on top of the stack. */
	static IData invoke(BaseService i_service, IData i_pipeline) throws Exception {
		return i_service.run(i_pipeline);
	}

	/** The running service at a depth below the top (0 the top), or null. */
	static NSService getRunning(int i_depth) {
		Vector xRunning = (Vector) s_running.get();
		int xIndex = xRunning.size() - 1 - i_depth;
		return xIndex < 0 ? null : (NSService) xRunning.get(xIndex);
	}

	/** The service that invoked the running one; null at the top. */
	public static NSService getCallingService() {
		return getRunning(1);
	}

	/** The running service. */
	public static NSService getServiceEntry() {
		return getRunning(0);
	}

	public static HttpHeader getHttpResponseHeader() {
		return (HttpHeader) s_responseHeader.get();
	}

	public static void setResponse(byte[] i_body) {
		s_responseBody.set(i_body);
	}

	/** The response body set by the last top-level invocation, or null. */
	public static byte[] getResponse() {
		return (byte[]) s_responseBody.get();
	}
}
