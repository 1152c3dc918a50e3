package com.wm.lang.ns;

/**
 * Stand-in for the Integration Server's namespace package.
 */
public class NSPackage {

	private final String m_name;

	public NSPackage(String i_name) {
		m_name = i_name;
	}

	public String getName() {
		return m_name;
	}
}
