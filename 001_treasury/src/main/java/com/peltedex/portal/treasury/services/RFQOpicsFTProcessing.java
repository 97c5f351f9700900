/*
 * Builds a fund-transfer data bean from a portal request's parameters and passes it to the
 * FTProcessingService for one of five operations: request, reject, delay, cancel, or a
 * standing-instruction request. requestFor reads the "operation" parameter, sets the user's
 * language and a formatted customer reference on a new bean, and hands the bean to one private
 * handler. Each handler copies its own set of parameters onto the bean, looks up the service by
 * name, calls it, then updates, writes and saves the audit context, logging "Y" or "E" depending
 * on whether the returned status is below 19. Wire and combined transfers also fill beneficiary,
 * intermediary and additional-detail blocks, using a SWIFT-style fill when a static flag is on.
 * Treasury business and technical exceptions are caught in requestFor and turned into status 20
 * with a localized error.
 */
package com.peltedex.portal.treasury.services;

import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.common.localization.Localization;
import com.misys.portal.common.resources.DefaultResourceProvider;
import com.misys.portal.common.services.Audit;
import com.misys.portal.common.tools.ConvertTools;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.security.GTPUser;
import com.misys.portal.treasury.exceptions.TreasuryBusinessException;
import com.misys.portal.treasury.exceptions.TreasuryTechnicalException;
import com.misys.portal.treasury.services.FT.FTProcessingService;
import com.misys.portal.treasury.utils.TreasuryUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance fields; all request state travels in the RunData and in the FTDataBean passed
 * from requestFor to the handlers and fill methods.
 */
public class RFQOpicsFTProcessing {

	/** logger. */
	private static final Logger LOG = LoggerFactory.getLogger(RFQOpicsFTProcessing.class);
	
	/** Whether SWIFT-style beneficiary and intermediary details are used. */
	private static final boolean OPICS_SWIFT_ENABLED = DefaultResourceProvider.OPICS_SWIFT_ENABLED;
	
	/**
	 * Being a non-static inner class, an instance can only be created through an enclosing
	 * RFQOpicsFTProcessing instance.
	 */
	public class OperationUndefinedException extends Exception {
		private static final long serialVersionUID = 223275467965150100L;
	}

