package com.wm.app.b2b.server;

import com.wm.lang.ns.NSService;

/**
 * Stand-in for the Integration Server's per-thread invocation state.
 */
public class InvokeState {

	/** The service running on this thread, or null. */
	public static NSService getCurrentService() {
		return Service.getRunning(0);
	}
}
