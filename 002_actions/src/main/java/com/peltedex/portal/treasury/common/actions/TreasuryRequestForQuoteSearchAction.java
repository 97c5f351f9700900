/*
 * Handles an Ajax request-for-quote call. It reads the product, sub-product and operation
 * parameters and chooses back-office details. It then runs the "treasuryRFQInterface" through
 * TreasurySFXService and stores the returned bean as UTF-8 JSON in the template's temp storage.
 * The back office used depends on whether the product's currency matches the counter currency. The
 * response is marked as non-cacheable.
 */
package com.peltedex.portal.treasury.common.actions;

import com.peltedex.portal.treasury.utils.TreasurySFXService;
import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.common.ajax.actions.AjaxAction;
import com.misys.portal.common.resources.DefaultResourceProvider;

import org.apache.commons.lang.StringUtils;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreasuryRequestForQuoteSearchAction extends AjaxAction {

	private static final Logger LOG = LoggerFactory.getLogger(TreasuryRequestForQuoteSearchAction.class);

	/**
	 * Operation undefined exception
	 */
	public class OperationUndefinedException extends Exception {
		private static final long serialVersionUID = -9219882528220097886L;
	}

	@Override
	public void doPerform(RunData data) throws java.lang.Exception {

		LOG.info("Request quote Ajax: Start");
		// Declaring variables
		String product_code = data.getParameters().getString("productcode");
		String sub_product_code = data.getParameters().getString("subproductcode");
		String operation = data.getParameters().getString("operation");
		// Two slots: the back-office identifier, then a flag; the array may be replaced entirely
		// by the service's configuration.
		String[] boDetails = new String[2];

		TreasurySFXService treasurySFXService = (TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService");

		String productCurCode = treasurySFXService.getCurCodeBasedOnProductCode(data, product_code);
		String counterCode = treasurySFXService.getCounterCodeBasedOnProductCode(data, product_code, sub_product_code);
		// The counter code takes precedence; when it is blank, the request's ft_cur_code parameter
		// is used instead.
		String currencyCode = StringUtils.isNotBlank(counterCode) ? counterCode
				: data.getParameters().getString("ft_cur_code");
		// Matching currencies (case-insensitive, so "usd" matches "USD") select the default
		// treasury back office with flag "S". A blank value or a mismatch fetches configuration
		// keyed by operation and product codes.
		if (StringUtils.isNotBlank(productCurCode) && StringUtils.isNotBlank(currencyCode)
				&& productCurCode.equalsIgnoreCase(currencyCode)) {
			boDetails[0] = DefaultResourceProvider.DEFAULT_TREASURY_BACKOFFICE;
			boDetails[1] = "S";
		} else {
			boDetails = treasurySFXService.getBackOfficeConfig(operation, product_code, sub_product_code);
		}

		CashProductBean result = (CashProductBean) treasurySFXService.runInterface("treasuryRFQInterface", data,
				null, boDetails);
		// These headers, together with a past Expires date, stop clients from caching the quote
		// response.
		data.getResponse().setHeader("Cache-Control", "max-age=0,no-cache,no-store,post-check=0,pre-check=0");
		data.getResponse().setHeader("Expires", "Mon, 26 Jul 1997 05:00:00 GMT");
		data.getTemplateInfo().setTemp("xmlHttpRequestResponseContentType", "application/json; charset=utf-8");
		// FTDataBean results also serialize standing instructions built from their payment
		// information; other beans use plain toJSON.
		if (result instanceof FTDataBean) {
			FTDataBean ftDataBean = (FTDataBean) result;
			data.getTemplateInfo().setTemp("xmlHttpRequestResponse", ftDataBean
					.toJSONplusStandingInstructions(ftDataBean.getPaymentInformation()).toString().getBytes("UTF-8"));
		} else {
			data.getTemplateInfo().setTemp("xmlHttpRequestResponse", result.toJSON().toString().getBytes("UTF-8"));
		}
		LOG.info("Request quote Ajax: End");

	}
}
