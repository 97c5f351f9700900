/*
 * Accepts a quoted rate or transfer for the back office, routing on the request's product and
 * subproduct codes. The incoming object is a list: index 0 holds an identifier that is only
 * logged, index 1 the RunData and index 2 the product bean. FT goes to the FTProcessingService
 * looked up from Turbine, and FX and TD go to services from TreasuryProcessingServiceFactory.
 * Whatever the chosen service returns is published as the environment's "response" entry for the
 * next stage.
 */
package com.peltedex.portal.treasury.interfaces.components;

import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.cash.beans.QuoteDeposit;
import com.misys.portal.interfaces.core.InterfaceException;
import com.misys.portal.interfaces.core.event.AbstractObjectProducer;
import com.misys.portal.interfaces.core.event.ObjectConsumer;
import com.misys.portal.treasury.services.FT.FTProcessingService;
import com.misys.portal.treasury.services.TreasuryProcessingServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/* This class will be call for all the message that comes from opics */
public class TreasuryOpicsActionHandlerComponent extends AbstractObjectProducer implements ObjectConsumer {

	private static final Logger LOG = LoggerFactory.getLogger(TreasuryOpicsActionHandlerComponent.class);
	/* This method will be to handle  Accept rate Messages from OPICS */
	@Override
	@SuppressWarnings("unchecked")
	public void handle(Object object) throws InterfaceException {
		Object response = null;
		// The cast assumes a list of at least three elements. The RunData at index 1 is read
		// outside the try, but a wrong bean type at index 2 fails inside it and is only logged.
		final List<Object> interfaceParams = (ArrayList<Object>) object;
		final RunData data = (RunData) interfaceParams.get(1);
		LOG.info("Accepting Rate to BO: {} Start" , interfaceParams.get(0));
		String productCode = data.getParameters().get("productcode");
		String subproductcode  = data.getParameters().get("subproductcode");
		try {
			// FT is handled only for TRINT and TRTPT, FX for any subproduct, and TD only for TRTD.
			// Any other pair leaves the response null.
			if ("FT".equals(productCode) && ("TRINT".equals(subproductcode) || "TRTPT".equals(subproductcode))) {
				FTDataBean ftData = (FTDataBean) interfaceParams.get(2);
				response = ((FTProcessingService)TurbineServices.getInstance().getService("FTProcessingService")).acceptFundTransfer(ftData);
			} else if ("FX".equals(productCode)) {
				Quote quote = (Quote) interfaceParams.get(2);
				response = TreasuryProcessingServiceFactory.getService(TreasuryProcessingServiceFactory.SERVICETYPE.FX).accept(quote);
			} else if ("TD".equals(productCode) && "TRTD".equals(subproductcode)) {
				QuoteDeposit quote = (QuoteDeposit) interfaceParams.get(2);
				response = TreasuryProcessingServiceFactory.getService(TreasuryProcessingServiceFactory.SERVICETYPE.TD).accept(quote);
			}
			// Reached only when the service call returns normally. If the call throws, this step
			// is skipped and this call writes no response entry.
			getEnvironment().setEntry("response", response);
			LOG.info("Received response for accepting rates from BO: '{}' End" , interfaceParams.get(0));
		} catch (Exception e) {
			LOG.error(new StringBuilder("Exeption occured while accepting rate in Opics component for: ").append(productCode).toString(), e);
		}
	}
}
