/*
 * Requests a quote from the back office for an FT, FX or TD deal, choosing a processor from the
 * productcode and subproductcode request parameters. Of the input list, only the identifier at
 * index 0 and the RunData at index 1 are read. FT uses RFQOpicsFTProcessing with the RunData
 * alone, while FX and TD also pass the operation parameter. The processor's result becomes the
 * environment's "response" entry.
 */
package com.peltedex.portal.treasury.interfaces.components;

import com.peltedex.portal.treasury.services.RFQOpicsFTProcessing;
import com.peltedex.portal.treasury.services.RFQOpicsFXProcessing;
import com.peltedex.portal.treasury.services.RFQOpicsTDProcessing;
import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.interfaces.core.InterfaceException;
import com.misys.portal.interfaces.core.event.AbstractObjectProducer;
import com.misys.portal.interfaces.core.event.ObjectConsumer;

import java.util.ArrayList;
import java.util.List;

import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This class will be called for all the RFQ requests to be sent to Opics
 *
 */
public class TreasuryOpicsRFQComponent extends AbstractObjectProducer implements ObjectConsumer {

	private static final Logger LOG = LoggerFactory.getLogger(TreasuryOpicsRFQComponent.class);
	/* This method will handle all the RFQ Messages to Opics */
	@Override
	@SuppressWarnings("unchecked")
	public void handle(Object object) throws InterfaceException {
		Object response = null;
		List<Object> interfaceParams = (ArrayList<Object>) object;		
		RunData data = (RunData) interfaceParams.get(1);
		String operation = data.getParameters().get(
				"operation");
		String productCode = data.getParameters().get("productcode");
		String subproductcode  = data.getParameters().get("subproductcode");
		LOG.info("Requesting Quote from " + interfaceParams.get(0).toString()+ "for the operation " + operation +" :Start");
		try {
			// The destination parameter is removed from the request before any processor receives
			// the RunData.
			data.getParameters().remove("destination");
			// The routing matches the accept handler: FT only for TRINT or TRTPT, FX for any
			// subproduct, and TD only for TRTD. Any other combination publishes a null response.
			if ("FT".equals(productCode) && ("TRINT".equals(subproductcode) || "TRTPT".equals(subproductcode))) {
				RFQOpicsFTProcessing rfqFt = new RFQOpicsFTProcessing();
				response = rfqFt.requestFor(data);
			} else if ("FX".equals(productCode)) {
				RFQOpicsFXProcessing rfqFx = new RFQOpicsFXProcessing();
				response = rfqFx.requestForQuote(operation, data);
			} else if ("TD".equals(productCode) && "TRTD".equals(subproductcode)) {
				RFQOpicsTDProcessing rfqTd = new RFQOpicsTDProcessing();
				response = rfqTd.requestForQuote(operation, data);
			}						
			getEnvironment().setEntry("response", response);
			LOG.info("Quote Receieved");
		} catch (GTPException e) {
			LOG.error(new StringBuilder("Exeption occured while requesting quote in Opics component for: ").append(productCode).toString(), e);
		} catch (RFQOpicsFXProcessing.OperationUndefinedException | RFQOpicsTDProcessing.OperationUndefinedException e) {
			new GTPException("operation undefined: " + operation, e);
			CashProductBean bean = new CashProductBean();
			bean.setStatus(20);
			getEnvironment().setEntry("response", bean);
		} catch (Exception e) {
			LOG.error(new StringBuilder("Exeption occured while requesting quote in Opics component for: ").append(productCode).toString(), e);
		}
	}
}
