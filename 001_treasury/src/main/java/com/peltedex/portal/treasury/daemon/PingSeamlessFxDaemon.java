/*
 * Checks on a schedule whether the current Seamless FX token is still accepted, and gets a new one
 * if it is not. `run` sets the status to 3 and calls `pingSeamlessFx`. It then records result 1 if
 * the call returns normally or 2 if it throws, and sets the status to 2 in every case.
 * `pingSeamlessFx` takes the token from `FxTokenService` and POSTs an empty JSON body to the
 * `sfx.ping.api` URL through `FFCServiceRequestor`. It asks for a new token only when the response
 * JSON has content. `init` stores the config and entry, which are only returned by the getters.
 */
package com.peltedex.portal.treasury.daemon;

import com.peltedex.portal.treasury.seamlessfx.exceptions.SeamlessFXBusinessException;
import com.peltedex.portal.treasury.services.seamlessfx.FFCServiceRequestor;
import com.peltedex.portal.treasury.services.seamlessfx.FxTokenService;
import com.misys.portal.common.resources.DefaultResourceProvider;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.core.daemon.Daemon;
import com.misys.portal.core.daemon.DaemonConfig;
import com.misys.portal.core.daemon.DaemonEntry;
import com.misys.portal.core.util.JetspeedResources;

import org.apache.turbine.services.TurbineServices;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PingSeamlessFxDaemon implements Daemon {

	private static final Logger LOG = LoggerFactory.getLogger(PingSeamlessFxDaemon.class);
	
	/**
	 * Starts at 1; `run` sets 3 while working and 2 when finished.
	 */
	private int status = 1;

	/**
	 * 0 until the first `run`, then 1 after a ping that returned normally or 2 after one that
	 * threw.
	 */
	private int result = 0;
	
	private DaemonConfig config = null;

	private DaemonEntry entry = null;

	public DaemonConfig getDaemonConfig() {
		return config;
	}

	public DaemonEntry getDaemonEntry() {
		return entry;
	}

	public String getMessage() {
		return null;
	}

	public int getResult() {
		return result;
	}

	public int getStatus() {
		return status;
	}

	public void init(DaemonConfig configuration, DaemonEntry daemonEntry) {
		this.config = configuration;
		this.entry = daemonEntry;	
	}

	public void run() {
		try {
			setStatus(3);
			pingSeamlessFx();
			setResult(1);
		}  catch(Exception e) {
				new GTPException(null, " Exception in Ping SeamlessFX Daemon", e);
				setResult(2);
		} finally {
			// Because this is in `finally`, the status leaves 3 even when the ping throws.
			setStatus(2);
		}
	}

	/**
	 * Uses no daemon state. Business and GTP exceptions are logged here, so `run`'s catch only
	 * sees other exceptions, such as a failure to parse the response as JSON.
	 */
	public static void pingSeamlessFx() {
		if (DefaultResourceProvider.SFX_APPLICATION_ENABLED) {
			try {
				String token = ((FxTokenService) TurbineServices.getInstance().getService("FxTokenService")).getToken();

				String url = JetspeedResources.getString("sfx.ping.api");
				JSONObject headKeyValues = new JSONObject();
				headKeyValues.put("Content-Length", "4");
				headKeyValues.put("Content-Type", "application/json");
				headKeyValues.put("Authorization", "User " + token);
				JSONObject body = new JSONObject();

				// The request is serialized to a JSON string together with its headers and sent in
				// one call. The reply string must parse as a JSON object.
				String query = FFCServiceRequestor.buildRequestAsJSONString(url, body, "POST", headKeyValues);
				String response = FFCServiceRequestor.sendRequestToFFC(query);
				JSONObject responseJSON = new JSONObject(response);

				// An empty response means the current token is still accepted
				if (responseJSON.isEmpty()) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Existing token is valid.");
					}
				} else {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Existing token is not valid anymore. Fetching a new token");
					}
					// A refresh happens only when the ping reply has at least one key.
					token = ((FxTokenService) TurbineServices.getInstance().getService("FxTokenService"))
							.getNewToken();

					if (LOG.isDebugEnabled()) {
						LOG.debug("New token fetched ... ");
					}
				}
			} catch (SeamlessFXBusinessException e) {
				// Business errors log only their message, while GTP errors below are logged with
				// their stack trace.
				LOG.error("Exception while pinging Seamless FX. Exception details as below:\n{}", e.getMessage());
			} catch (GTPException e) {
				LOG.error("Exception while pinging Seamless FX. Exception details as below:\n", e);
			}
		} else {
			// When disabled, nothing is sent and `run` still records result 1.
			LOG.error("SFX application is not enabled through configuration");
		}
	}

	public void setResult(int result) {
		this.result = result;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}

}