	/**
	 * Cancel Delay for Wires and transfers.
	 * 
	 * @param data
	 * @param ftData
	 * @return
	 */
	private FTDataBean doCancelDelay(RunData data, FTDataBean ftData) {
		// Copies the identifiers, accounts, currency, amount and reference the service needs to
		// cancel the rate request.
		ftData.setRefId(data.getParameters().getString("ref_id"));
		ftData.setFundTransferType(data.getParameters().getString("ft_type"));
		ftData.setBoRefId(data.getParameters().getString("bo_ref_id"));
		ftData.setBoTnxId(data.getParameters().getString("bo_tnx_id"));
		ftData.setDebitAccountNumber(data.getParameters().getString("ordering_account"));
		ftData.setTransferAccountNumber(data.getParameters().getString("credit_account"));
		ftData.setTransferAccountNumber(data.getParameters().getString("beneficiary_account"));
		ftData.setPaymentCurrency(data.getParameters().getString("counter_currency"));
		// The amount is parsed with the bean's language, so requestFor must set the language
		// before calling this handler, otherwise the locale-dependent parse has no language to
		// use.
		ftData.setAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("ft_amount"), ftData.getLanguage()));
		ftData.setTransferReference(data.getParameters().getString("beneficiary_ref"));
		ftData.setTransferAccountName(data.getParameters().getString("credit_account_name"));
		
		// The service is fetched by name on every call; if the registered object is not an
		// FTProcessingService, the cast throws ClassCastException.
		FTProcessingService processService = (FTProcessingService) TurbineServices.getInstance().getService(
				"FTProcessingService");		

		// The service returns its own bean; its status drives the audit outcome below, and that
		// bean replaces ftData as the caller's result.
		FTDataBean bean = processService.cancelGetRate(ftData);
		
		// The audit context is built from the request bean ftData, not the returned bean; a
		// returned status below 19 is then audited as "Y" and 19 or more as "E", e.g. 18 gives "Y"
		// and 19 gives "E".
		Audit.updateContext(data, ftData);
		
		//Here we check if we had errors
		if (bean.getStatus() < 19)
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");
		
		//And we save the context of this audit
		Audit.saveContext(data);

		// requestFor assigns this returned bean to its own variable, so any field the service
		// leaves out of it is lost to the caller.
		return bean;

	}

	/**
	 * Delay for Wire Transfers and Bank Transfers.
	 * 
	 * @param data
	 * @param ftData
	 * @return
	 */
	private FTDataBean doDelay(RunData data, FTDataBean ftData) {
		// Delay sends fewer fields than cancel or reject: identifiers, the ordering account and
		// rec_id, with no amount or currency.
		ftData.setRefId(data.getParameters().getString("ref_id"));
		ftData.setFundTransferType(data.getParameters().getString("ft_type"));
		ftData.setBoRefId(data.getParameters().getString("bo_ref_id"));
		ftData.setBoTnxId(data.getParameters().getString("bo_tnx_id"));
		ftData.setDebitAccountNumber(data.getParameters().getString("ordering_account"));
		// rec_id is sent only by the delay and reject paths.
		ftData.setRecId(data.getParameters().getString("rec_id"));
		FTProcessingService processService = (FTProcessingService) TurbineServices.getInstance().getService(
				"FTProcessingService");
		// The service asks for the rate of the transfer; the audit steps below follow the same
		// sequence as every other handler: update the context, audit, then save.
		FTDataBean bean = processService.getRateFundTransfer(ftData);
		
		//we need to update the context
		Audit.updateContext(data, ftData);
		
		//Here we check if we had errors
		if (bean.getStatus() < 19)
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");
		
		//And we save the context of this audit
		Audit.saveContext(data);
		
		// The service's bean is returned, and its status is the one requestFor passes back.
		return bean;
	}

	/**
	 * Request for Wire / Transfers.
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public FTDataBean requestFor(RunData data)throws Exception {

		// Both this log line and the exit line below are written even when a treasury exception is
		// caught, because the catches do not rethrow.
		LOG.info("Entering RFQ method for Wires/Transfers");
		// A missing or unrecognised operation matches no branch, so the bean is returned with only
		// its language and customer reference set, and only the header audit entry is written.
		String operation = data.getParameters().getString("operation");
		// The request's user must be a GTPUser; its language drives every amount and date parse in
		// the handlers.
		GTPUser user = ((GTPUser) data.getUser());
        String language = user.getLanguage();
		
        // The same bean instance is filled in place by the handler, so if the service call throws,
        // the caught path still returns a bean holding all the parameters copied so far.
        FTDataBean ftData= new FTDataBean();

        // Only the two treasury exception types are caught here; a GTPException from doRequest or
        // any runtime exception propagates through the declared throws clause, with no error
        // status set.
        try {

            //generating audit header
            Audit.audit(data,"Y");

            //applying language and filling Customer ref consistently
            ftData.setLanguage(language);
            // Set before dispatch so that every handler sends the same formatted customer
            // reference.
            ftData.setApplicantReference(TreasuryUtils.getFormattedCustomerReference(data));
			
			// Constant-first comparisons mean a null operation simply falls through every branch
			// instead of throwing.
			if ("REQUEST".equals(operation)) {
				//Request for ft / wires
		       ftData = doRequest(data, ftData);
				
			} else if ("REJECT".equals(operation)) {
				//Reject Instruction for Wires and Transfer
				ftData = doReject(data, ftData);
				
			} else if ("DELAY".equals(operation)) {
				// 	For Wire and transfer
				ftData = doDelay(data, ftData);
				
			} else if ("CANCEL".equals(operation)) {
				// 	For Wire and transfer
				ftData = doCancelDelay(data, ftData);
				
			} else if ("REQUESTINSTRUCTIONS".equals(operation)) {
				//Request Standing Instructions for Wire and Transfer
				ftData = doRequestStandingInstructions(data, ftData);
			}

		} catch (TreasuryBusinessException e) {
			// The header audit was already written as "Y" before dispatch, so a failure adds an
			// "E" entry after it rather than replacing it.
			Audit.audit(data, "E");
			
			// Status 20 is above the threshold of 19 that the handlers use to tell errors apart,
			// so callers checking status see this as a failure.
			ftData.setStatus(20);
			// The business exception supplies its own messages, localized into the user's
			// language.
			ftData.setOpicsError(e.getLocalizedErrors(ftData.getLanguage()));
			LOG.error("Treasury Technical Error" , e);
			
	    } catch(TreasuryTechnicalException e) {
			Audit.audit(data, "E");
			
			ftData.setStatus(20);
			// A technical failure carries no detail for the user; only the generic localized
			// technical-error text is set, while the exception itself goes to the log.
			ftData.setOpicsError(Localization.getGTPString(ftData.getLanguage(), "CASH_ERROR_TECHNICALERROR"));
			LOG.error("Treasury Technical Error" , e);	
	    } 
		
		LOG.info("Exiting RFQ method for Wires/Transfers");
		
		// Returns either the service's bean from the handler, or the locally built bean when no
		// operation matched or an exception was caught.
		return ftData;
	}

	/**
	 * Reject a the rate or the instruction for a FT
	 * 
	 * @param data
	 * @param ftData
	 * @return
	 */
	private FTDataBean doReject(RunData data, FTDataBean ftData) {
		// Reject copies the same fields as cancel plus rec_id, so the service can identify which
		// rate or instruction is being rejected.
		ftData.setRefId(data.getParameters().getString("ref_id"));
		ftData.setFundTransferType(data.getParameters().getString("ft_type"));
		ftData.setBoRefId(data.getParameters().getString("bo_ref_id"));
		ftData.setBoTnxId(data.getParameters().getString("bo_tnx_id"));
		ftData.setRecId(data.getParameters().getString("rec_id"));
		ftData.setDebitAccountNumber(data.getParameters().getString("ordering_account"));
		ftData.setTransferAccountNumber(data.getParameters().getString("credit_account"));
		ftData.setTransferAccountNumber(data.getParameters().getString("beneficiary_account"));
		ftData.setPaymentCurrency(data.getParameters().getString("counter_currency"));
		// As in the other handlers, parsing relies on the language requestFor set earlier.
		ftData.setAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("ft_amount"), ftData.getLanguage()));
		ftData.setTransferReference(data.getParameters().getString("beneficiary_ref"));
		ftData.setTransferAccountName(data.getParameters().getString("credit_account_name"));
		
		FTProcessingService processService = (FTProcessingService) TurbineServices.getInstance().getService(
				"FTProcessingService");

		// Its returned status decides the "Y" or "E" audit below, like every other handler.
		FTDataBean bean = processService.rejectFundTransfer(ftData);
		
		Audit.updateContext(data, ftData);
		
		//Here we check if we had errors
		if (bean.getStatus() < 19)
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");
		
		//And we save the context of this audit
		Audit.saveContext(data);

		// The service's bean, not ftData, goes back to requestFor.
		return bean;
	}

	/**
	 * Request Wire / Transfer for Rate or Instruction.
	 * 
	 * @param data
	 * @param ftData
	 * @return
	 * @throws GTPException
	 */
	private FTDataBean doRequest(RunData data, FTDataBean ftData) throws GTPException {
		// Mode is checked again below: in "DRAFT" mode bank transfers also copy ft_amount into the
		// transfer amount.
		ftData.setMode(data.getParameters().getString("mode"));
		ftData.setFx_deal_no(data.getParameters().getString("fx_deal_no"));
		ftData.setPayment_deal_no(data.getParameters().getString("payment_deal_no"));
		ftData.setBoRefId(data.getParameters().getString("bo_ref_id")); 
		ftData.setXfer_deal_no(data.getParameters().getString("xfer_deal_no")); 
		ftData.setRefId(data.getParameters().getString("ref_id"));
		// ft_type must be sent for this path: the type checks below call equals on it, so a
		// missing value throws NullPointerException.
		ftData.setFundTransferType(data.getParameters().getString("ft_type"));
		ftData.setDebitAccountNumber(data.getParameters().getString("ordering_account"));
		ftData.setInstructionIndicator(data.getParameters().getString("receipt_instructions_id"));
		// This currency stays in effect for bank transfers; for types 02 and 05 it is later
		// overwritten by ordering_currency.
		ftData.setCurrency(data.getParameters().getString("ft_cur_code"));
		ftData.setAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("ft_amount"), ftData.getLanguage()));
		// When execution_date is empty the tenor is taken instead; a supplied date leaves the
		// tenor unset, so the two are mutually exclusive in what is sent.
		ftData.setExecutionDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("execution_date"),ftData.getLanguage()));
		if (StringUtils.isEmpty(data.getParameters().getString("execution_date")))
			ftData.setExecutionTenor(data.getParameters().getString("execution_tenor"));
		ftData.setRemarks(data.getParameters().getString("remarks"));
		// The type codes below select blocks: "01" fills bank-transfer fields, "02" wire fields,
		// and "05" runs both the bank-transfer block and its own payment block.
		ftData.setFeeAccount(data.getParameters().getString("fee_account"));
		
		//Fill the Bank Transfer Informations
		if (data.getParameters().getString("ft_type").equals("01") || data.getParameters().getString("ft_type").equals("05")) {
			
			// Outside DRAFT mode the transfer amount is not set from this request at all.
			if ("DRAFT".equals(data.getParameters().getString("mode"))) {
				ftData.setTransferAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("ft_amount"), ftData.getLanguage()));
			}
			
			// Read for both "01" and "05", so a combined transfer carries both a transfer account
			// and payment details.
			ftData.setTransferAccountNumber(data.getParameters().getString("transfer_account"));
			ftData.setTransferCurrency(data.getParameters().getString("transfer_currency"));
			
		}
		
		//Fill the Wire information
		if (data.getParameters().getString("ft_type").equals("02")) {
			
			// The order is beneficiary, intermediary, then additional details; each fill writes
			// into the same additional-instructions object of the bean.
			fillPaymentBeneficiary(data, ftData);
			fillPaymentIntermediary(data, ftData);
			fillPaymentAdditionalDetails(data, ftData);
		
			// Replaces the ft_cur_code value set earlier, so for wires the cross-currency test
			// compares ordering currency with payment currency.
			ftData.setCurrency(data.getParameters().getString("ordering_currency"));
			
			ftData.setPaymentCurrency(data.getParameters().getString("payment_currency"));
			
			// payment_amount wins over debit_amt; e.g. payment_amount "" and debit_amt "1,000.00"
			// sets only the debit amount, and when both are empty the payment amount is set to
			// null.
			if ((data.getParameters().getString("payment_amount") != null) &&
				(!"".equals(data.getParameters().getString("payment_amount")))){
				
				ftData.setPaymentAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("payment_amount"), ftData.getLanguage()));
			}
			
			else if ((data.getParameters().getString("debit_amt") != null) &&
					(!"".equals(data.getParameters().getString("debit_amt")))){
					
					// Only reached when payment_amount is null or empty, so a wire sends either a
					// payment amount or a debit amount, never both from this request.
					ftData.setDebitAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("debit_amt"), ftData.getLanguage()));
				}
			else
				ftData.setPaymentAmount(null);
			
		}
		
		//Fill all bank transfer informations, as well as all payment information.
		if (data.getParameters().getString("ft_type").equals("05")){

			// For "05" the SWIFT branch inside these fills never applies, because it requires
			// ft_type "02"; combined transfers always use the plain field-by-field layout.
			fillPaymentBeneficiary(data, ftData);
			fillPaymentIntermediary(data, ftData);
			fillPaymentAdditionalDetails(data, ftData);
			
			ftData.setCurrency(data.getParameters().getString("ordering_currency"));
			
			ftData.setPaymentCurrency(data.getParameters().getString("payment_currency"));
			
			// Unlike the wire branch, "05" parses payment_amount with no emptiness check and has
			// no debit_amt fallback.
			ftData.setPaymentAmount(ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("payment_amount"), ftData.getLanguage()));
		}
		
		//calculate the cross currency indicator on the FT data bean for the case of a bank transfer
		if (data.getParameters().getString("ft_type").equals("01"))
			ftData.setxCCYInd(!ftData.getCurrency().equalsIgnoreCase(ftData.getTransferCurrency()));
		
		//calculate the cross currency indicator on the FT data bean for the case of a wire
		if (data.getParameters().getString("ft_type").equals("02"))
			ftData.setxCCYInd(!ftData.getCurrency().equalsIgnoreCase(ftData.getPaymentCurrency()));
		
		// By here the cross-currency flag has been set only for "01" (currency against transfer
		// currency) and "02" (ordering currency against payment currency), compared
		// case-insensitively, e.g. "EUR" versus "eur" gives false; "05" leaves the flag untouched,
		// and a null currency in either test throws NullPointerException.
		FTProcessingService processService = (FTProcessingService) TurbineServices.getInstance().getService(
				"FTProcessingService");

		// The returned bean carries the service's status, which is audited below and returned to
		// requestFor.
		FTDataBean bean = processService.requestFundTransfer(ftData);

		
		// The context comes from the request bean after all parameters and the cross-currency flag
		// have been set.
		Audit.updateContext(data, ftData);
		
		//Here we check if we had errors
		if (bean.getStatus() < 19)
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");
		
		//And we save the context of this audit
		Audit.saveContext(data);
		
		// requestFor returns this bean in place of the one it built.
		return bean;
	}

	/**
	 * Request Standing Instructions for Wire and Transfers.
	 * 
	 * @param data
	 * @param ftData
	 * @return
	 */
	private FTDataBean doRequestStandingInstructions(RunData data, FTDataBean ftData) {
		// Standing-instruction requests carry no amounts and no mode; they send only identifiers,
		// accounts, currency, date or tenor, and payment details.
		ftData.setRefId(data.getParameters().getString("ref_id"));
		ftData.setFundTransferType(data.getParameters().getString("ft_type"));
		ftData.setDebitAccountNumber(data.getParameters().getString("ordering_account"));
		ftData.setCurrency(data.getParameters().getString("ft_cur_code"));
		// Same date-or-tenor rule as doRequest: the tenor is read only when execution_date is
		// empty.
		ftData.setExecutionDate(ConvertTools.stringDateToTimestamp(data.getParameters().getString("execution_date"),ftData.getLanguage()));
		if (StringUtils.isEmpty(data.getParameters().getString("execution_date")))
			ftData.setExecutionTenor(data.getParameters().getString("execution_tenor"));
		ftData.setRemarks(data.getParameters().getString("remarks"));
		ftData.setFeeAccount(data.getParameters().getString("fee_account"));
		
		
		// "05" reads transfer fields here and payment fields in the next block, the same
		// combination doRequest builds with separate blocks.
		if (data.getParameters().getString("ft_type").equals("01") || data.getParameters().getString("ft_type").equals("05")) {
			
			ftData.setTransferAccountNumber(data.getParameters().getString("transfer_account"));
			ftData.setTransferCurrency(data.getParameters().getString("transfer_currency"));
			
		}
		
		// Unlike doRequest, "02" and "05" share one block, and no payment or debit amount is read.
		if (data.getParameters().getString("ft_type").equals("02") ||
			data.getParameters().getString("ft_type").equals("05")){
			
			fillPaymentBeneficiary(data, ftData);
			fillPaymentIntermediary(data, ftData);
			fillPaymentAdditionalDetails(data, ftData);
		
			// Replaces ft_cur_code, as in doRequest; the cross-currency flag is not computed on
			// this path.
			ftData.setCurrency(data.getParameters().getString("ordering_currency"));
			
			ftData.setPaymentCurrency(data.getParameters().getString("payment_currency"));
		
		}
		
		FTProcessingService processService = (FTProcessingService) TurbineServices.getInstance().getService(
				"FTProcessingService");

		// Asks the service for standing instructions; its status drives the audit like the other
		// handlers.
		FTDataBean bean = processService.requestStandingInstructions(ftData);
		
		Audit.updateContext(data, ftData);
		
		//Here we check if we had errors
		if (bean.getStatus() < 19)
			Audit.audit(data, "Y");
		else
			Audit.audit(data, "E");
		
		//And we save the context of this audit
		Audit.saveContext(data);

		// The service's bean replaces ftData for the caller.
		return bean;
	}

	
	/**
	 * Fill the additional payment details.
	 * 
	 * @param data
	 * @param ftData
	 */
	private void fillPaymentAdditionalDetails(RunData data, FTDataBean ftData) {
		
		// The four detail lines are copied as sent, with no emptiness check, so blanks overwrite
		// whatever the bean held.
		ftData.getPaymentInformation().getAdditional_instructions().setPayment_details_1(data.getParameters().getString("additional_detail_1"));
		ftData.getPaymentInformation().getAdditional_instructions().setPayment_details_2(data.getParameters().getString("additional_detail_2"));
		ftData.getPaymentInformation().getAdditional_instructions().setPayment_details_3(data.getParameters().getString("additional_detail_3"));
		ftData.getPaymentInformation().getAdditional_instructions().setPayment_details_4(data.getParameters().getString("additional_detail_4"));
	}

	
	/**
	 * Fill Beneficiary Details.
	 * 
	 * @param data
	 * @param ftData
	 */
	private void fillPaymentBeneficiary(RunData data, FTDataBean ftData) {
		
		// The SWIFT layout is chosen only when the flag is on, ft_type is "02" and
		// receipt_instructions_id is empty; any other request uses the plain layout below, which
		// copies every field as sent.
		if(OPICS_SWIFT_ENABLED
				&& "02".equals(data.getParameters().getString("ft_type")) && StringUtils.isEmpty(data.getParameters().getString("receipt_instructions_id")) ){
			fillPaymentBeneficiarySwift(data, ftData);
		}else{
		
			// In this layout every field is written unconditionally, so an empty parameter clears
			// the matching bean field.
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_name(data.getParameters().getString("beneficiary_name"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_address(data.getParameters().getString("beneficiary_address"));
			
			// The second beneficiary address line is stored in the beneficiary city field, in both
			// layouts.
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_city(data.getParameters().getString("beneficiary_address_2"));
			// When both beneficiary_city and beneficiary_country are given, the country-code field
			// gets them joined by a space, e.g. "Paris" and "FR" give "Paris FR"; otherwise it
			// gets the country alone, which may be empty or null.
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_city")) && StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_country"))){
				ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_country_code(data.getParameters().getString("beneficiary_city") + " "+ data.getParameters().getString("beneficiary_country"));
			}
			else {
				ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_country_code(data.getParameters().getString("beneficiary_country"));
			}
			ftData.getPaymentInformation().getAdditional_instructions().setBene_details_clrc(data.getParameters().getString("bene_details_clrc"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_account(data.getParameters().getString("beneficiary_account"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank(data.getParameters().getString("beneficiary_bank"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank_routing_number(data.getParameters().getString("beneficiary_bank_routing_number"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank_branch(data.getParameters().getString("beneficiary_bank_branch"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank_address(data.getParameters().getString("beneficiary_bank_address"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank_city(data.getParameters().getString("beneficiary_bank_city"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank_country_code(data.getParameters().getString("beneficiary_bank_country"));
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank_bic(data.getParameters().getString("beneficiary_bank_bic"));
			// The ordering-customer name, account, address lines and country are read with get
			// rather than getString.
			ftData.getPaymentInformation().getAdditional_instructions().setOrdering_cust_name(data.getParameters().get("ordering_cust_name"));
			ftData.getPaymentInformation().getAdditional_instructions().setOrdering_cust_account(data.getParameters().get("ordering_cust_account"));
			ftData.getPaymentInformation().getAdditional_instructions().setOrdering_cust_address(data.getParameters().get("ordering_cust_address"));
			ftData.getPaymentInformation().getAdditional_instructions().setOrdering_cust_address_2(data.getParameters().get("ordering_cust_address_2"));
			ftData.getPaymentInformation().getAdditional_instructions().setOrdering_cust_country(data.getParameters().get("ordering_cust_country"));
			ftData.getPaymentInformation().getAdditional_instructions().setOrder_details_clrc(data.getParameters().getString("order_details_clrc"));
			// In this layout the city/state field comes from ordering_cust_citystate; the SWIFT
			// layout fills it from ordering_cust_address_2 instead.
			ftData.getPaymentInformation().getAdditional_instructions().setOrdering_cust_citystate(data.getParameters().getString("ordering_cust_citystate"));
			ftData.getPaymentInformation().getAdditional_instructions().setSwift_charges_type(data.getParameters().getString("swift_charges_type"));
			}
	}
	
	/**
	 * Fill Beneficiary Details in SWIFT layout; most fields are only set when a value was given.
	 * 
	 * @param data
	 * @param ftData
	 */
	private void fillPaymentBeneficiarySwift(RunData data, FTDataBean ftData) {
		// An empty parameter skips its setter, so the bean keeps whatever value it already had
		// rather than being cleared.
		if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_name"))) {
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_name(data.getParameters().getString("beneficiary_name"));
		}
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_address"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_address(data.getParameters().getString("beneficiary_address"));
			}
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_address_2"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_city(data.getParameters().getString("beneficiary_address_2"));
			}
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_city"))
					&& StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_country"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_country_code(data.getParameters().getString("beneficiary_city") + " "
								+ data.getParameters().getString("beneficiary_country"));
			} else {
				ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_country_code(
						 data.getParameters().getString("beneficiary_country"));
			}

			if (StringUtils.isNotEmpty(data.getParameters().getString("bene_details_clrc"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBene_details_clrc(data.getParameters().getString("bene_details_clrc"));
			}
			// The beneficiary account, bank routing number, bank country, bank BIC, ordering
			// account and charges type are written even when empty.
			ftData.getPaymentInformation().getAdditional_instructions()
					.setBeneficiary_account(data.getParameters().getString("beneficiary_account"));
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_bank"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_bank(data.getParameters().getString("beneficiary_bank"));
			}
			
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_bank_routing_number(
					data.getParameters().getString("beneficiary_bank_routing_number"));
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_bank_branch"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_bank_branch(data.getParameters().getString("beneficiary_bank_branch"));
			}
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_bank_address"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_bank_address(data.getParameters().getString("beneficiary_bank_address"));
			}
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_bank_city"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_bank_city(data.getParameters().getString("beneficiary_bank_city"));
			}
			ftData.getPaymentInformation().getAdditional_instructions()
					.setBeneficiary_bank_country_code(data.getParameters().getString("beneficiary_bank_country"));
			// The beneficiary bank clearing code is set only in this SWIFT layout; the plain
			// layout never writes it.
			if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_bank_clrc"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setBeneficiary_bank_clrc(data.getParameters().getString("beneficiary_bank_clrc"));
			}
			ftData.getPaymentInformation().getAdditional_instructions()
					.setBeneficiary_bank_bic(data.getParameters().getString("beneficiary_bank_bic"));
			if (StringUtils.isNotEmpty(data.getParameters().getString("ordering_cust_name"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setOrdering_cust_name(data.getParameters().get("ordering_cust_name"));
			}
			ftData.getPaymentInformation().getAdditional_instructions()
					.setOrdering_cust_account(data.getParameters().get("ordering_cust_account"));
			if (StringUtils.isNotEmpty(data.getParameters().getString("ordering_cust_address"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setOrdering_cust_address(data.getParameters().getString("ordering_cust_address"));
			}
			// ordering_cust_address_2 fills the city/state field here, while the country join
			// below reads the ordering_cust_citystate parameter, not that field.
			if (StringUtils.isNotEmpty(data.getParameters().getString("ordering_cust_address_2"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setOrdering_cust_citystate(data.getParameters().getString("ordering_cust_address_2"));
			}
			// Joins city/state and country with a space when both are given, e.g. "Paris" and "FR"
			// give "Paris FR"; otherwise the ordering country alone is written, even when it is
			// empty.
			if (StringUtils.isNotEmpty(data.getParameters().getString("ordering_cust_citystate"))
					&& StringUtils.isNotEmpty(data.getParameters().getString("ordering_cust_country"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setOrdering_cust_country(data.getParameters().getString("ordering_cust_citystate") + " "
								+ data.getParameters().getString("ordering_cust_country"));
			} else {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setOrdering_cust_country(data.getParameters().getString("ordering_cust_country"));
			}
			if (StringUtils.isNotEmpty(data.getParameters().getString("order_details_clrc"))) {
				ftData.getPaymentInformation().getAdditional_instructions()
						.setOrder_details_clrc(data.getParameters().getString("order_details_clrc"));
			}
			// Written unconditionally, like in the plain layout.
			ftData.getPaymentInformation().getAdditional_instructions()
					.setSwift_charges_type(data.getParameters().getString("swift_charges_type"));
	}
	
	/**
	 * Fill Intermediary Bank Details
	 * 
	 * @param data
	 * @param ftData
	 */
	private void fillPaymentIntermediary(RunData data, FTDataBean ftData) {
		// Same choice as for the beneficiary: the SWIFT layout only for ft_type "02" with the flag
		// on and no receipt_instructions_id.
		if(OPICS_SWIFT_ENABLED
				&& "02".equals(data.getParameters().getString("ft_type")) && StringUtils.isEmpty(data.getParameters().getString("receipt_instructions_id"))){
			fillPaymentIntermediarySwift(data, ftData);
		}else{
	
			// In the plain layout the six name, address, city, country and clearing fields are
			// copied as sent, empty ones included.
			ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_bank(data.getParameters().getString("intermediary_bank"));
			ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_address(data.getParameters().getString("intermediary_bank_street"));
			ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_address_2(data.getParameters().getString("intermediary_bank_street_2"));
			ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_city(data.getParameters().getString("intermediary_bank_city"));
			ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_country_code(data.getParameters().getString("intermediary_bank_country"));
			ftData.getPaymentInformation().getAdditional_instructions().setInter_bank_clrc(data.getParameters().getString("inter_bank_clrc"));
		}
		
		
		// These eight fields, BIC, ABA routing number and six routing instruction lines, are
		// written after either layout and are never guarded by an emptiness check.
		ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_bic(data.getParameters().getString("intermediary_bank_bic"));
		ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_aba_routing_no(data.getParameters().getString("intermediary_bank_aba"));
		ftData.getPaymentInformation().getAdditional_instructions().setRouting_instructions_1(data.getParameters().getString("intermediary_bank_instruction_1"));
		ftData.getPaymentInformation().getAdditional_instructions().setRouting_instructions_2(data.getParameters().getString("intermediary_bank_instruction_2"));
		ftData.getPaymentInformation().getAdditional_instructions().setRouting_instructions_3(data.getParameters().getString("intermediary_bank_instruction_3"));
		ftData.getPaymentInformation().getAdditional_instructions().setRouting_instructions_4(data.getParameters().getString("intermediary_bank_instruction_4"));
		ftData.getPaymentInformation().getAdditional_instructions().setRouting_instructions_5(data.getParameters().getString("intermediary_bank_instruction_5"));
		ftData.getPaymentInformation().getAdditional_instructions().setRouting_instructions_6(data.getParameters().getString("intermediary_bank_instruction_6"));
	}
	
	/**
	 * Fill Intermediary Bank Details in SWIFT layout; most fields are only set when a value was given.
	 * 
	 * @param data
	 * @param ftData
	 */
	private void fillPaymentIntermediarySwift(RunData data, FTDataBean ftData) {
		// Each guarded field keeps its previous bean value when the parameter is empty.
		if (StringUtils.isNotEmpty(data.getParameters().getString("intermediary_bank"))) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setIntermediary_bank(data.getParameters().getString("intermediary_bank"));
		}
		if (StringUtils.isNotEmpty(data.getParameters().getString("intermediary_bank_street"))) {

			ftData.getPaymentInformation().getAdditional_instructions()
					.setIntermediary_address(data.getParameters().getString("intermediary_bank_street"));
		}
		// The second street line goes into the intermediary city field, as the second address line
		// does for the beneficiary.
		if (StringUtils.isNotEmpty(data.getParameters().getString("intermediary_bank_street_2"))) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setIntermediary_city(data.getParameters().getString("intermediary_bank_street_2"));
		}
		// City and country are joined by a space when both are given, e.g. "Paris" and "FR" give
		// "Paris FR"; otherwise the country alone is written, whether empty or not.
		if (StringUtils.isNotEmpty(data.getParameters().getString("intermediary_bank_city"))
				&& StringUtils.isNotEmpty(data.getParameters().getString("intermediary_bank_country"))) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setIntermediary_country_code(data.getParameters().getString("intermediary_bank_city") + " "
							+ data.getParameters().getString("intermediary_bank_country"));
		} else {
			ftData.getPaymentInformation().getAdditional_instructions().setIntermediary_country_code(
					data.getParameters().getString("intermediary_bank_country"));
		}

		// The clearing code is only overwritten when a value was sent.
		if (StringUtils.isNotEmpty(data.getParameters().getString("inter_bank_clrc"))) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setInter_bank_clrc(data.getParameters().getString("inter_bank_clrc"));
		}
	}

	
}
