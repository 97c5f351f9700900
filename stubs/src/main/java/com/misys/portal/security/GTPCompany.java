package com.misys.portal.security;

/** Stand-in for the portal host: a company (bank or customer) of the portal. */
public class GTPCompany {

	private final String treasuryBranchReference;

	public GTPCompany(String treasuryBranchReference) {
		this.treasuryBranchReference = treasuryBranchReference;
	}

	public String getTreasury_branch_reference() {
		return treasuryBranchReference;
	}
}
