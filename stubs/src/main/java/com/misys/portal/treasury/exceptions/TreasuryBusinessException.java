package com.misys.portal.treasury.exceptions;

import com.misys.portal.common.localization.Localization;

/** Stand-in for the portal host: a treasury error that the user is told about in their language. */
public class TreasuryBusinessException extends TreasuryException {

	private static final long serialVersionUID = 1L;

	public TreasuryBusinessException() {
		super("Treasury business error", null);
	}

	public String getLocalizedErrors(String language) {
		return Localization.getGTPString(language, "TREASURY_BUSINESS_ERROR");
	}
}
