package com.wm.app.b2b.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the Integration Server's package state: the names of the
 * services loaded, and of those not loaded with the reason.
 */
public class PackageState {

	private final Vector m_loaded = new Vector();
	private final Hashtable m_notLoaded = new Hashtable();

	public Enumeration getLoaded() {
		return m_loaded.elements();
	}

	public Hashtable getNotLoaded() {
		return m_notLoaded;
	}

	/** Records a service as loaded, or as not loaded for a reason. */
	public void add(String i_serviceName, String i_notLoadedReason) {
		if (i_notLoadedReason == null) {
			m_loaded.add(i_serviceName);
		} else {
			m_notLoaded.put(i_serviceName, i_notLoadedReason);
		}
	}
}
