/*
 * Keeps one token for calls to Seamless FX in a static field shared by all instances. When SFX is
 * enabled in configuration, the static block fetches a first token at class load. getToken pings
 * Seamless FX through isTokenValid and, when the ping fails, gets a fresh token from the
 * Turbine-registered FxTokenService. Both login and ping go through FFCServiceRequestor.
 */
package com.peltedex.portal.treasury.services.seamlessfx;

import com.peltedex.portal.treasury.seamlessfx.exceptions.SeamlessFXBusinessException;
import com.peltedex.portal.treasury.utils.TreasurySFXUtils;
import com.misys.portal.common.resources.DefaultResourceProvider;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.core.util.JetspeedResources;
import com.misys.portal.treasury.exceptions.TreasuryBusinessException;

import org.apache.turbine.services.TurbineBaseService;
import org.apache.turbine.services.TurbineServices;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeamlessFxTokenService extends TurbineBaseService implements FxTokenService {

	private static final Logger LOG = LoggerFactory.getLogger(SeamlessFxTokenService.class);

	protected static final String SMEANS_NOS = "NOS";
	/**
	 * Null until the first successful fetch; written by the static block, getToken and
	 * getNewToken, and read by the static isTokenValid.
	 */
	static String token;

	static {
		if (DefaultResourceProvider.SFX_APPLICATION_ENABLED) {
			if (LOG.isDebugEnabled())
				LOG.debug("Initiating a token value for interactions with Seamless FX");

			try {
				// A failed first fetch is only logged, so the class still loads and token stays
				// null.
				token = (new SeamlessFxTokenService()).getNewToken();
			} catch (Exception se) {
				LOG.error(
						"Exception during initiation of SeamlessFX token service: "
								+ se.getMessage());
			}

		} else {
			LOG.error("SFX application is not enabled through configuration");
		}
	}

	/**
	 * service method to get token from Seamless FX.
	 * 
	 * @return token.
	 * @throws TreasuryBusinessException
	 */
	@Override
	public synchronized String getToken() throws TreasuryBusinessException {

		// Every call costs at least one ping to Seamless FX. Synchronized stops two callers on the
		// same service instance from fetching at the same time.
		if (!isTokenValid()) {
			if (LOG.isDebugEnabled())
				LOG.debug("Existing token is not valid anymore. Fetching a new token ...");

			// The new token comes from the service registered under FxTokenService.SERVICE_NAME,
			// not from this object.
			token = ((FxTokenService) TurbineServices.getInstance().getService(
					FxTokenService.SERVICE_NAME)).getNewToken();

			if (LOG.isDebugEnabled())
				LOG.debug("New token fetched.");
		}

		return token;
	}

	/**
	 * method for API call to Seamless FX to fetch token
	 * 
	 * @return
	 * @throws SeamlessFXBusinessException
	 */
	@Override
	public String getNewToken() throws SeamlessFXBusinessException {
		JSONObject headKeyValues = new JSONObject();
		headKeyValues.put("Content-Length", "65");
		headKeyValues.put("Content-Type", "application/json");

		JSONObject body = new JSONObject();

		String loginKey = JetspeedResources.getString("seamlessfx.connection.key");
		String loginValue = JetspeedResources.getString("seamlessfx.connection.value");

		body.put(loginKey, loginValue);

		if (LOG.isDebugEnabled())
			LOG.debug("Creating the login API request to be sent to Seamless FX to fetch token");

		// body and header for ffc request
		String query = FFCServiceRequestor.buildRequestAsJSONString(
				JetspeedResources.getString("sfx.login.api"), body, "POST", headKeyValues);

		String response = null;

		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Sending the login API request to Seamless FX");
			}
			response = FFCServiceRequestor.sendRequestToFFC(query);
			// the response carries the token, so its content is not logged
			if (LOG.isDebugEnabled())
				LOG.debug("Response received from Seamless FX");
		} catch (GTPException e) {
			LOG.error(e.getMessage(), e);
			throw new SeamlessFXBusinessException(0, e.getMessage());
		}

		JSONObject tokenJSON = new JSONObject(response);
		// An error response must carry a numeric errorCode, which is parsed as an int;
		// errorMessage is optional and becomes null when absent.
		if (TreasurySFXUtils.isErrorResponse(tokenJSON)) {
			String errmsg = tokenJSON.has("errorMessage") ? tokenJSON.get("errorMessage")
					.toString() : null;
			int errcode = Integer.parseInt(tokenJSON.get("errorCode").toString());

			throw new SeamlessFXBusinessException(errcode, errmsg);
		}

		// The token is stored in the shared field as well as returned, so any getNewToken call
		// also changes what getToken hands out.
		token = tokenJSON.get("token").toString();

		return token;

	}

	/**
	 * Method to ping / check if an existing token in use is valid or not at Seamless FX. If valid
	 * empty json is returned by Seamless FX.
	 * 
	 * @return
	 */
	public static boolean isTokenValid() {
		JSONObject headKeyValues = new JSONObject();
		headKeyValues.put("Content-Length", "4");
		headKeyValues.put("Content-Type", "application/json");
		// If token is still null, string concatenation puts the word "null" in this header.
		headKeyValues.put("Authorization", "User " + token);

		JSONObject body = new JSONObject();

		String query = FFCServiceRequestor.buildRequestAsJSONString(
				JetspeedResources.getString("sfx.ping.api"), body, "POST", headKeyValues);

		String response = null;
		try {

			response = FFCServiceRequestor.sendRequestToFFC(query);

			JSONObject responseJSON = new JSONObject(response);

			// Only an empty JSON object counts as valid; any other content, error or not, returns
			// false.
			if (responseJSON.isEmpty()) {
				if (LOG.isDebugEnabled())
					LOG.debug("Existing token is valid.");

				return true;
			} else {
				if (LOG.isDebugEnabled()) {
					if (TreasurySFXUtils.isErrorResponse(responseJSON)) {
						String errorCode = responseJSON.has("errorCode") ? responseJSON.get(
								"errorCode").toString() : null;
						String errorMsg = responseJSON.has("errorMessage") ? responseJSON.get(
								"errorMessage").toString() : null;
						LOG.debug("Response received from SeamlessFX has errors\n"
								+ " : Error Code:" + errorCode + "\n Error message:" + errorMsg);
					}
					LOG.debug("Existing token is not valid anymore. Fetching a new token ...");
				}

				return false;
			}

		} catch (GTPException e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Exception while pinging Seamless FX. Exception details as below:\n"
						+ e.getMessage());
			}
			return false;
		} catch (Exception e) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Exception while checking if token is valid. Details as below:\n"
						+ e.getMessage());
			}
			return false;
		}
	}
}
