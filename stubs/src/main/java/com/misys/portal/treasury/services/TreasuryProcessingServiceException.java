package com.misys.portal.treasury.services;

import com.misys.portal.treasury.exceptions.TreasuryException;

/** Stand-in for the portal host: the back office could not process a treasury request. */
public class TreasuryProcessingServiceException extends TreasuryException {

	private static final long serialVersionUID = 1L;

	public TreasuryProcessingServiceException(String message) {
		super(message, null);
	}
}
