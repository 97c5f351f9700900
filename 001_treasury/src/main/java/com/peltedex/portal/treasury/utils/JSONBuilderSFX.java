/*
 * Builds the JSON request bodies for the treasury FX pricing service reached through
 * TreasurySFXService. There is a quote request (RFQ) built from request parameters, a place-order
 * request built from a saved transaction's XML and its cash product bean, a subscription request,
 * and a symbol-list request. The quote and order paths both fill a top-level quote object and
 * collect name/value entries in one extended-properties array. Currency and direction entries go
 * in first, then tenor or settlement-date fields, then FT account details, and a "dealtype" entry
 * goes last. The class keeps no instance state; every call reads its inputs from the RunData.
 */
package com.peltedex.portal.treasury.utils;

import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.cash.product.ft.common.FundTransferFile;
import com.misys.portal.common.localization.Localization;
import com.misys.portal.common.security.GTPAuthorisation;
import com.misys.portal.common.tools.ConvertTools;
import com.misys.portal.common.tools.Utils;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.core.util.JetspeedResources;
import com.misys.portal.product.util.builder.IProductFileBuilder;
import com.misys.portal.product.util.builder.TransactionProductFileBuilder;
import com.misys.portal.security.GTPUser;
import com.misys.portal.security.crypto.Crypto;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONBuilderSFX {
	/**
	 * Value of "quoteType" in every quote request built by buildRFQRequest.
	 */
	public static String REQUEST_TYPE="RFQ";
	/**
	 * The only element of the "liquidityProviders" array in place-order requests.
	 */
	public static String LIQUIDITY_PROVIDER="lp";
	/**
	 * "symbol-type" values that buildRequestForSecurityList chooses between.
	 */
	public static String SPOT_REQUEST ="Spot";
	public static String FORWARD_REQUEST ="Forward";	
	public static String CORPORATE_ID =JetspeedResources.getString("seamlessfx.connection.value");
	/**
	 * Pattern for the settlementDate and optionDate fields. It has milliseconds and no zone
	 * offset, so SimpleDateFormat writes the time in the JVM default time zone.
	 */
	public static final String W3C_ISO_DATE_TIME_FRACTION_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private final static Logger LOG = LoggerFactory.getLogger(JSONBuilderSFX.class);
    /**
     * "PS" entry values. SELL is used when the unflipped side is Bid (contract type "02"), and BUY
     * otherwise.
     */
    private static final String SALE = "SELL";
    private static final String PURCHASE = "BUY";
    /**
     * "DRCRIND" entry values chosen in buildPlaceOrderFT. B is used when the signed FT file is
     * authorised, and D otherwise.
     */
    private static String DEBIT_ACTION = "D";
    private static String DEBIT_AND_CREDIT_ACTION = "B";
    /**
     * Name of the option date for WFWD deals. It is read as a request parameter on the quote path
     * and as an XML tag on the order path.
     */
    private static final String OPTIONDATE = "option_date";

	/**
	 * <p>
	 * Build RFQ Request JSONObject
	 * </p>
	 * 
	 * @param data
	 * @param isFlipped
	 * @return JSONObject
	 */

	public JSONObject buildRFQRequest(RunData data, boolean isFlipped) {

		// Every input comes from request parameters, since no transaction exists yet. Values that
		// differ between FX and FT come from TreasurySFXService and TreasurySFXUtils lookups keyed
		// on the product code.
		GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		String productCode = data.getParameters().getString("productcode");
		String subproductcode = data.getParameters().getString("subproductcode");

		TreasurySFXService treasurySFXService = ((TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService"));
		
		String counterCode = treasurySFXService.getCounterCodeBasedOnProductCode(data, productCode, subproductcode);
		String curCode = treasurySFXService.getCurCodeBasedOnProductCode(data, productCode);
		String orderQuantity = treasurySFXService.getOrderQuantityBasedOnProductCode(data, productCode);
		String currency = treasurySFXService.getCurrencyBasedOnProductCode(data, productCode, subproductcode);
		String contractType = TreasurySFXUtils.getContractTypeBasedOnProductCode(data, productCode);
		String valuePeriod = TreasurySFXUtils.getValuePeriodBasedOnProductCode(data, productCode);
		String applicantReference = data.getParameters().getString("applicant_reference");

		JSONArray extendArray = new JSONArray();
		JSONObject quotJson = new JSONObject();		
		String currencyPair=null;
    	// The pair is the two codes joined with no separator. For example, curCode "USD" and
    	// counterCode "EUR" give "USDEUR", or "EURUSD" when flipped.
    	if(isFlipped)
    	   currencyPair= new StringBuilder(String.valueOf(counterCode)).append(curCode).toString();
    	else 
    	   currencyPair = new StringBuilder(String.valueOf(curCode)).append(counterCode).toString();
    	
		// For FX the sub-product code is the tenor. For FT it is the execution_tenor parameter.
		// For any other product the tenor is null, so the request takes the non-spot path.
		String ftExecutiontenor = productCode.equals("FT") ? data.getParameters().get("execution_tenor") : null;
		String tenor = productCode.equals("FX") ? subproductcode : ftExecutiontenor;

		// SPOT, CASH and TOM (in any case) count as spot. Spot requests get settlement-account
		// entries plus either today's timestamp or a tenor code. Every other tenor goes to
		// buildRequestForNonSpot.
		boolean isSpotCategoryTenor = tenor != null && (tenor.equalsIgnoreCase("SPOT") || tenor.equalsIgnoreCase("CASH") || tenor.equalsIgnoreCase("TOM"));

		// Any failure in this block is only logged. The method still returns the fields already
		// put, plus the dealtype entry added after the block.
		try {
			// orderQuantity must parse as a BigDecimal. A value such as "1000.50" is formatted for
			// the user's language and currency before it is sent.
			String amt = ConvertTools.bigDecimalToAmountString(new BigDecimal(orderQuantity),currency,language);
            quotJson.put("quoteType", REQUEST_TYPE);
            quotJson.put("symbol", currencyPair);
            quotJson.put("currency",currency);
            quotJson.put("orderQuantity", amt);
            // The applicant_reference parameter arrives encrypted. Its decrypted form becomes
            // corporateId.
            quotJson.put("corporateId", Crypto.decrypt(applicantReference));
            quotJson.put("side", getSide(contractType,isFlipped));
            String accountNo = TreasurySFXUtils.getDebitAccBasedOnProductCode(data, productCode);
    		String settlementMeans = treasurySFXService.getSettlementField(data,accountNo); 
            // A null cashbean makes addExtendedProps take amounts and currencies from service
            // lookups instead of a bean. Its seven entries come first in the array.
            addExtendedProps(isFlipped, null, extendArray,data, null);
            if (isSpotCategoryTenor) {
            	
            	// Spot RFQs add each settlement entry on its own, whenever its value is non-empty.
            	if(StringUtils.isNotEmpty(accountNo)) {
            		extendArray.put(treasurySFXService.prepareExtendedProperties("sacct", accountNo));
            	}
            	if(StringUtils.isNotEmpty(settlementMeans)) {
            		extendArray.put(treasurySFXService.prepareExtendedProperties("smeans", settlementMeans));
            	}
            	
            	// CASH settles the same day, so settlementDate is the current server time instead
            	// of a tenor code. Both the tenor and the value period are checked.
            	if("CASH".equalsIgnoreCase(tenor) || "CASH".equalsIgnoreCase(valuePeriod)){
            		String cashDate = new SimpleDateFormat(W3C_ISO_DATE_TIME_FRACTION_FORMAT)
        				.format(new Date());
            		quotJson.put("settlementDate", cashDate);
            		
            	}
            	else {
            		// For example, valuePeriod "SPOT" gives "SP" and "TOM" gives "TOM". A period
            		// that getSFXTenorValue does not map puts null.
            		quotJson.put("specialTenorValue", getSFXTenorValue(valuePeriod));
            	}            	
			} else {
				buildRequestForNonSpot(data, language, extendArray, quotJson);
			}
		} catch (GTPException | JSONException e) {
			LOG.error("Error occured while decryption of customer reference",e);
		} catch (Exception e) {
			LOG.error("Error occured while building request",e);
		}
		// This is outside the try, so the dealtype entry is present even after a failure. It
		// carries the raw sub-product code.
		extendArray.put(treasurySFXService.prepareExtendedProperties("dealtype", subproductcode));
		quotJson.put("extendedProperties", extendArray);
		return quotJson;

	}
	
	/**
	 * Fills the tenor or explicit settlement date for forward-type RFQs. It also adds the option
	 * window for WFWD and the account entries for FT, writing into the caller's quotJson and
	 * extendArray.
	 */
	private void buildRequestForNonSpot(RunData data, String language, JSONArray extendArray, JSONObject quotJson) {

		String productCode = data.getParameters().getString("productcode");
		String subproductcode = data.getParameters().getString("subproductcode");

		TreasurySFXService treasurySFXService = ((TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService"));
		
		String valuePeriod = TreasurySFXUtils.getValuePeriodBasedOnProductCode(data, productCode);
		String valueDate = TreasurySFXUtils.getValueDateBasedOnProductCode(data, productCode);
		String valueDays = TreasurySFXUtils.getValueCountBasedOnProductCode(data,productCode);
		
		// "dt" means an explicit date: the value-date string is turned into a Timestamp and
		// rewritten in the W3C pattern. Any other period becomes count plus code, so valueDays "3"
		// with period "m" gives "3M".
		if("dt".equals(valuePeriod))
		{
			SimpleDateFormat sdfFormat = new SimpleDateFormat(W3C_ISO_DATE_TIME_FRACTION_FORMAT);
			Timestamp timeStamp = ConvertTools.stringDateTimeToTimestamp(valueDate);
			String convertedDate = sdfFormat.format(timeStamp);
			quotJson.put("settlementDate",convertedDate);
			
		}
		else {
		
		quotJson.put("specialTenorValue",new StringBuilder(String.valueOf(valueDays)).append(getSFXTenorValue(valuePeriod)).toString());
		}
		if (subproductcode.equals("WFWD")) {
		String optionPeriod= data.getParameters().getString("option_period");
		String optionDays = data.getParameters().getString("option_days");
		// The option_date parameter is parsed with the user's localized DATE_FORMAT only for the
		// yyyy/MM/dd extended property. The top-level optionDate is converted separately through
		// ConvertTools.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
	    		  (Localization.getGTPString(language, "DATE_FORMAT")).trim());  
		// parse with a ParsePosition returns null instead of throwing when the text does not match
		// the pattern.
		Date date = dateFormat.parse(data.getParameters().getString(OPTIONDATE),new ParsePosition(0));
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		
		if(optionPeriod.equals("dt"))
		{
			SimpleDateFormat sdfFormat = new SimpleDateFormat(W3C_ISO_DATE_TIME_FRACTION_FORMAT);
			Timestamp timeStamp = ConvertTools.stringDateTimeToTimestamp(data.getParameters().getString(OPTIONDATE));
			String convertedDate = sdfFormat.format(timeStamp);
			quotJson.put("optionDate",convertedDate);
			extendArray.put(treasurySFXService.prepareExtendedProperties("optionDate", format.format(date)));
		}
		else {
		// For example, optionDays "2" with optionPeriod "w" gives specialTenorOptionValue "2W".
		// The optionDate property keeps the raw lower-case code, "2w".
		quotJson.put("specialTenorOptionValue",new StringBuilder(String.valueOf(optionDays)).append(getSFXTenorValue(optionPeriod)).toString());
		extendArray.put(treasurySFXService.prepareExtendedProperties("optionDate", new StringBuilder(String.valueOf(optionDays)).append(optionPeriod).toString()));	
		}
		}
		// For FT the accounts come from the ordering_account and transfer_account parameters. Type
		// and settlement-means lookups are done for the debit account only.
		if ("FT".equals(productCode)) {
			String debitAccNo = data.getParameters().getString("ordering_account");
			String creditAccNo = data.getParameters().getString("transfer_account");
			String debitAcctType = treasurySFXService.getAccountTypeDesc(debitAccNo);
			String debitAcctSmeans = treasurySFXService.getSettlementField(data, debitAccNo);

			// Blank account numbers are skipped here, while the type and settlement-means entries
			// are skipped only when null.
			if (StringUtils.isNotBlank(debitAccNo)) {
				extendArray.put(treasurySFXService.prepareExtendedProperties("debitAcctNo", debitAccNo));
			}

			if (StringUtils.isNotBlank(creditAccNo)) {
				extendArray.put(treasurySFXService.prepareExtendedProperties("creditAcctNo", creditAccNo));
			}

			if (debitAcctType != null) {
				extendArray.put(treasurySFXService.prepareExtendedProperties("debitAcctType", debitAcctType));
			}

			if (debitAcctSmeans != null) {
				extendArray.put(treasurySFXService.prepareExtendedProperties("debitAcctSmeans", debitAcctSmeans));
			}
		}
	}
	/**
	 * <p>
	 * Build Subscription Request JSONObject
	 * </p>
	 * 
	 * @param subsId
	 * @return JSONObject
	 */

	public JSONObject buildSubscriptionRequest(String subsId) {
		// The subscription id is the only key of the returned object.
		JSONObject reqIdObj = new JSONObject();
		reqIdObj.put("subscriptionId", subsId);
		return reqIdObj;
	}


	/**
	 * Maps d/w/m/y to upper case, SPOT to "SP", CASH to "TOD", and leaves TOM as it is. Anything
	 * else gives null. Matching is case-sensitive, and a null argument throws NullPointerException
	 * from the switch on String.
	 */
	public String getSFXTenorValue(String valuePeriod) {
		switch (valuePeriod) {
		case "d":
			return "D";
		case "w":
			return "W";
		case "m":
			return "M";
		case "y":
			return "Y";
		case "SPOT":
			return "SP";
		case "TOM":
			return "TOM";
		case "CASH":
			return "TOD";
		default:
			return null;
		}
	}

	/**
	 * Contract type "01" maps to Ask and "02" to Bid, and a flipped pair swaps them to match the
	 * reversed symbol. Other codes give null, and a null code throws NullPointerException.
	 */
	public String getSide(String contractType, boolean isFlipped) {
		switch (contractType) {
		case "01":
			return isFlipped ? "Bid" : "Ask";
		case "02":
			return isFlipped ? "Ask" : "Bid";
		default:
			return null;
		}
	}

	/**
	 * paramsObject must be an ArrayList with the RunData at index 1 and the CashProductBean at
	 * index 2: a Quote for FX, an FTDataBean for FT. Transaction fields come from the XML in the
	 * "transactiondata" parameter.
	 */
	public JSONObject buildPlaceOrderRequest(Object paramsObject, boolean isFlipped) throws GTPException {
		@SuppressWarnings("unchecked")
		List<Object> interfaceParams = (ArrayList<Object>) paramsObject;
		RunData data = (RunData) interfaceParams.get(1);
		CashProductBean cashbean = (CashProductBean) interfaceParams.get(2);
		JSONArray extendArray = new JSONArray();
		GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		JSONObject quotJson = new JSONObject();		
		String xmlString = data.getParameters().getString("transactiondata");
		String productCode = data.getParameters().getString("productcode");
		String subproductcode = data.getParameters().getString("subproductcode");
		String mode = data.getParameters().getString("mode");
		String tnxTypeCode = data.getParameters().getString("tnxtype");
		String contractType = TreasurySFXUtils.getContractTypeBasedOnProductCode(data, productCode);
		// getSize and getCurrency (below) use the same rule to choose between the two amounts, so
		// the size and currency sent always describe the same leg.
		String size = getSize(data,productCode,subproductcode,cashbean);
		// The saved transaction's rec_id is sent as quoteRequestId, tying the order to its quote.
		String recId = Utils.extractXmlTagValue(xmlString, "rec_id");
		String applicantReference = Utils.extractXmlTagValue(xmlString, "applicant_reference");
		String curCode = cashbean.getCurrency();
	    String ctrCode = getCounterCurCode(cashbean, productCode);
	    String currencyPair=null;
	    	if(isFlipped)
	    	   currencyPair= new StringBuilder(String.valueOf(ctrCode)).append(curCode).toString();
	    	else 
	    	   currencyPair = new StringBuilder(String.valueOf(curCode)).append(ctrCode).toString();
	    String  currency =getCurrency(cashbean, productCode, xmlString);
		String[] liquidityProviders = {LIQUIDITY_PROVIDER};
		quotJson.put("liquidityProviders",liquidityProviders);
		quotJson.put("symbol", currencyPair);
		quotJson.put("currency",currency);
		quotJson.put("size",size);
		// The rate tag text is sent as the price without any formatting.
		quotJson.put("price",Utils.extractXmlTagValue(xmlString, "rate"));
		quotJson.put("side",getSide(contractType,isFlipped));
		// Unlike the RFQ path, failures here reach the caller. GTPException and JSONException are
		// rethrown unchanged, and anything else is wrapped in a GTPException, so no partial order
		// is returned.
		try {
			quotJson.put("corporateId",Crypto.decrypt(applicantReference));	
			quotJson.put("quoteRequestId",recId);
			// Entries are appended in this order: currency and direction, then sacct/smeans or
			// option details, then FT account and DRCRIND entries, then dealtype last.
			addExtendedProps(isFlipped, cashbean, extendArray, data,xmlString);
		 	preparePlaceOrder(data, extendArray, language, quotJson,xmlString); 		
		
		if ("FT".equals(productCode)) {
			buildPlaceOrderFT(data,extendArray,language,xmlString,subproductcode,mode,tnxTypeCode);
			
		}
		extendArray.put(((TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService")).prepareExtendedProperties("dealtype", subproductcode));
		quotJson.put("extendedProperties", extendArray);
		
		} catch (GTPException | JSONException e) {
			LOG.error("Error occured while performing decryption of customer reference",e);
			throw e;
		} catch (Exception e) {
			LOG.error("Error occured while preparing request",e);
			throw new GTPException(e);
		}

		return quotJson;
	}
	
	/**
	 * Rebuilds the FT product file from the transaction XML and signs it for the current mode and
	 * transaction type. The authorisation result picks DRCRIND. Only TRTPT and TRINT add account
	 * entries; other FT sub-products get DRCRIND alone.
	 */
	private void buildPlaceOrderFT(RunData data,JSONArray extendArray,String language,String xmlString,String subproductcode,String mode,String tnxTypeCode) throws GTPException {
		IProductFileBuilder productFileBuilder;
		try {
			productFileBuilder = TransactionProductFileBuilder.withProductCode("FT")
					.withSubProductCode(subproductcode).withXmlString(xmlString).withLanguage(language)
					.withMode(mode).build();
			
			FundTransferFile theFile = (FundTransferFile) productFileBuilder.getProduct();
			GTPAuthorisation authorised = theFile.signProductFile(data,mode,tnxTypeCode);
			boolean isAuthorizedPlaceOrder = authorised.isAuthorised();
			
			if("TRTPT".equals(subproductcode)) {	
			
			placeOrderRequestWires(data,extendArray,xmlString);
			
			}
			
			if("TRINT".equals(subproductcode)) {
			placeOrderRequestTransfers(data, extendArray, xmlString);
			
			}
			if(isAuthorizedPlaceOrder) {
				extendArray.put(((TreasurySFXService) TurbineServices.getInstance()
						.getService("TreasurySFXService")).prepareExtendedProperties("DRCRIND", DEBIT_AND_CREDIT_ACTION));
		
			}
			else {
				extendArray.put(((TreasurySFXService) TurbineServices.getInstance()
						.getService("TreasurySFXService")).prepareExtendedProperties("DRCRIND", DEBIT_ACTION));
				}
		
		} catch (GTPException e) {
			// The exception is logged with String.format and rethrown, and buildPlaceOrderRequest
			// passes it on unchanged.
			LOG.error(String.format("Exception while building place order request: %s",e));
			throw e;
		}
		
		
	}
	
	private void placeOrderRequestTransfers(RunData data, JSONArray extendArray, String xmlString) {
		
		
		// For internal transfers both accounts come from the XML tags debitAccountNumber and
		// creditAccountNumber. Type and settlement means are looked up for each.
		String debitAccNo = Utils.extractXmlTagValue(xmlString, "debitAccountNumber");
		TreasurySFXService treasurySFXService = ((TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService"));
		String debitAcctType = treasurySFXService.getAccountTypeDesc(debitAccNo);
		String debitAcctSmeans = treasurySFXService.getSettlementField(data, debitAccNo);
		
		String creditAccNo = Utils.extractXmlTagValue(xmlString, "creditAccountNumber");
		String creditAcctType = treasurySFXService.getAccountTypeDesc(creditAccNo);
		String creditAcctSmeans = treasurySFXService.getSettlementField(data, creditAccNo);
		
		// Each of the six entries is skipped only when its value is null, so an empty string still
		// produces an entry.
		if (debitAccNo != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("debitAcctNo", debitAccNo));
		}
		
		if (debitAcctType != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("debitAcctType", debitAcctType));
		}
		
		if (debitAcctSmeans != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("debitAcctSmeans", debitAcctSmeans));
		}
		
		if (creditAccNo != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("creditAcctNo", creditAccNo));
		}
		
		if (creditAcctType != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("creditAcctType", creditAcctType));
		}
		
		if (creditAcctSmeans != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("creditAcctSmeans", creditAcctSmeans));
		}
	}
	
	private void placeOrderRequestWires(RunData data,JSONArray extendArray, String xmlString) {
	
		// For wires only the debit account is sent, read from applicant_act_no.
		String debitAccNo = Utils.extractXmlTagValue(xmlString, "applicant_act_no");
		String instructionType = Utils.extractXmlTagValue(xmlString, "instructions_type");
		TreasurySFXService treasurySFXService = ((TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService"));
		String debitacctType = treasurySFXService.getAccountTypeDesc(debitAccNo);
		String debitacctSmeans = treasurySFXService.getSettlementField(data, debitAccNo);
		
		if (debitAccNo != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("debitAcctNo", debitAccNo));
		}

		if (debitacctType != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("debitAcctType", debitacctType));
		}

		if (debitacctSmeans != null) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("debitAcctSmeans", debitacctSmeans));
		}

		// instructions_type must not be null. "02" sends "FFI" with the beneficiary properties,
		// and any other value sends "BI" with the bank-instruction details.
		if (instructionType.equals("02")) {
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("instructionType", "FFI"));
			treasurySFXService.prepareExtendedPropsBeneficiary(data, extendArray);
		} 
		else 
		{
			extendArray.put(treasurySFXService
					.prepareExtendedProperties("instructionType", "BI"));
			treasurySFXService.prepareBankInstDetailsExtendProps(data, extendArray);
		}
		
	}

	/**
	 * Currency of the amount being dealt. For FX it is the base currency when input_fx_amt is
	 * non-empty, otherwise the counter currency, so the bean must be a Quote. For example, base
	 * GBP and counter USD with no input_fx_amt gives "USD". Other products give null.
	 */
	private String getCurrency(CashProductBean cashbean, String productCode, String xmlString) {
		String currency = null;
		if ("FX".equals(productCode)) {
			String inputAmt = Utils.extractXmlTagValue(xmlString, "input_fx_amt");
			currency = StringUtils.isNotEmpty(inputAmt) ? cashbean.getCurrency() : 
				((Quote) cashbean).getCounterCurrency();
		} 
		else if ("FT".equals(productCode)) {
			String applAmt = Utils.extractXmlTagValue(xmlString, "applicant_act_amt");
			String applCurCode = Utils.extractXmlTagValue(xmlString, "applicant_cur_code");
			String paymtCurCode = Utils.extractXmlTagValue(xmlString, "payment_cur_code");
			// For FT, the applicant currency is used when applicant_act_amt is not blank,
			// otherwise the payment currency.
			currency = StringUtils.isNotBlank(applAmt) ? applCurCode : paymtCurCode;
			// TRINT is tested against the XML's sub_product_code, not the request parameter, and
			// then uses ft_cur_code.
			currency = "TRINT".equals(Utils.extractXmlTagValue(xmlString, "sub_product_code")) ?
					Utils.extractXmlTagValue(xmlString, "ft_cur_code") : currency;
		}
		return currency;
	}

	private String getSize(RunData data, String productCode, String subproductcode, CashProductBean cashbean) {
	
	// The size is formatted for the same currency getCurrency would choose. For FX, input_fx_amt
	// wins over input_counter_amt.
	String xmlString = data.getParameters().getString("transactiondata");
	String crtAmt = Utils.extractXmlTagValue(xmlString, "input_counter_amt");
	String inputAmt= Utils.extractXmlTagValue(xmlString, "input_fx_amt");
	GTPUser user = (GTPUser) data.getUser();
	String language = user.getLanguage();
	
	if (productCode.equals("FX"))
	   { 
		String currency = StringUtils.isNotEmpty(inputAmt) ? cashbean.getCurrency() : 
		    ((Quote) cashbean).getCounterCurrency();
		try {
		// A missing or unparsable amount is logged, and null is returned.
		return	ConvertTools.bigDecimalToAmountString(new BigDecimal(StringUtils.isNotEmpty(inputAmt) ? inputAmt : crtAmt),currency,language);
		} catch (Exception e) {
			LOG.error(String.format("Exception while converting BigDecimal to String %s", e));
		}
		return null;
	   }
	else if(productCode.equals("FT"))    
	    return getSizeForFT(subproductcode,xmlString,language);
	
	return null;
	}

	/**
	 * <p>
	 * Get size for products FT
	 * </p>
	 * @param subproductcode
	 * @param xmlString
	 * @return String
	 */
	private String getSizeForFT(String subproductcode, String xmlString, String language) {
		// TRINT uses ft_amt and ft_cur_code. Other FT sub-products use the applicant amount and
		// currency when that amount is not blank, else the payment pair. A conversion failure is
		// logged and gives null.
		String ftAmt = null;
		String ftCurCode = null;
		String result = null;
		if ("TRINT".equals(subproductcode)) {
			ftAmt = Utils.extractXmlTagValue(xmlString, "ft_amt");
			ftCurCode = Utils.extractXmlTagValue(xmlString, "ft_cur_code");
		} else {
			String applAmt = Utils.extractXmlTagValue(xmlString, "applicant_act_amt");
			String applCurCode = Utils.extractXmlTagValue(xmlString, "applicant_cur_code");
			String paymtCurCode = Utils.extractXmlTagValue(xmlString, "payment_cur_code");
			String paymtAmt = Utils.extractXmlTagValue(xmlString, "payment_amt");
			ftAmt = StringUtils.isNotBlank(applAmt) ? applAmt : paymtAmt;
			ftCurCode = StringUtils.isNotBlank(applAmt) ? applCurCode : paymtCurCode;
		}
		try {
			result=ConvertTools.bigDecimalToAmountString(new BigDecimal(ftAmt),ftCurCode,language);
		} catch (Exception e) {
			LOG.error(String.format("Exception while converting BigDecimal to String %s", e));
		}
		return result;
	}

	/**
	 * <p>
	 * Get Counter Currency for FX and FT product 
	 * </p>
	 * @param cashbean
	 * @param productCode
	 * @return String
	 */
	private static String getCounterCurCode(CashProductBean cashbean, String productCode) {
		// The bean's runtime type must match the product: Quote for FX, FTDataBean for FT. Any
		// other product gives null.
		if ("FX".equals(productCode)) {
			return (((Quote) cashbean).getCounterCurrency());
		} else if ("FT".equals(productCode)) {
			return (((FTDataBean) cashbean).getTransferCurrency());
		}
		return null;
	}

	/**
	 * <p>
	 * Build Symbol Request
	 * </p>
	 * @param data
	 * @return
	 */
	public JSONObject buildRequestForSecurityList(RunData data) {
		
		// Only FX sub-product SPOT, or FT with execution tenor SPOT, asks for Spot symbols. TOM
		// and CASH ask for Forward here, although buildRFQRequest treats them as spot.
		String productCode = data.getParameters().get("productcode");
		String subproductcode = data.getParameters().get("subproductcode");
		String applicantReference = data.getParameters().get("applicant_reference");
		String ftExecutiontenor = productCode.equals("FT") ? data.getParameters().get("execution_tenor") : null;
		JSONObject reqIdObj = new JSONObject();
		
		// If decryption fails it is logged, and the request is built without corporate-id.
		try {
			reqIdObj.put("corporate-id",Crypto.decrypt(applicantReference));
		} catch (GTPException | JSONException e) {
			LOG.error("Error occured while decrypting customer reference",e);
		}
		
		if ((productCode.equals("FX") && subproductcode.equals("SPOT")) || (productCode.equals("FT")&& ftExecutiontenor!=null && ftExecutiontenor.equals("SPOT"))) {
			reqIdObj.put("symbol-type",SPOT_REQUEST);

		} else {
			reqIdObj.put("symbol-type", FORWARD_REQUEST);
		}

		return reqIdObj;
	}

	/**
	 * <p>
	 * Add Extendedvproperties to the JSON object for FX and FT product
	 * </p>
	 * @param cashbean
	 * @param isFlipped
	 * @param extendArray
	 * @param data
	 * @throws Exception
	 */
	
	private void addExtendedProps(boolean isFlipped, CashProductBean cashbean, JSONArray extendArray, RunData data, String xmlString)
			throws Exception {
		// Appends seven entries in a fixed order: PS, ccy1, ccy2, currencyDirection, flipInd, ccy
		// and ccyAmt. With a bean (the order path) the values come from the bean and XML; with
		// null (the RFQ path) they come from service lookups.
		GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		String productCode = data.getParameters().getString("productcode");
		String subproductcode = data.getParameters().getString("subproductcode");
		String counterCode =null;
		TreasurySFXService treasurySFXService = (TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService");
		
		String contractType = TreasurySFXUtils.getContractTypeBasedOnProductCode(data, productCode);
		
		// PS ignores flipping. Contract "02" gives Bid and so SELL, and "01" gives BUY.
		String purSale = getSide(contractType, false).equals("Bid") ? SALE : PURCHASE;
		String curCode=null;
		String currency =null;
		String currencyDirection=null;
		String size=null;
		if (cashbean != null) {
			curCode = cashbean.getCurrency();
			size = getSize(data, productCode, subproductcode, cashbean);
			counterCode = getCounterCurCode(cashbean, productCode);
			currency = getCurrency(cashbean, productCode, xmlString);
		    // "M" is used only when the pair is not flipped and size is a real amount (not null
		    // and not "NaN"). A flipped pair always gets "D".
		    currencyDirection = (!isFlipped && (size != null && !size.equals("NaN"))) ? "M" : "D";
		    
		}
		else {
			String orderQuantity = treasurySFXService.getOrderQuantityBasedOnProductCode(data, productCode);
			curCode = treasurySFXService.getCurCodeBasedOnProductCode(data, productCode);
		    currency = treasurySFXService.getCurrencyBasedOnProductCode(data, productCode, subproductcode);
			// On the RFQ path, orderQuantity must parse. A NumberFormatException propagates to the
			// caller's handler.
			size = ConvertTools.bigDecimalToAmountString(new BigDecimal(orderQuantity),currency,language);
			counterCode = treasurySFXService.getCounterCodeBasedOnProductCode(data, productCode, subproductcode);
			currencyDirection = (!isFlipped && !size.equals("NaN")) ? "M" : "D";	
			 
		}
		extendArray.put(treasurySFXService.prepareExtendedProperties("PS",purSale));
		extendArray.put(treasurySFXService.prepareExtendedProperties("ccy1",curCode ));
		extendArray.put(treasurySFXService.prepareExtendedProperties("ccy2",counterCode));
		extendArray.put(treasurySFXService.prepareExtendedProperties("currencyDirection",currencyDirection));
		extendArray.put(treasurySFXService.prepareExtendedProperties("flipInd",Boolean.toString(isFlipped)));
		extendArray.put(treasurySFXService.prepareExtendedProperties("ccy",currency));
		extendArray.put(treasurySFXService.prepareExtendedProperties("ccyAmt",size));
		
	}

	/**
	 * 	
	 * @param data
	 * @param extendArray
	 * @param language
	 * @param quotJson
	 * @param xmlString
	 */
	private void preparePlaceOrder(RunData data, JSONArray extendArray, String language, JSONObject quotJson, String xmlString) {
		
		String productCode = data.getParameters().getString("productcode");
		String subproductcode = data.getParameters().getString("subproductcode");
		// Tag names depend on the product: FX reads the input_value_* tags and every other product
		// reads the request_value_* tags.
		String valuePeriodStr = "FX".equals(productCode) ? "input_value_period" : "request_value_period";
		String valueCodeStr = "FX".equals(productCode) ? "input_value_code" : "request_value_code";
		String valuePeriod = Utils.extractXmlTagValue(xmlString, valuePeriodStr);
		String valueCode = Utils.extractXmlTagValue(xmlString, valueCodeStr);
		TreasurySFXService treasurySFXService = (TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService");
		
		// The order counts as spot when either the sub-product or the value code is SPOT. The
		// order path has no current-date case, so a CASH value sends the tenor "TOD".
		if ("SPOT".equals(subproductcode) || "SPOT".equals(valueCode)) {
			String accountNo = Utils.extractXmlTagValue(xmlString, "cust_payment_account_act_no");
			String settlementMeans = treasurySFXService.getSettlementField(data,accountNo);
			// The period wins when not blank. For example, a blank period and value code "SPOT"
			// give "SP".
			String value = StringUtils.isNotBlank(valuePeriod) ? valuePeriod : valueCode;
			// Unlike the RFQ path, both settlement entries are added only when the account and the
			// settlement means are both non-empty.
			if (StringUtils.isNotEmpty(accountNo) && StringUtils.isNotEmpty(settlementMeans)) {
				extendArray.put(treasurySFXService.prepareExtendedProperties("sacct", accountNo));
				extendArray.put(treasurySFXService.prepareExtendedProperties("smeans", settlementMeans));
			}
			quotJson.put("specialTenorValue",getSFXTenorValue(value));
			
		} else {
			updateDateOrTenor(data, extendArray, language, quotJson, xmlString);
		}
	}
	
	

	/**
	 * <p>
	 * prepares "settlementDate", "specialTenorValue" for JSON object in case of
	 * non-spot and also option date details for WFWD deals
	 * </p>
	 * 
	 * @param data
	 * @param extendArray
	 * @param language
	 * @param quotJson
	 * @param xmlString
	 */
	private void updateDateOrTenor(RunData data, JSONArray extendArray, String language, JSONObject quotJson,
			String xmlString) {

		// Works like buildRequestForNonSpot but reads transaction XML tags instead of request
		// parameters. The option period and number tags use the input_ prefix for every product.
		String productCode = data.getParameters().getString("productcode");
		String subproductcode = data.getParameters().getString("subproductcode");
		String optionPeriod = Utils.extractXmlTagValue(xmlString, "input_option_code");
		String optionNumber = Utils.extractXmlTagValue(xmlString, "input_option_number");
		String valueNumberStr = "FX".equals(productCode) ? "input_value_number" : "request_value_number";
		String valueNumber = Utils.extractXmlTagValue(xmlString, valueNumberStr);
		String valueCodeStr = "FX".equals(productCode) ? "input_value_code" : "request_value_code";
		String valueCode = Utils.extractXmlTagValue(xmlString, valueCodeStr);
		String valueDateStr = "FX".equals(productCode) ? "input_value_date" : "request_value_date";
		String valueDate = Utils.extractXmlTagValue(xmlString, valueDateStr);

		TreasurySFXService treasurySFXService = (TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService");

		// "dt" means an explicit value date in the W3C pattern. Otherwise number plus code is
		// sent, so "6" with "m" gives "6M".
		if ("dt".equals(valueCode)) {
			SimpleDateFormat sdfFormat = new SimpleDateFormat(W3C_ISO_DATE_TIME_FRACTION_FORMAT);
			Timestamp timeStamp = ConvertTools.stringDateTimeToTimestamp(valueDate);
			String convertedDate = sdfFormat.format(timeStamp);
			quotJson.put("settlementDate", convertedDate);

		} else {
			quotJson.put("specialTenorValue", new StringBuilder(String.valueOf(valueNumber)).append(getSFXTenorValue(valueCode)).toString());
		}

		if (subproductcode.equals("WFWD")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					(Localization.getGTPString(language, "DATE_FORMAT")).trim());
			// The option_date tag is parsed with the localized DATE_FORMAT only for the yyyy/MM/dd
			// property. For WFWD, input_option_code must not be null, because equals is called on
			// it.
			Date date = dateFormat.parse(Utils.extractXmlTagValue(xmlString, OPTIONDATE), new ParsePosition(0));
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			if (optionPeriod.equals("dt")) {
				SimpleDateFormat sdfFormat = new SimpleDateFormat(W3C_ISO_DATE_TIME_FRACTION_FORMAT);
				Timestamp timeStamp = ConvertTools.stringDateTimeToTimestamp(Utils.extractXmlTagValue(xmlString, OPTIONDATE));
				String convertedDate = sdfFormat.format(timeStamp);
				quotJson.put("optionDate", convertedDate);
				extendArray.put(treasurySFXService.prepareExtendedProperties("optionDate", format.format(date)));
			} else {
				// For example, number "1" with code "m" sends "1M" at top level and "1m" in the
				// optionDate property.
				quotJson.put("specialTenorOptionValue",new StringBuilder(String.valueOf(optionNumber)).append(getSFXTenorValue(optionPeriod)).toString());
				extendArray.put(treasurySFXService.prepareExtendedProperties("optionDate",new StringBuilder(String.valueOf(optionNumber)).append(optionPeriod).toString()));
			}
		}

	}
	
}
