package com.misys.portal.treasury.exceptions;

/** Stand-in for the portal host: a treasury error of the system, named by its code. */
public class TreasuryTechnicalException extends TreasuryException {

	private static final long serialVersionUID = 1L;

	public enum ERROR_CODE {
		TREASURY_TECHNICAL_ERROR, TREASURY_BRANCH_REFERENCE_NOT_FOUND, TREASURY_BRANCH_INITIILIZATION_FAIL,
		TREASURY_BRANCH_REFERENCE_CONFIG_NOT_FOUND, TREASURY_BRANCH_REFERENCE_INVALID
	}

	public TreasuryTechnicalException(ERROR_CODE code, String message) {
		super(code + ": " + message, null);
	}

	public TreasuryTechnicalException(ERROR_CODE code, Throwable cause) {
		super(code + ": " + cause.getMessage(), cause);
	}
}
