package com.misys.portal.interfaces.core;

/** Stand-in for the portal host: an interface failed while handing on its message. */
public class InterfaceException extends Exception {

	private static final long serialVersionUID = 1L;

	public InterfaceException(String message, Throwable cause) {
		super(message, cause);
	}
}
