package com.misys.portal.security.crypto;

import com.misys.portal.common.tracer.GTPException;

/** Stand-in for the portal host: no keys and no cipher here, so a value decrypts to itself. */
public class Crypto {

	public static String decrypt(String value) throws GTPException {
		return value;
	}
}
