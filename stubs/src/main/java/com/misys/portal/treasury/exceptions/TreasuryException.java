package com.misys.portal.treasury.exceptions;

import com.misys.portal.common.tracer.GTPException;

/** Stand-in for the portal host: base of the treasury errors. */
public class TreasuryException extends GTPException {

	private static final long serialVersionUID = 1L;

	public TreasuryException(String message, Throwable cause) {
		super(message, cause);
	}
}
