package wia.util;

import com.wm.app.b2b.server.Service;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/** Builds pipelines and invokes services through the host stand-in. */
public abstract class Pipelines {

	/** A pipeline of key, value pairs. */
	public static IData data(Object... i_pairs) {
		// Arguments alternate key and value; keys must be strings, and an odd count throws
		// ArrayIndexOutOfBoundsException.
		return put(IDataFactory.create(), i_pairs);
	}

	/** Puts key, value pairs into a pipeline. */
	public static IData put(IData i_data, Object... i_pairs) {
		IDataCursor xCursor = i_data.getCursor();
		for (int xF = 0; xF < i_pairs.length; xF += 2) {
			// IDataUtil.put replaces a key already there, which is how run overrides values left
			// by an earlier call.
			IDataUtil.put(xCursor, (String) i_pairs[xF], i_pairs[xF + 1]);
		}
		xCursor.destroy();
		return i_data;
	}

	/** Invokes folder:name on a pipeline of key, value pairs. */
	public static IData invoke(String i_service, Object... i_pairs) throws Exception {
		return run(i_service, data(i_pairs));
	}

	/** Invokes folder:name on a pipeline, with key, value pairs put into it first. */
	public static IData run(String i_service, IData i_pipeline, Object... i_pairs) throws Exception {
		// Split at the first colon; a name without one throws StringIndexOutOfBoundsException.
		int xColon = i_service.indexOf(':');
		// The same pipeline object is passed on, so a chain of run calls shares its state.
		return Service.doInvoke(i_service.substring(0, xColon), i_service.substring(xColon + 1), put(i_pipeline, i_pairs));
	}

	public static Object get(IData i_data, String i_key) {
		IDataCursor xCursor = i_data.getCursor();
		// A missing key gives null.
		Object xResult = IDataUtil.get(xCursor, i_key);
		xCursor.destroy();
		return xResult;
	}
}
