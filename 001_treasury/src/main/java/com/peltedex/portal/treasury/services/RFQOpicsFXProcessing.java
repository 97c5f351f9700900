/*
 * Turns FX request-for-quote HTTP parameters into `Quote` beans and passes them to the FX treasury
 * processing service. The public `requestForQuote(String, RunData)` dispatches on an operation
 * name to five private handlers: request, delay (`getRateFrom`), cancel, reject and
 * request-update. Each handler reads the user's language and the applicant reference and calls the
 * service. It then audits with "Y" when the returned status is below 19 and "E" otherwise, and
 * saves the audit context. Amount parameters are converted only when present and not "NaN". SWAP
 * quotes also carry near-leg fields, and DOPT and WFWD quotes carry option-date fields.
 */
package com.peltedex.portal.treasury.services;

import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.cash.product.ab.common.Account;
import com.misys.portal.common.services.Audit;
import com.misys.portal.common.tools.ConvertTools;
import com.misys.portal.security.GTPUser;
import com.misys.portal.treasury.services.FX.FXProcessingService;
import com.misys.portal.treasury.services.TreasuryProcessingServiceException;
import com.misys.portal.treasury.services.TreasuryProcessingServiceFactory;
import com.misys.portal.treasury.utils.TreasuryUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import org.apache.commons.lang.StringUtils;

