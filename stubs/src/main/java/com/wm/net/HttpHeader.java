package com.wm.net;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Integration Server's HTTP header: fields by name, the
 * name's case ignored.
 */
public class HttpHeader {

	private final LinkedHashMap m_fields = new LinkedHashMap();

	public String getFieldValue(String i_name) {
		return (String) m_fields.get(i_name.toLowerCase());
	}

	public void setField(String i_name, String i_value) {
		m_fields.put(i_name.toLowerCase(), i_value);
	}

	/** One <tt>name: value</tt> line a field. */
	public String toString() {
		StringBuffer xResult = new StringBuffer();
		for (Iterator xIt = m_fields.entrySet().iterator(); xIt.hasNext();) {
			Map.Entry xField = (Map.Entry) xIt.next();
			xResult.append(xField.getKey()).append(": ").append(xField.getValue()).append('\n');
		}
		return xResult.toString();
	}
}
