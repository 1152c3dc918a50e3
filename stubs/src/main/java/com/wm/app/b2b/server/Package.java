package com.wm.app.b2b.server;

import com.wm.lang.ns.NSPackage;

/**
 * Stand-in for the Integration Server's package: enabled or not, with the
 * state of its services.
 */
public class Package extends NSPackage {

	private final boolean m_isEnabled;
	private final PackageState m_state = new PackageState();

	public Package(String i_name, boolean i_isEnabled) {
		super(i_name);
		m_isEnabled = i_isEnabled;
	}

	public boolean isEnabled() {
		return m_isEnabled;
	}

	public PackageState getState() {
		return m_state;
	}
}
