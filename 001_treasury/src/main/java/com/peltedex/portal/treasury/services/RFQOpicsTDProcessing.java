/*
 * Turns a quote action from the web request into a QuoteDeposit, sends it to the SERVICETYPE.TD
 * treasury service, and records the outcome in the audit trail. The public requestForQuote uses
 * the operation string to pick one of four private handlers. Each handler reads the user's
 * language and the request parameters and calls one service operation: requestFor, getRateFrom,
 * reject or cancel. It then updates the audit context from the returned bean, audits it and saves
 * the context, in that order. Only the logger is shared, so every call builds its own beans.
 */
package com.peltedex.portal.treasury.services;

import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.QuoteDeposit;
import com.misys.portal.common.services.Audit;
import com.misys.portal.common.tools.ConvertTools;
import com.misys.portal.security.GTPUser;
import com.misys.portal.treasury.services.TreasuryProcessingServiceException;
import com.misys.portal.treasury.services.TreasuryProcessingServiceFactory;
import com.misys.portal.treasury.services.TreasuryProcessingServiceFactory.SERVICETYPE;
import com.misys.portal.treasury.utils.TreasuryUtils;

import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RFQOpicsTDProcessing {

	private static final Logger	LOG	= LoggerFactory.getLogger(RFQOpicsTDProcessing.class);

	/**
	 * Thrown by the public requestForQuote when the operation matches none of the four known
	 * values, null included; it carries no message or cause. Being a non-static inner class, it
	 * can only be created from instance code such as that dispatcher.
	 */
	public class OperationUndefinedException extends Exception {

		private static final long					serialVersionUID	= -4197268579396577394L;

	}

	/**
	 * cancel_delay quote
	 * 
	 * @param data
	 * @throws TreasuryProcessingServiceException
	 */
	private QuoteDeposit cancelDelayQuote(RunData data)
			throws TreasuryProcessingServiceException
	{

		// A cancel fills only the identifying fields (trade and record ids, customer reference,
		// type) and reads no amounts or dates.
		final GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		final QuoteDeposit quote = new QuoteDeposit();

		quote.setLanguage(language);
		quote.setTradeId(data.getParameters().getString("trade_id"));
		quote.setRecId(data.getParameters().getString("rec_id"));
		quote.setApplicantReference(TreasuryUtils
				.getFormattedCustomerReference(data));
		quote.setType(data.getParameters().getString("td_type"));
		// The bean returned by the service, not the request bean built above, is what gets audited
		// and returned; the cast relies on the TD service handing back a QuoteDeposit.
		QuoteDeposit bean = (QuoteDeposit) TreasuryProcessingServiceFactory
				.getService(SERVICETYPE.TD).cancel(quote);

		// The context must be updated from the returned bean before auditing and saving. The
		// status then picks the flag: for example status 5 gives "Y", while status 19 or higher
		// gives "E".
		Audit.updateContext(data, bean);

		if (bean.getStatus() < 19)
			// Status below 19 means that the current user task for this workflow
			// has terminated
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");

		Audit.saveContext(data);

		return bean;
	}

	/**
	 * Builds the same full request as requestForQuote but also sends trade_id and rec_id to refer
	 * to an existing trade, and sends no ref_id; the dispatcher reaches it with operation "DELAY".
	 */
	private QuoteDeposit getRateFrom(RunData data)
			throws TreasuryProcessingServiceException
	{

		final GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		final QuoteDeposit requestQuote = new QuoteDeposit();

		requestQuote.setLanguage(language);
		requestQuote.setApplicantReference(TreasuryUtils
				.getFormattedCustomerReference(data));
		requestQuote.setType(data.getParameters().getString("td_type"));
		requestQuote.setCurrency(data.getParameters().getString("td_cur_code"));
		requestQuote.setRemarks(data.getParameters().getString("remarks"));
		// The amount and both dates are parsed by ConvertTools with the user's language passed
		// along; the period and day fields stay raw strings.
		requestQuote.setAmount(ConvertTools.stringAmountToBigDecimal(data
				.getParameters().getString("td_amt"), language));

		// fields for reference / update after quote rejection or getRate
		requestQuote.setTradeId(data.getParameters().getString("trade_id"));
		requestQuote.setRecId(data.getParameters().getString("rec_id"));

		// Value Date Details
		requestQuote.setValueDate(ConvertTools.stringDateToTimestamp(
				data.getParameters().getString("value_date"), language));
		requestQuote.setValueDateTermCode(data.getParameters()
				.getString("value_period"));
		requestQuote.setValueDateTermNumber(data.getParameters().getString(
				"value_days"));

		// Maturity Date Details
		requestQuote.setMaturityDate(ConvertTools.stringDateToTimestamp(
				data.getParameters().getString("maturity_date"), language));
		requestQuote.setMaturityDateTermCode(data.getParameters().getString(
				"maturity_period"));
		requestQuote.setMaturityDateTermNumber(data.getParameters().getString(
				"maturity_days"));

		// Set additional params for rollover
		if (requestQuote.getType().equalsIgnoreCase("ROLLOVER"))
		{
			requestQuote.setInterest_capitalisation(data.getParameters()
					.getString("interest_capitalisation"));
			requestQuote.setBoRefId(data.getParameters().getString(
					"original_trade_id"));

			// reset inc_amt if invalid after toggling
			if (!data.getParameters().getString("inc_amt").equals("NaN")
					&& !data.getParameters().getString("inc_amt").equals(""))
			{
				requestQuote.setIncAmt(ConvertTools.stringAmountToBigDecimal(
						data.getParameters().getString("inc_amt"), language));
			}
			else
			{
				requestQuote.setIncAmt(null);
			}
			// reset dec_amt if invalid after toggling
			if (!data.getParameters().getString("dec_amt").equals("NaN")
					&& !data.getParameters().getString("dec_amt").equals(""))
			{
				requestQuote.setDecAmt(ConvertTools.stringAmountToBigDecimal(
						data.getParameters().getString("dec_amt"), language));
			}
			else
			{
				requestQuote.setDecAmt(null);
			}

		}

		// Set additional params for rebook
		if (requestQuote.getType().equalsIgnoreCase("REBOOK"))
		{
			requestQuote.setBoRefId(data.getParameters().getString(
					"original_trade_id"));
			requestQuote.setReason(data.getParameters().getString("reason"));
		}

		QuoteDeposit bean = (QuoteDeposit) TreasuryProcessingServiceFactory
				.getService(SERVICETYPE.TD).getRateFrom(requestQuote);

		Audit.updateContext(data, bean);

		if (bean.getStatus() < 19)
			// Status below 19 means that the current user task for this workflow
			// has terminated
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");

		Audit.saveContext(data);

		return bean;
	}

	/**
	 * reject_quote
	 * 
	 * @param data
	 * @throws TreasuryProcessingServiceException
	 */
	private QuoteDeposit rejectQuote(RunData data)
			throws TreasuryProcessingServiceException
	{

		// Fills the same identifying fields as cancelDelayQuote and differs only in calling the
		// service's reject operation.
		final GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		final QuoteDeposit quote = new QuoteDeposit();

		quote.setLanguage(language);
		quote.setTradeId(data.getParameters().getString("trade_id"));
		quote.setRecId(data.getParameters().getString("rec_id"));
		quote.setApplicantReference(TreasuryUtils
				.getFormattedCustomerReference(data));
		quote.setType(data.getParameters().getString("td_type"));

		QuoteDeposit bean = (QuoteDeposit) TreasuryProcessingServiceFactory
				.getService(SERVICETYPE.TD).reject(quote);

		Audit.updateContext(data, bean);

		if (bean.getStatus() < 19)
			// Status below 19 means that the current user task for this workflow
			// has terminated
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");

		Audit.saveContext(data);

		return bean;
	}

	/**
	 * RequestForQuote.
	 * 
	 * @param data
	 * @throws TreasuryProcessingServiceException
	 */
	private QuoteDeposit requestForQuote(RunData data)
			throws TreasuryProcessingServiceException
	{

		// A new request sends ref_id, read with get rather than getString, and no trade_id or
		// rec_id; the rest of the field mapping matches getRateFrom.
		final GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		final QuoteDeposit requestQuote = new QuoteDeposit();

		requestQuote.setLanguage(language);
		requestQuote.setRefId(data.getParameters().get("ref_id"));
		requestQuote.setApplicantReference(TreasuryUtils
				.getFormattedCustomerReference(data));
		requestQuote.setType(data.getParameters().getString("td_type"));
		requestQuote.setCurrency(data.getParameters().getString("td_cur_code"));
		requestQuote.setRemarks(data.getParameters().getString("remarks"));
		requestQuote.setAmount(ConvertTools.stringAmountToBigDecimal(data
				.getParameters().getString("td_amt"), language));

		// Value Date Details
		requestQuote.setValueDate(ConvertTools.stringDateToTimestamp(
				data.getParameters().getString("value_date"), language));
		requestQuote.setValueDateTermCode(data.getParameters()
				.getString("value_period"));
		requestQuote.setValueDateTermNumber(data.getParameters().getString(
				"value_days"));

		// Set Maturity Details
		requestQuote.setMaturityDate(ConvertTools.stringDateToTimestamp(
				data.getParameters().getString("maturity_date"), language));
		requestQuote.setMaturityDateTermCode(data.getParameters().getString(
				"maturity_period"));
		requestQuote.setMaturityDateTermNumber(data.getParameters().getString(
				"maturity_days"));

		// Set additional params for rollover
		if (requestQuote.getType().equalsIgnoreCase("ROLLOVER"))
		{
			requestQuote.setInterest_capitalisation(data.getParameters()
					.getString("interest_capitalisation"));
			requestQuote.setBoRefId(data.getParameters().getString(
					"original_trade_id"));

			// reset inc_amt if invalid after toggling.
			if (!data.getParameters().getString("inc_amt").equals("NaN")
					&& !data.getParameters().getString("inc_amt").equals(""))
			{
				requestQuote.setIncAmt(ConvertTools.stringAmountToBigDecimal(
						data.getParameters().getString("inc_amt"), language));
			}
			else
			{
				requestQuote.setIncAmt(null);
			}
			// reset dec_amt if invalid after toggling.
			if (!data.getParameters().getString("dec_amt").equals("NaN")
					&& !data.getParameters().getString("dec_amt").equals(""))
			{
				requestQuote.setDecAmt(ConvertTools.stringAmountToBigDecimal(
						data.getParameters().getString("dec_amt"), language));
			}
			else
			{
				requestQuote.setDecAmt(null);
			}
		}

		// Set additional params for rebook
		if (requestQuote.getType().equalsIgnoreCase("REBOOK"))
		{
			requestQuote.setBoRefId(data.getParameters().getString(
					"original_trade_id"));
			requestQuote.setReason(data.getParameters().getString("reason"));
		}

		QuoteDeposit bean = (QuoteDeposit) TreasuryProcessingServiceFactory
				.getService(SERVICETYPE.TD).requestFor(requestQuote);

		Audit.updateContext(data, bean);

		if (bean.getStatus() < 19)
			// Status below 19 means that the current user task for this workflow
			// has terminated
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");
		Audit.saveContext(data);
		return bean;
	}

	/**
	 * Dispatches on an exact, case-sensitive match: "REQUEST" gives a new quote, "DELAY" goes to
	 * getRateFrom, "REJECT" to rejectQuote and "CANCEL" to cancelDelayQuote. Lower-case "request",
	 * for example, throws OperationUndefinedException. The constant is on the left of equals, so a
	 * null operation throws that same exception.
	 */
	public CashProductBean requestForQuote(String operation, RunData data)
			throws OperationUndefinedException,
			TreasuryProcessingServiceException
	{
		LOG.info("Entering RFQ method for Certificate of Deposit");

		final QuoteDeposit quote;

		if ("REQUEST".equals(operation))
			quote = requestForQuote(data);
		else if ("DELAY".equals(operation))
			quote = getRateFrom(data);
		else if ("REJECT".equals(operation))
			quote = rejectQuote(data);
		else if ("CANCEL".equals(operation))
			quote = cancelDelayQuote(data);
		else
			throw new OperationUndefinedException();

		// This line is reached only on success; a service exception or an undefined operation
		// skips it.
		LOG.info("Exiting RFQ method for Certificate of Deposit");

		return quote;
	}

}
