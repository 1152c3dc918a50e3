package com.wm.lang.ns;

/**
 * Stand-in for the Integration Server's namespace name, <tt>folder:name</tt>
 * for a node, or a folder name alone.
 */
public class NSName {

	private final String m_fullName;

	private NSName(String i_fullName) {
		m_fullName = i_fullName;
	}

	public static NSName create(String i_fullName) {
		return new NSName(i_fullName);
	}

	/** The folder part: all of a folder's name, the part before ':' of a node's. */
	public String getFolderName() {
		int xColon = m_fullName.indexOf(':');
		return xColon == -1 ? m_fullName : m_fullName.substring(0, xColon);
	}

	/** The part after ':', or null for a folder. */
	public String getNodeName() {
		int xColon = m_fullName.indexOf(':');
		return xColon == -1 ? null : m_fullName.substring(xColon + 1);
	}

	public String toString() {
		return m_fullName;
	}
}
