package com.misys.portal.common.security;

/** Stand-in for the portal host: whether an action on a transaction is authorised, with its code. */
public class GTPAuthorisation {

	private final boolean authorised;
	private final String code;

	public GTPAuthorisation(boolean authorised, String code) {
		this.authorised = authorised;
		this.code = code;
	}

	public boolean isAuthorised() {
		return authorised;
	}

	@Override
	public String toString() {
		return code;
	}
}
