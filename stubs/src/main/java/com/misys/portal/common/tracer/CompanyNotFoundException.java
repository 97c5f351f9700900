package com.misys.portal.common.tracer;

/** Stand-in for the portal host: no company has the given abbreviated name. */
public class CompanyNotFoundException extends GTPException {

	private static final long serialVersionUID = 1L;

	public CompanyNotFoundException(String abbvName) {
		super("Company not found: " + abbvName);
	}
}
