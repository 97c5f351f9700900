package com.misys.portal.common.tracer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host: the portal's checked exception. Building one traces the error to
 * the log, as the host does.
 */
public class GTPException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final Logger LOG = LoggerFactory.getLogger(GTPException.class);

	public GTPException(String message) {
		this(null, message, null);
	}

	public GTPException(Throwable cause) {
		this(null, cause == null ? null : cause.getMessage(), cause);
	}

	public GTPException(String message, Throwable cause) {
		this(null, message, cause);
	}

	public GTPException(String errorCode, String message, Throwable cause) {
		super(errorCode == null ? message : errorCode + ": " + message, cause);
		LOG.error("Traced: {}", getMessage(), cause);
	}
}
