package com.misys.portal.security;

import com.misys.portal.cash.product.ab.common.Account;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.turbine.om.security.TurbineUser;

/** Stand-in for the portal host: a portal user, with their language and accounts. */
public class GTPUser extends TurbineUser {

	private static final long serialVersionUID = 1L;

	/** The accounts that the user may use, by account number. */
	public static class UserAccounts {
		private final Map<String, Account> accounts = new LinkedHashMap<>();
		public Map<String, Account> getAccounts() { return accounts; }
	}

	private final UserAccounts accounts = new UserAccounts();
	private final String language;

	public GTPUser(String name, String language) {
		setName(name);
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public UserAccounts getAccounts() {
		return accounts;
	}
}
