package com.wm.app.b2b.server;

/**
 * Stand-in for the Integration Server's service failure.
 */
public class ServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ServiceException(String i_message) {
		super(i_message);
	}

	public ServiceException(Throwable i_cause) {
		super(i_cause);
	}
}
