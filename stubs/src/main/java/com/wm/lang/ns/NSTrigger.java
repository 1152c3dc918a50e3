package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

/**
 * Stand-in for the Integration Server's trigger node. Its document holds
 * <tt>trigger</tt>, whose <tt>conditions</tt> each hold
 * <tt>data/messageTypeFilterPair</tt> with a messageType and a filter.
 */
public class NSTrigger extends NSNode {

	public NSTrigger(NSName i_name, NSPackage i_package) {
		super(i_name, i_package, "webMethods/trigger");
	}

	/** Adds a condition on a message type and filter. */
	public void addCondition(String i_messageType, String i_filter) {
		IData xPair = IDataFactory.create();
		IDataCursor xCursor = xPair.getCursor();
		IDataUtil.put(xCursor, "messageType", i_messageType);
		IDataUtil.put(xCursor, "filter", i_filter);
		xCursor.destroy();

		IData xCondition = IDataFactory.create();
		xCursor = xCondition.getCursor();
		IDataUtil.put(xCursor, "data", wrap("messageTypeFilterPair", xPair));
		xCursor.destroy();

		xCursor = getAsData().getCursor();
		IData xTrigger = IDataUtil.getIData(xCursor, "trigger");
		if (xTrigger == null) {
			xTrigger = IDataFactory.create();
			IDataUtil.put(xCursor, "trigger", xTrigger);
		}
		xCursor.destroy();

		xCursor = xTrigger.getCursor();
		IData[] xOld = IDataUtil.getIDataArray(xCursor, "conditions");
		IData[] xNew = new IData[xOld == null ? 1 : xOld.length + 1];
		if (xOld != null) {
			System.arraycopy(xOld, 0, xNew, 0, xOld.length);
		}
		xNew[xNew.length - 1] = xCondition;
		IDataUtil.put(xCursor, "conditions", xNew);
		xCursor.destroy();
	}

	private static IData wrap(String i_key, Object i_value) {
		IData xResult = IDataFactory.create();
		IDataCursor xCursor = xResult.getCursor();
		IDataUtil.put(xCursor, i_key, i_value);
		xCursor.destroy();
		return xResult;
	}
}
