package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;

import java.util.Vector;

/**
 * Stand-in for the Integration Server's server API: the names of its packages.
 */
public class ServerAPI {

	public static String[] getPackages() {
		return getPackages(false);
	}

	public static String[] getEnabledPackages() {
		return getPackages(true);
	}

	private static String[] getPackages(boolean i_enabledOnly) {
		Package[] xPackages = Namespace.getPackages();
		Vector xResult = new Vector();
		for (int xF = 0; xF < xPackages.length; xF++) {
			if (!i_enabledOnly || xPackages[xF].isEnabled()) {
				xResult.add(xPackages[xF].getName());
			}
		}
		return (String[]) xResult.toArray(new String[0]);
	}
}
