package com.misys.portal.interfaces.core;

/** Stand-in for the portal host: an interface or its component could not be set up. */
public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
