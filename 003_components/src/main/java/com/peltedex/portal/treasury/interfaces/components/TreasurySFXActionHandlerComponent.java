/*
 * Places an order with SeamlessFX for a quote the user accepted and turns the reply into a result
 * bean. The parameter list is converted to a JSON place-order body, wrapped with a header into a
 * POST query for the configured sfx.quote.placeorder.api, and sent through FFCServiceRequestor. An
 * error reply is raised as a SeamlessFXBusinessException. Otherwise the order status sets the
 * bean's trade id and status and the audit outcome. After the try and either catch, the finally
 * block publishes the result as the environment's "response" entry and saves the audit context.
 */
package com.peltedex.portal.treasury.interfaces.components;

import com.peltedex.portal.treasury.seamlessfx.exceptions.SeamlessFXBusinessException;
import com.peltedex.portal.treasury.services.seamlessfx.FFCServiceRequestor;
import com.peltedex.portal.treasury.utils.JSONBuilderSFX;
import com.peltedex.portal.treasury.utils.TreasurySFXUtils;
import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.common.services.Audit;
import com.misys.portal.core.util.JetspeedResources;
import com.misys.portal.interfaces.core.InterfaceException;
import com.misys.portal.interfaces.core.event.AbstractObjectProducer;
import com.misys.portal.interfaces.core.event.ObjectConsumer;
import com.misys.portal.security.GTPUser;

import java.util.ArrayList;
import java.util.List;

import org.apache.turbine.util.RunData;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class will be call for all the message that comes from SeamlessFX
 *
 */
public class TreasurySFXActionHandlerComponent extends AbstractObjectProducer implements ObjectConsumer {

	private static final Logger LOG = LoggerFactory.getLogger(TreasurySFXActionHandlerComponent.class);
	/* This method will be to handle  Accept rate Messages from SeamlessFX */
	@Override
	@SuppressWarnings("unchecked")
	public void handle(Object object) throws InterfaceException{
		CashProductBean result = null;
		final List<Object> interfaceParams = (ArrayList<Object>) object;
		final RunData data = (RunData) interfaceParams.get(1);
		final GTPUser user = (GTPUser) data.getUser();
		// The language is read up front so that business errors can be localised for this user in
		// the catch below.
		String language = user.getLanguage();
		LOG.info("Accepting Rate to BO: " + interfaceParams.get(0).toString()+" Start");
		String productCode = data.getParameters().get("productcode");
		JSONObject jsonrequestPlaceOrder = new JSONObject();
		JSONObject header = null;
		String query = null;
		final JSONBuilderSFX buildJson = new JSONBuilderSFX();
		try {
			LOG.info("Preparing to place order  with the received quote - Start");
			// The whole parameter list goes to the builder, together with the flipped flag of the
			// user's last quote request from TreasuryFFC2SFXComponent.
			jsonrequestPlaceOrder =buildJson.buildPlaceOrderRequest(object,(Boolean) user.getTemp("ISFLIPPED", false));
			header = TreasurySFXUtils.prepareHeader(103,"application/json");
			query = FFCServiceRequestor.buildRequestAsJSONString(JetspeedResources.getString("sfx.quote.placeorder.api"), jsonrequestPlaceOrder, "POST", header);
			if (LOG.isDebugEnabled()) {
					LOG.debug("PlaceOrder for  quote :" + query);
			}
			String response = FFCServiceRequestor.sendRequestToFFC(query);
			final JSONObject responseJSON = new JSONObject(response);
			if (LOG.isDebugEnabled()) {
				LOG.debug("response from placing order"+responseJSON);
			}
			if (TreasurySFXUtils.isErrorResponse(responseJSON)) {
				// errorMessage is optional and may stay null, but errorCode must be present and
				// numeric. If it is not, the lookup or parse failure falls to the generic catch
				// and yields status 20.
				String errmsg = responseJSON.has("errorMessage") ? responseJSON.get("errorMessage").toString() : null;
				int errcode = Integer.parseInt(responseJSON.get("errorCode").toString());
				throw new SeamlessFXBusinessException(errcode,errmsg);
			}
			// The result bean mirrors the input at index 2: an FTDataBean input gets an
			// FTDataBean, and anything else gets a Quote.
			if(interfaceParams.get(2) instanceof FTDataBean) {
				result = new FTDataBean();
			}else {
				result = new Quote();
			}
			// A missing orderStatus throws and ends in the generic catch. A status other than
			// Executed or Rejected leaves the new bean with its default status and records no
			// audit outcome.
			if (responseJSON.get("orderStatus").equals("Executed")) {
				result.setTradeId(responseJSON.get("orderId").toString());
				result.setStatus(2);
				result.addAdditionalField("SFX", "ISSFX");
				// For FT the order id is also stored as the back-office reference, so the trade id
				// and the reference carry the same value.
				if (productCode.equals("FT")) {
					result.setBoRefId(responseJSON.get("orderId").toString());	
				}
				Audit.audit(data, "Y");
			} else if (responseJSON.get("orderStatus").equals("Rejected")) {
				result.setStatus(3);
				Audit.audit(data, "E");
			}
			LOG.info("Received response for accepting rates from BO: "+interfaceParams.get(0).toString()+" End");
		}catch (SeamlessFXBusinessException  e) {
			// A business error replaces any result with a bean of the input's type at status 20
			// carrying the localised errors.
			result = interfaceParams.get(2) instanceof FTDataBean ? new FTDataBean() : new Quote();
		    result.setStatus(20);
		    result.setOpicsError(e.getLocalizedErrors(language));
			LOG.error(String.format("Error message from SeamlessFX while processing the response for RFQ  request : %s" , e));
			Audit.audit(data, "E");
		} catch (Exception e) {
			// Any other failure also replaces the result with a bean of the input's type at status 20.
			result = interfaceParams.get(2) instanceof FTDataBean ? new FTDataBean() : new Quote();
			result.setStatus(20);
			LOG.error(new StringBuilder("Exeption occured while accepting rate in SFX component for: ").append(productCode).toString(), e);
			Audit.audit(data, "E");	
		}  finally {
			// This runs after the try and after either catch, so the environment receives
			// whichever bean was built last, including the status 20 beans from the error paths.
			getEnvironment().setEntry("response", result);
			Audit.saveContext(data);
		}
	}
}
