package com.wm.lang.ns;

/**
 * Stand-in for the Integration Server's service type: a type such as
 * <tt>java</tt> or <tt>flow</tt>, and a subtype that may be null.
 */
public class NSServiceType {

	private final String m_type;
	private final String m_subtype;

	public NSServiceType(String i_type, String i_subtype) {
		m_type = i_type;
		m_subtype = i_subtype;
	}

	public String getType() {
		return m_type;
	}

	public String getSubtype() {
		return m_subtype;
	}
}
