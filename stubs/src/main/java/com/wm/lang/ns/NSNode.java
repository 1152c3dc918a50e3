package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;

/**
 * Stand-in for the Integration Server's namespace node: a folder
 * (<tt>interface</tt>), a service, a document (<tt>record</tt>) or a trigger.
 * Its document holds node_type, node_nsName and node_pkg, and whatever more
 * its kind describes.
 */
public class NSNode implements IDataPortable {

	private final NSName m_name;
	private final NSPackage m_package;
	private final IData m_data = IDataFactory.create();

	public NSNode(NSName i_name, NSPackage i_package, String i_nodeType) {
		m_name = i_name;
		m_package = i_package;
		IDataCursor xCursor = m_data.getCursor();
		IDataUtil.put(xCursor, "node_type", i_nodeType);
		IDataUtil.put(xCursor, "node_nsName", i_name.toString());
		IDataUtil.put(xCursor, "node_pkg", i_package.getName());
		xCursor.destroy();
	}

	public NSName getNSName() {
		return m_name;
	}

	public NSPackage getPackage() {
		return m_package;
	}

	public String getNodeType() {
		IDataCursor xCursor = m_data.getCursor();
		String xResult = IDataUtil.getString(xCursor, "node_type");
		xCursor.destroy();
		return xResult;
	}

	/** The node's document; the namespace adds a kind's own fields to it. */
	public IData getAsData() {
		return m_data;
	}

	public String toString() {
		return m_name.toString();
	}
}
