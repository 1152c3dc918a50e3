package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;

/**
 * Stand-in for the Integration Server's package manager.
 */
public class PackageManager {

	/** The package with the name, enabled or not, or null. */
	public static Package getPackage(String i_name) {
		return Namespace.getPackage(i_name);
	}
}
