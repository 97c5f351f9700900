package com.peltedex.portal.treasury.services.seamlessfx;

import com.misys.portal.treasury.exceptions.TreasuryBusinessException;

import org.apache.turbine.services.Service;

/**
 * Turbine service contract. getToken may return a cached token, while getNewToken asks Seamless FX
 * for a fresh one.
 */
public interface FxTokenService extends Service {

	public static final String SERVICE_NAME = "FxTokenService";

	/**
	 * method to fetch token for Seamless FX.
	 * 
	 * @return
	 * @throws TreasuryBusinessException
	 */
	public String getToken() throws TreasuryBusinessException;

	/**
	 * method to fetch a new token from Seamless FX.
	 * 
	 * @return
	 * @throws TreasuryBusinessException
	 */
	public String getNewToken() throws TreasuryBusinessException;

}