import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RFQOpicsFXProcessing {
	private static final Logger LOG = LoggerFactory.getLogger(RFQOpicsFXProcessing.class);

	/**
	 * A non-static inner class, so it needs an enclosing `RFQOpicsFXProcessing` instance to be
	 * created. The dispatcher throws it for an unrecognised operation name.
	 */
	public class OperationUndefinedException  extends Exception{
		private static final long serialVersionUID = 8702621405909571579L;
	}
	
	/**
	 * Cancel sends only identifying fields: ref, trade and rec ids, type and applicant reference.
	 * No amounts or dates are sent.
	 */
	private Quote cancelDelayQuote(RunData data) throws TreasuryProcessingServiceException {
		final GTPUser user = (GTPUser) data.getUser();
		final String language = user.getLanguage();
		final Quote quote = new Quote();
		quote.setLanguage(language);
		quote.setRefId(data.getParameters().getString("ref_id"));
		quote.setTradeId(data.getParameters().getString("trade_id"));
		quote.setRecId(data.getParameters().getString("rec_id"));
		quote.setApplicantReference(TreasuryUtils.getFormattedCustomerReference(data));
		quote.setType(data.getParameters().getString("fx_type"));
		final Quote bean = (Quote) TreasuryProcessingServiceFactory.getService(
				TreasuryProcessingServiceFactory.SERVICETYPE.FX).cancel(quote);
		String beanStatus = null;
		// Statuses from 19 upward are error statuses
		if (bean.getStatus() < 19) {
			beanStatus = "Y";
		} else {
			beanStatus = "E";
		}
		// The context is filled with the returned bean and status before it is saved, so the saved
		// audit reflects the service's outcome.
		Audit.updateContext(data, bean,beanStatus);
		Audit.saveContext(data);
		
		return bean;
	}
	
	/**
	 * Builds the same quote body as the request handler, but also carries trade and rec ids and
	 * `sub_tnx_type_code`. It does not look up the debit account or settlement means.
	 */
	private Quote getRateFrom(RunData data) throws TreasuryProcessingServiceException {
		final GTPUser user = (GTPUser) data.getUser();
		final String language = user.getLanguage();
		final Quote requestQuote = new Quote();
		requestQuote.setRefId(data.getParameters().getString("ref_id"));
		requestQuote.setTradeId(data.getParameters().getString("trade_id"));
		requestQuote.setRecId(data.getParameters().getString("rec_id"));
		requestQuote.setLanguage(language);
		requestQuote.setApplicantReference(TreasuryUtils.getFormattedCustomerReference(data));
		requestQuote.setType(data.getParameters().getString("fx_type"));
		// "02" maps to "S". Any other value, including a missing parameter, maps to "P".
		requestQuote.setContractType("02".equals(data.getParameters().getString("contract_type"))?"S":"P");
		requestQuote.setCurrency(data.getParameters().getString("fx_cur_code"));
		// A missing `fx_amt`, or "NaN" in any letter case, leaves the amount unset instead of
		// passing it to the converter.
		if ((data.getParameters().getString("fx_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("fx_amt")))) {	
			requestQuote.setAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("fx_amt"), language));
		}	
		requestQuote.setRemarks(data.getParameters().getString("remarks"));
		requestQuote.setCounterCurrency(data.getParameters().getString("counter_cur_code"));
		if ((data.getParameters().getString("counter_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("counter_amt")))) {
			requestQuote.setCounterAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("counter_amt"), language));
		}
		// Unlike the amounts, `value_date` goes to the converter without a presence check.
		requestQuote.setValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("value_date"), language));
		requestQuote.setValueDateTermCode(data.getParameters().getString("value_period"));
		requestQuote.setValueDateTermNumber(data.getParameters().getString("value_days"));
		// The subtype is set only when the parameter is present.
		if (data.getParameters().getString("sub_tnx_type_code") != null){
			requestQuote.setSubTnxTypeCode(data.getParameters().getString("sub_tnx_type_code"));
		}
		// Only SWAP reads the near-leg amounts, date and term. The amount fields above form the
		// far leg.
		if ("SWAP".equals(requestQuote.getType())){
			if ((data.getParameters().getString("near_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("near_amt")))) {
				requestQuote.setNearAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("near_amt"), language));
			}
			if ((data.getParameters().getString("near_counter_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("near_counter_amt")))) {
				requestQuote.setNearCounterAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("near_counter_amt"), language));
			}
			requestQuote.setNearValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("near_date"), language));
			requestQuote.setNearValueDateTermCode(data.getParameters().getString("near_period"));
			requestQuote.setNearValueDateTermNumber(data.getParameters().getString("near_days"));
		}		
		// DOPT and WFWD fill the same option-date fields from `option_date`, `option_period` and
		// `option_days`.
		if ("DOPT".equals(requestQuote.getType())){
			requestQuote.setOptionValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("option_date"), language));
			requestQuote.setOptionValueDateTermCode(data.getParameters().getString("option_period"));
			requestQuote.setOptionValueDateTermNumber(data.getParameters().getString("option_days"));
		}
		if ("WFWD".equals(requestQuote.getType())){
			requestQuote.setOptionValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("option_date"), language));
			requestQuote.setOptionValueDateTermCode(data.getParameters().getString("option_period"));
			requestQuote.setOptionValueDateTermNumber(data.getParameters().getString("option_days"));
		}			
		final Quote bean = (Quote) TreasuryProcessingServiceFactory.getService(
				TreasuryProcessingServiceFactory.SERVICETYPE.FX).getRateFrom(
				requestQuote);
		String beanStatus = null;
		// For example, status 18 audits as "Y" and status 19 as "E".
		if (bean.getStatus() < 19) {
			beanStatus = "Y";
		} else {
			beanStatus = "E";
		}
		Audit.updateContext(data, bean,beanStatus);
		Audit.saveContext(data);
		
		return bean;
	}

	/**
	 * Like cancel, reject sends only identifying fields.
	 */
	private Quote rejectQuote(RunData data) throws TreasuryProcessingServiceException {
		final GTPUser user = (GTPUser) data.getUser();
		final String language = user.getLanguage();
		final Quote quote = new Quote();
		quote.setLanguage(language);
		quote.setRefId(data.getParameters().getString("ref_id"));
		quote.setTradeId(data.getParameters().getString("trade_id"));
		quote.setRecId(data.getParameters().getString("rec_id"));
		quote.setApplicantReference(TreasuryUtils.getFormattedCustomerReference(data));
		quote.setType(data.getParameters().getString("fx_type"));
		final Quote bean = (Quote) TreasuryProcessingServiceFactory.getService(TreasuryProcessingServiceFactory.SERVICETYPE.FX).reject(quote);
		String beanStatus = null;
		if (bean.getStatus() < 19) {
			beanStatus = "Y";
		} else {
			beanStatus = "E";
		}
		Audit.updateContext(data, bean,beanStatus);
		Audit.saveContext(data);
		return bean;
	}
	
	/**
	 * A new request has no trade or rec ids. Instead it records the debit account and that
	 * account's settlement means.
	 */
	private Quote requestForQuote(RunData data) throws TreasuryProcessingServiceException {
		final GTPUser user = (GTPUser) data.getUser();
		final String language = user.getLanguage();
		final Quote requestQuote = new Quote();
		requestQuote.setRefId(data.getParameters().getString("ref_id"));
		requestQuote.setLanguage(language);
		requestQuote.setApplicantReference(TreasuryUtils.getFormattedCustomerReference(data));
		requestQuote.setType(data.getParameters().getString("fx_type"));
		requestQuote.setContractType("02".equals(data.getParameters().getString("contract_type"))?"S":"P");
		requestQuote.setCurrency(data.getParameters().getString("fx_cur_code"));
		if ((data.getParameters().getString("fx_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("fx_amt")))) {	
			requestQuote.setAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("fx_amt"), language));
		}	
		
		requestQuote.setCounterCurrency(data.getParameters().getString("counter_cur_code"));
		if ((data.getParameters().getString("counter_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("counter_amt")))) {
			requestQuote.setCounterAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("counter_amt"), language));
		}
		
		requestQuote.setSacct(data.getParameters().getString("debit_act_no"));
		// Take the settlement means from the user's debit account
		Set<Account> accounts = new HashSet<Account>();
		accounts.addAll(user.getAccounts().getAccounts().values());
		for (Iterator iterator = accounts.iterator(); iterator.hasNext();) {
			Account acct = (Account) iterator.next();
			if (acct.getAccount_no().getValue().equals(data.getParameters().getString("debit_act_no"))){
	            if (acct.getObjectData().getField("settlement_means") != null) {	            	
	            	requestQuote.setSmeans(acct.getObjectData().getField("settlement_means").getStringValue());
	            }
	            // Stops at the first matching account, even when it has no `settlement_means`.
	            break;
	        }
			
		}
		
		requestQuote.setRemarks(data.getParameters().getString("remarks"));
		requestQuote.setValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("value_date"), language));
		requestQuote.setValueDateTermCode(data.getParameters().getString("value_period"));
		requestQuote.setValueDateTermNumber(data.getParameters().getString("value_days"));
		
		if ("SWAP".equals(requestQuote.getType())){
			if ((data.getParameters().getString("near_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("near_amt")))) {
				requestQuote.setNearAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("near_amt"), language));
			}
			if ((data.getParameters().getString("near_counter_amt") != null) && (!"NaN".equalsIgnoreCase(data.getParameters().getString("near_counter_amt")))) {
				requestQuote.setNearCounterAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("near_counter_amt"), language));
			}
			requestQuote.setNearValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("near_date"), language));
			requestQuote.setNearValueDateTermCode(data.getParameters().getString("near_period"));
			requestQuote.setNearValueDateTermNumber(data.getParameters().getString("near_days"));
		}		
		if ("DOPT".equals(requestQuote.getType())){
			requestQuote.setOptionValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("option_date"), language));
			requestQuote.setOptionValueDateTermCode(data.getParameters().getString("option_period"));
			requestQuote.setOptionValueDateTermNumber(data.getParameters().getString("option_days"));
		}
		if ("WFWD".equals(requestQuote.getType())){
			requestQuote.setOptionValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("option_date"), language));
			requestQuote.setOptionValueDateTermCode(data.getParameters().getString("option_period"));
			requestQuote.setOptionValueDateTermNumber(data.getParameters().getString("option_days"));
		}			
		final Quote bean = (Quote) TreasuryProcessingServiceFactory.getService(
				TreasuryProcessingServiceFactory.SERVICETYPE.FX).requestFor(
						requestQuote);
		
		String beanStatus = null;
		if (bean.getStatus() < 19) {
			beanStatus = "Y";
		} else {
			beanStatus = "E";
		}
		Audit.updateContext(data, bean,beanStatus);
		Audit.saveContext(data);
		
		return bean;
		
	}
	
	/**
	 * Runs the service depending on the operation passed.
	 * 
	 * @param operation
	 *            the operation to run
	 * @param data
	 *            RunData
	 * @throws OperationUndefinedException
	 *             if the operation is not known
	 */
	public CashProductBean requestForQuote(String operation, RunData data) throws OperationUndefinedException, TreasuryProcessingServiceException {
		Quote quote = null;
		LOG.info("Entering RFQ method for FX Deals");
		// Matching is exact and case-sensitive, so "request" or a null operation throws
		// `OperationUndefinedException`.
		if ("REQUEST".equals(operation)) {
			quote = requestForQuote(data);
		} else if ("DELAY".equals(operation)) {
			quote = getRateFrom(data);
		} else if ("CANCEL".equals(operation)) {
			quote = cancelDelayQuote(data);
		} else if ("REJECT".equals(operation)) {
			quote = rejectQuote(data);
		} else if ("REQUESTUPDATE".equals(operation)) {
			quote = requestUpdate(data);
		} else {
			throw new OperationUndefinedException();
		}
		LOG.info("Exiting RFQ method for FX Deals");
		return quote;
	}
	
	/**
	 * Sends the original deal from the `org_*` parameters and `original_deal_id`, together with
	 * the requested changes from `fx_cur_code`, `fx_amt` and the value-date parameters.
	 */
	private Quote requestUpdate(RunData data) throws TreasuryProcessingServiceException {

		final GTPUser user = (GTPUser) data.getUser();
		final String language = user.getLanguage();

		// An audit entry is written with "Y" before the service call. The context is then updated
		// with the real status after the call.
		Audit.audit(data, "Y");

		final Quote quote = new Quote();

		quote.setRefId(data.getParameters().getString("ref_id"));

		quote.setLanguage(language);
		
		quote.setSubTnxTypeCode(data.getParameters().getString("sub_tnx_type_code"));
		
		quote.setBoRefId(data.getParameters().getString("original_deal_id"));
		
		quote.setApplicantReference(TreasuryUtils.getFormattedCustomerReference(data));
		
		quote.setCurrency(data.getParameters().getString("org_fx_cur_code"));
		
		// Although the literal here is "Nan", `equalsIgnoreCase` makes it match "NaN" the same way
		// as the other handlers.
		if ((data.getParameters().getString("org_fx_amt") != null) && (!"Nan".equalsIgnoreCase(data.getParameters().getString("org_fx_amt")))){
			quote.setAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("org_fx_amt"), language));
		}
		
		quote.setCounterCurrency(data.getParameters().getString("org_counter_cur_code"));
		
		if ((data.getParameters().getString("org_counter_amt") != null) && (!"Nan".equalsIgnoreCase(data.getParameters().getString("org_counter_amt")))) {
			quote.setCounterAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("org_counter_amt"), language));
		}
		
		// The rate is read through the parameter parser's own BigDecimal conversion, not the
		// language-aware `ConvertTools`.
		quote.setRate(data.getParameters().getBigDecimal("org_rate"));
		
		quote.setRemarks(data.getParameters().getString("remarks"));
		
		quote.setUpdateCurrency(data.getParameters().getString("fx_cur_code"));

		// A missing, empty or NaN fx_amt leaves the update amount unset, and an empty value_date
		// leaves the update value date unset.
		if (StringUtils.isNotEmpty(data.getParameters().getString("fx_amt")) && !"Nan".equalsIgnoreCase(data.getParameters().getString("fx_amt"))){
			quote.setUpdateAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("fx_amt"), language));
		}
		
		if (!data.getParameters().getString("value_date").equals("")) {
			quote.setUpdateValueDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("value_date"), language));
		}

		quote.setUpdateValueDateTermCode(data.getParameters().getString("value_period"));
		
		quote.setUpdateValueDateTermNumber(data.getParameters().getString("value_days"));

		// The cast to `FXProcessingService` is needed because `requestForUpdate` is reached
		// through that type.
		final Quote bean = ((FXProcessingService)TreasuryProcessingServiceFactory.getService(TreasuryProcessingServiceFactory.SERVICETYPE.FX)).requestForUpdate(quote);

		String beanStatus = null;

		// Same threshold as the other handlers: statuses 0 to 18 audit as "Y".
		if (bean.getStatus() < 19) {

			beanStatus = "Y";

		} else {

			beanStatus = "E";

		}

		Audit.updateContext(data, bean,beanStatus);

		Audit.saveContext(data);

		return bean;
	}
}
