/*
 * Static helpers for the treasury and SeamlessFX flows, with no instance state. The only shared
 * state is the list of detailed-error codes, which the static initializer loads from Turbine
 * configuration once when the class loads and isDetailedErrorCode then reads. The other methods
 * build a takedown Quote from FX bulk fields, resolve a bank's treasury branch reference, delegate
 * pending-action checks to TreasuryDAORepository, refresh a term deposit from the TD processing
 * service, and build or inspect JSON for HTTP calls. A group of methods reads different request
 * parameters depending on whether the product code is FX or FT, and calculateDate turns a period
 * code and count into a timestamp relative to now.
 */
package com.peltedex.portal.treasury.utils;

import com.peltedex.portal.treasury.services.seamlessfx.FxTokenService;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.cash.beans.QuoteDeposit;
import com.misys.portal.cash.product.fx.common.ForeignExchange;
import com.misys.portal.cash.product.fx.common.ForeignExchangeFile;
import com.misys.portal.cash.product.td.common.TermDepositFile;
import com.misys.portal.common.bulk.field.BulkField;
import com.misys.portal.common.tools.ConvertTools;
import com.misys.portal.common.tools.Utils;
import com.misys.portal.common.tracer.CompanyNotFoundException;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.opics.model.util.OpicsBigDecimal;
import com.misys.portal.security.GTPCompany;
import com.misys.portal.security.GTPSecurity;
import com.misys.portal.treasury.dao.TreasuryDAORepository;
import com.misys.portal.treasury.exceptions.TreasuryBusinessException;
import com.misys.portal.treasury.exceptions.TreasuryException;
import com.misys.portal.treasury.exceptions.TreasuryTechnicalException;
import com.misys.portal.treasury.services.TD.TDProcessingService;
import com.misys.portal.treasury.services.TreasuryProcessingServiceFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.turbine.Turbine;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreasurySFXUtils {
    
    private static final Logger LOG = LoggerFactory.getLogger(TreasurySFXUtils.class);
    
    /**
     * Holds error codes as strings so they can be compared with Integer.toString of a response
     * code; the static block below replaces this list.
     */
    private static List<String> ERRORS_TO_BE_SHOWN_IN_DETAIL = new ArrayList<>();
    
    static {
	// The list holding only "994" is used when the property is absent from the configuration.
	ERRORS_TO_BE_SHOWN_IN_DETAIL = Turbine.getConfiguration()
	      .getList("sfx.errorcodes.showDetailedError", Arrays.asList("994"));
	// This loop only logs the loaded codes; it has no other effect.
	for (String errorCode : ERRORS_TO_BE_SHOWN_IN_DETAIL) {
	    if(LOG.isDebugEnabled()){
		LOG.debug(new StringBuilder("Configured ErrorCodes for detailed error message:").append(errorCode).toString());
	    }
	}
    }

     /**
     * Iterates through configured ErrorCodes on Turbine.property: sfx.errorcodes.showDetailedError
     * and check if the error code is there or not and return true or false
     * 
     * Note: By default 994 is added to check if the general exception is thrown from SeamlessFX
     */
    public static boolean isDetailedErrorCode(int errCode) {
	for(final String errorCode : ERRORS_TO_BE_SHOWN_IN_DETAIL){
	    // The match is an exact string match, so errCode 994 matches a configured "994" but not
	    // "0994" or " 994".
	    if(errorCode.equals(Integer.toString(errCode))){
		if(LOG.isDebugEnabled()){
		    LOG.debug(new StringBuilder("Error code from SeamlessFX:")
			    .append(errCode).append("found to be configured for detailed error message.")
			    .toString());
		}
		return true;
	    }
	}
	if(LOG.isDebugEnabled()){
	    LOG.debug(new StringBuilder("Error code from SeamlessFX:")
		    .append(errCode).append("is NOT found to be configured for detailed error message.")
		    .toString());
	}
	return false;
    }
    
    /**
     * Starts from the fields the Quote constructor loads from the file, then copies each takedown
     * input field only when it is present, so an absent field leaves the quote's own value in
     * place.
     */
    public static Quote createTakedownQuote(ForeignExchangeFile fxFile, String language) {
	Quote quote = new Quote(fxFile);// load common field parameters
	quote.setLanguage(language);
	// The customer reference is formatted by the TreasurySFXService that Turbine has registered
	// under that name.
	quote.setApplicantReference(((TreasurySFXService)
		TurbineServices.getInstance().getService("TreasurySFXService"))
		.getFormattedCustomerReference(fxFile)); // customer reference

	quote.setType(fxFile.getForeignExchange().getSub_product_code().getValue());
     // amount
	BulkField amount = fxFile.getForeignExchange().getObjectData().getField("input_takedown_amt");
	if (null != amount) {
	    // BigDecimal parsing throws NumberFormatException unless the field holds a plain decimal
	    // string, such as "1500.00" rather than "1,500.00".
	    quote.setUpdateAmount(new BigDecimal(amount.getStringValue()));
	}

	String remarks = ((ForeignExchange) fxFile.getForeignExchange()).getRemarks().getValue();
	if (null != remarks) {
	    quote.setRemarks(remarks);
	}
	BulkField valueDate = fxFile.getForeignExchange().getObjectData().getField("input_takedown_value_date");
	if (null != valueDate) {
	    // The date string is parsed according to the given language.
	    quote.setUpdateValueDate(
		    ConvertTools.stringDateToTimestamp(valueDate.getStringValue(), language));
	}
	BulkField valueDateTermCode = fxFile.getForeignExchange().getObjectData()
		.getField("input_takedown_value_code");
	if (null != valueDateTermCode) {
	    quote.setUpdateValueDateTermCode(valueDateTermCode.getStringValue());
	}
	BulkField valueDateTermNumber = fxFile.getForeignExchange().getObjectData()
		.getField("input_takedown_value_number");
	if (null != valueDateTermNumber) {
	    quote.setUpdateValueDateTermNumber(valueDateTermNumber.getStringValue());
	}
	quote.setBoRefId(fxFile.getBo_ref_id().getValue());
	// Every quote built here carries sub transaction type code "31".
	quote.setSubTnxTypeCode("31");
	return quote;

    }
    
 
    /**
     * Looks the bank up by abbreviated name and returns its treasury branch reference; a bank
     * without one raises TREASURY_BRANCH_REFERENCE_NOT_FOUND.
     */
    public static String getTreasuryBranchReferenceFromBank(String bankAbbvName)
            throws TreasuryException {

        String treasuryBranchReference = null;
        try {
            final GTPCompany bank = GTPSecurity
                    .getCompany(bankAbbvName);

            treasuryBranchReference = bank.getTreasury_branch_reference();
            if (treasuryBranchReference == null) {
                throw new TreasuryTechnicalException(
                        TreasuryTechnicalException.ERROR_CODE.TREASURY_BRANCH_REFERENCE_NOT_FOUND,
                        "Treasury Branch Not found");
            }
            return treasuryBranchReference;
        } catch (final TreasuryTechnicalException e) {
            // Rethrown as is so it keeps its specific error code.
            throw e;
        } catch (final CompanyNotFoundException e) {
            // Both lookup failures become TREASURY_TECHNICAL_ERROR, with the original exception
            // kept as the cause.
            throw new TreasuryTechnicalException(
                    TreasuryTechnicalException.ERROR_CODE.TREASURY_TECHNICAL_ERROR,
                    e);
        } catch (final GTPException e) {
            throw new TreasuryTechnicalException(
                    TreasuryTechnicalException.ERROR_CODE.TREASURY_TECHNICAL_ERROR,
                    e);
        }
    }
    
    public static boolean hasActionRequiredPending(String refId) throws TreasuryTechnicalException {
		
		return TreasuryDAORepository.hasActionRequiredPending(refId);
	}

    public static boolean hasActionRequiredPendingForTDTRTD(String refId) throws TreasuryTechnicalException {
		
	return TreasuryDAORepository.hasActionRequiredPendingForTDTRTD(refId);
    }
    
    public static boolean hasZeroAmount(String refId) throws TreasuryTechnicalException {
	
	return TreasuryDAORepository.hasZeroAmount(refId);
	
    }
    
    /**
     * Fetches the current deposit through the TD processing service. It returns false and changes
     * nothing when the result has status 20 or an empty amount. Otherwise it copies rate, amount,
     * currency, value date and maturity date onto the file, and onto the father if one is given,
     * then returns true.
     */
    public static boolean updateTDFromGet(TermDepositFile file, String language, TermDepositFile optionalFather) throws GTPException {

		QuoteDeposit quote = new QuoteDeposit(file);
		
		quote = ((TDProcessingService) TreasuryProcessingServiceFactory.getService(TreasuryProcessingServiceFactory.SERVICETYPE.TD))
				.getTD(quote);
		
		// The empty amount is detected by equals against OpicsBigDecimal's empty value, not by a
		// null check.
		if (20 == quote.getStatus() || OpicsBigDecimal.getEmptyOpicsBigDecimal().equals(quote.getAmount()))
		{
			return false;
		}
		else{
			// When a father is present and has instructions set, the transaction amount and
			// currency fields are written. When there is no father, or it has no instructions, the
			// plain amt and cur_code fields are written instead.
			if(null!=optionalFather && true==optionalFather.getTermDeposit().isInstructions())
			{
				file.getTermDeposit().getRate().setValue(quote.getRate());
				file.getTermDeposit().getTnx_amt().setValue(quote.getAmount());
				file.getTermDeposit().getTnx_cur_code().setValue(quote.getCurrency());
				file.getTermDeposit().getTnx_val_date().setValue(quote.getValueDate());
				file.getTermDeposit().getMaturity_date().setValue(quote.getMaturityDate());
				
				optionalFather.getTermDeposit().getRate().setValue(quote.getRate());
				optionalFather.getTermDeposit().getTnx_amt().setValue(quote.getAmount());
				optionalFather.getTermDeposit().getTnx_cur_code().setValue(quote.getCurrency());
				optionalFather.getTermDeposit().getTnx_val_date().setValue(quote.getValueDate());
				optionalFather.getTermDeposit().getMaturity_date().setValue(quote.getMaturityDate());
				// Only the father is saved here; the file itself is changed in memory, so the
				// caller must persist it.
				optionalFather.save();
		    }
			else
			{
				file.getTermDeposit().getRate().setValue(quote.getRate());
				file.getTermDeposit().getAmt().setValue(quote.getAmount());
				file.getTermDeposit().getCur_code().setValue(quote.getCurrency());
				file.getTermDeposit().getTnx_val_date().setValue(quote.getValueDate());
				file.getTermDeposit().getMaturity_date().setValue(quote.getMaturityDate());
				
				if (null!= optionalFather)
				{
					optionalFather.getTermDeposit().getRate().setValue(quote.getRate());
					optionalFather.getTermDeposit().getAmt().setValue(quote.getAmount());
					optionalFather.getTermDeposit().getCur_code().setValue(quote.getCurrency());
					optionalFather.getTermDeposit().getTnx_val_date().setValue(quote.getValueDate());
					optionalFather.getTermDeposit().getMaturity_date().setValue(quote.getMaturityDate());
					optionalFather.save();
				}
		    }
		}
		return true;	
    }

	/**
	 * A new token is fetched from FxTokenService on every call. For example, (120,
	 * "application/json") gives Content-Type, an Authorization of "User " plus the token, and
	 * Content-Length 120. Passing -1 leaves out Content-Length.
	 */
	public static JSONObject prepareHeader(int contentLength, String mediaType)
			throws TreasuryBusinessException {

		String token = ((FxTokenService) TurbineServices.getInstance().getService("FxTokenService")).getToken();
		JSONObject headKeyValues = new JSONObject();
		headKeyValues.put("Content-Type", mediaType);
		headKeyValues.put("Authorization", new StringBuilder("User ").append(token).toString());

		if (contentLength != -1){
			headKeyValues.put("Content-Length", contentLength);
		}
		return headKeyValues;
	}

	public static boolean isErrorResponse(JSONObject jsonobj) {

		// A status that starts with "40", such as 400 or 404, counts as an error only if errorCode
		// is also present; a 500 status never counts.
		return jsonobj.has("status")
		&& jsonobj.get("status").toString().startsWith("40")
		&& jsonobj.has("errorCode") && jsonobj.get("errorCode").toString() != null;

	}
	
	/**
	 * For FX, a SUBMIT operation takes contract_type from the transactiondata XML, and any other
	 * operation takes it from the request parameter. FT always yields "02", and any other product
	 * code yields null.
	 */
	public static String getContractTypeBasedOnProductCode(RunData data, String productCode) {
		String operation = data.getParameters().getString("operation");
		String xmlString = data.getParameters().getString("transactiondata");
		String contractType = null;
		if(productCode.equals("FX")) {
			contractType = operation.equals("SUBMIT") ? Utils.extractXmlTagValue(xmlString, "contract_type") :  data.getParameters().getString("contract_type");
		} else if(productCode.equals("FT")) {
			contractType  = "02";
		}
		
		return contractType;
	}
	
	public static String getValuePeriodBasedOnProductCode(RunData data, String productCode) {
		String valuePeriod = null;
		if(productCode.equals("FX")) {
			valuePeriod = data.getParameters().getString("value_period");
		} else if(productCode.equals("FT")) {
			String executionTenor  = data.getParameters().getString("execution_tenor");
			// These three tenors are returned exactly as given.
			if(executionTenor.equals("SPOT") || executionTenor.equals("TOM") || executionTenor.equals("CASH")) {
				return executionTenor;
			} else {
				// "dt" is tested before "d" because any tenor containing "dt" also contains "d".
				// For example, "2dt" gives "dt" and "3m" gives "m". A tenor with none of these
				// letters falls through and returns null.
				if(executionTenor.contains("dt")) {
					return "dt";
				} else if(executionTenor.contains("d")) {
					return "d";
				} else if(executionTenor.contains("m")) {
					return "m";
				} else if(executionTenor.contains("y")) {
					return "y";
				} else if(executionTenor.contains("w")) {
					return "w";
				}
			}
		}
		
		return valuePeriod;
	}
	
	public static String getValueDateBasedOnProductCode(RunData data, String productCode) {
		String valueDate = null;
		if(productCode.equals("FX")) {
			valueDate = data.getParameters().getString("value_date");
		} else if(productCode.equals("FT")) {
			valueDate = data.getParameters().getString("execution_date");
		}
		return valueDate;
	}
	
	public static String getValueCountBasedOnProductCode(RunData data, String productCode) {
		String valueCount = null;
		if(productCode.equals("FX")) {
			valueCount = data.getParameters().getString("value_days");
		} else if(productCode.equals("FT")) {
			String executionTenor  = data.getParameters().getString("execution_tenor");
			// The contains checks are case-sensitive, so "SPOT", "TOM" and "CASH" match none of
			// them and the method returns null.
			if(executionTenor.contains("dt") || executionTenor.contains("d") || executionTenor.contains("m") || 
					executionTenor.contains("y") || executionTenor.contains("w")) {
				// Strips every letter and keeps the count, so "10dt" gives "10" and "3m" gives
				// "3".
				return executionTenor.replaceAll("[a-zA-Z]", "");
			}
		}
		return valueCount;
	}
	
	public static String getDebitAccBasedOnProductCode(RunData data, String productCode) {
		String debitAccNo = null;
		// FX reads debit_act_no and FT reads ordering_account; any other product code returns
		// null.
		if(productCode.equals("FX")) {
			debitAccNo = data.getParameters().getString("debit_act_no");
		} else if(productCode.equals("FT")) {
			debitAccNo = data.getParameters().getString("ordering_account");
		}
		
		return debitAccNo;
	}
	
	/**
	 * Works from the current time, so the time of day is kept. For example, ("w", "2") gives 14
	 * days from now. Any other code, including "dt", returns now unchanged.
	 */
	public static Timestamp calculateDate(String code, String number) {
		Calendar cal = Calendar.getInstance();
		// The number is parsed before the code is checked, so a non-numeric number throws
		// NumberFormatException even when the code is unknown.
		int num = Integer.parseInt(number);
		if("d".equals(code)) {
			cal.add(Calendar.DATE, num);
		} else if("w".equals(code)) {
			cal.add(Calendar.WEEK_OF_YEAR, num);
		} else if("m".equals(code)) {
			cal.add(Calendar.MONTH, num);
		} else if("y".equals(code)) {
			cal.add(Calendar.YEAR, num);
		}
		return new Timestamp(cal.getTimeInMillis());
		
	}

}
