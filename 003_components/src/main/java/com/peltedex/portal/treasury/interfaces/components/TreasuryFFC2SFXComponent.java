/*
 * Requests foreign-exchange quotes from the SeamlessFX service through FFC, or rejects a quote,
 * for one portal request. handle reads the operation. A request checks the currency pair against a
 * cached security list, trying the flipped form when needed, then subscribes and polls for a
 * quote. The bid or offer side of that quote is mapped into a Quote for FX or an FTDataBean for
 * other products. Each outcome bean is published in the environment under "response". The
 * per-thread ISFLIPPED flag is set by the pair check and read by every later mapping step, so that
 * check must come first.
 */
package com.peltedex.portal.treasury.interfaces.components;

import com.peltedex.portal.treasury.seamlessfx.exceptions.SeamlessFXBusinessException;
import com.peltedex.portal.treasury.services.seamlessfx.FFCServiceRequestor;
import com.peltedex.portal.treasury.services.seamlessfx.FxTokenService;
import com.peltedex.portal.treasury.utils.JSONBuilderSFX;
import com.peltedex.portal.treasury.utils.TreasurySFXService;
import com.peltedex.portal.treasury.utils.TreasurySFXUtils;
import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.common.resources.DefaultResourceProvider;
import com.misys.portal.common.services.Audit;
import com.misys.portal.common.tools.ConvertTools;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.core.util.JetspeedResources;
import com.misys.portal.interfaces.core.InterfaceException;
import com.misys.portal.interfaces.core.event.AbstractObjectProducer;
import com.misys.portal.interfaces.core.event.ObjectConsumer;
import com.misys.portal.security.GTPUser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.turbine.services.TurbineServices;
import org.apache.turbine.util.RunData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * This component mainly handles the RFQ requests and also rejecting the quotes from the FFC seamless FX
 *
 */

public class TreasuryFFC2SFXComponent extends AbstractObjectProducer implements ObjectConsumer {

	private static final Logger LOG = LoggerFactory.getLogger(TreasuryFFC2SFXComponent.class);

	/**
	 * Symbols SeamlessFX lists for spot-category tenors (SPOT, CASH, TOM), each stored as the two
	 * currency codes joined with no separator, such as "EURUSD". The list is shared by all threads
	 * and guarded by the class lock in getValidCurrencyPairs and isValidEntryToSubscribe.
	 */
	private static ArrayList<String> SPOT_SECURITY_LIST = new ArrayList<>();

	/**
	 * Symbols for every other tenor, including a null tenor. The list is filled the first time a
	 * non-spot request finds it empty and is shared under the same class lock as the spot list.
	 */
	private static ArrayList<String> FORWARD_SECURITY_LIST = new ArrayList<>();
	
	/**
	 * Environment key under which each outcome bean is published for the caller: a filled quote or
	 * transfer bean, or a bean that carries only a status.
	 */
	private static final String RESPONSE = "response";

	/**
	 * Set on every request by getValidCurrencyPairs. It is false when the pair is listed as
	 * currency+counter and true otherwise. It is kept per thread, so each request sees its own
	 * value, and in the user's temporary storage for the accept that follows.
	 * updateFXQuote, the bid/offer fillers and updateFTDataBean read it later in the same request,
	 * so they must run after the pair check.
	 */
	public static final ThreadLocal<Boolean> ISFLIPPED = ThreadLocal.withInitial(() -> false);

	/**
	 * The payment fillers read this flag to decide whether clearing codes, second address lines
	 * and the ordering customer's city/state parameter are copied. It is a mutable static, so a
	 * change affects every later request.
	 */
	public static boolean swift_flag = DefaultResourceProvider.OPICS_SWIFT_ENABLED;

	/**
	 * Key of the optional error text in an SFX error reply; a missing key gives a null message.
	 */
	private static final String ERROR_MESSAGE = "errorMessage";

	/**
	 * Key of the error code in an SFX error reply. Its value is passed to Integer.parseInt, so a
	 * non-numeric code raises NumberFormatException instead of a business exception.
	 */
	private static final String ERROR_CODE = "errorCode";

	/**
	 * Expects a list whose second element is the RunData, and reads the product codes and
	 * operation from its parameters. Only "REQUEST" and "REJECT" do any work. Any other operation,
	 * null included, returns without publishing a response or writing an audit.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void handle(Object object) throws InterfaceException {

		List<Object> interfaceParams = (ArrayList<Object>) object;
		RunData data = (RunData) interfaceParams.get(1);
		String productCode = data.getParameters().getString("productcode");
		String subProductCode = data.getParameters().getString("subproductcode");
		String operation = data.getParameters().get("operation");
		TreasurySFXService treasurySFXService = (TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService");

		JSONBuilderSFX buildJson = new JSONBuilderSFX();
		// The counter and base currency codes come from the treasury service according to the
		// product code; joined, they form the pair key that is checked against the security list.
		String counterCode = treasurySFXService.getCounterCodeBasedOnProductCode(data, productCode, subProductCode);
		String curCode = treasurySFXService.getCurCodeBasedOnProductCode(data, productCode);
		JSONObject responseJSON = new JSONObject();
		CashProductBean updatedQuote = new CashProductBean(); 

		if ("REQUEST".equals(operation)) {

			requestQuote(data, productCode, buildJson, counterCode, curCode, responseJSON, updatedQuote);

		} else if ("REJECT".equals(operation)) {

			// rejectQuote catches its own failures, so this path audits "Y" whether or not SFX
			// accepted the deletion.
			rejectQuote(data);

			
			Audit.audit(data, "Y");

			Audit.saveContext(data);
			

		}

	}

	/**
	 * Runs the pair check and subscription, turns the subscription's requestId into a quote query,
	 * and publishes the bean that comes back. If no form of the pair is listed,
	 * getValidCurrencyPairs returns the empty object it was given, so nothing is published or
	 * audited and only the context is saved. A business error publishes the bean with status 20
	 * and the localized SFX errors. Other GTPExceptions publish nothing here unless
	 * requestSFXQuote already did so with status 41.
	 */
	@SuppressWarnings("unchecked")
	private void requestQuote(RunData data, String productCode, JSONBuilderSFX buildJson, String counterCode,
			String curCode, JSONObject responseJSON, CashProductBean updatedQuote) {
		GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		JSONObject header = new JSONObject();
		try {

			LOG.info("Checking whether ratepair exists in the securityList");
			// The result replaces the parameter. It holds requestId only when a subscription was
			// sent and SFX answered without an error.
			responseJSON = getValidCurrencyPairs(data, counterCode, curCode, buildJson, responseJSON);

			if (!responseJSON.isEmpty() && responseJSON.has("requestId")) {
				String subscriptionId = responseJSON.get("requestId").toString();
				JSONObject subIdJson = buildJson.buildSubscriptionRequest(subscriptionId);
				if (LOG.isDebugEnabled()) {
					LOG.debug(String.format("Received subscribtion ID from SFX :%s", subscriptionId));

				}

				header = TreasurySFXUtils.prepareHeader(23,
						"application/json");
				String query = FFCServiceRequestor.buildRequestAsJSONString(
						JetspeedResources.getString("sfx.get.quote.api"), subIdJson,
						"POST", header);
				if (LOG.isDebugEnabled()) {
					LOG.debug(String.format("RFQ Request from subcription ID: %s", query));
				}

				// requestSFXQuote builds a new Quote or FTDataBean, so the bean published here
				// replaces the empty one created in handle.
				updatedQuote = requestSFXQuote(data, productCode, updatedQuote, query);

				getEnvironment().setEntry(RESPONSE, updatedQuote);

				Audit.audit(data, "Y");

			}

		} catch (SeamlessFXBusinessException e) {
			// updatedQuote is still the bean from handle here, because the assignment from
			// requestSFXQuote never completed; status 20 marks the SFX business error.
			updatedQuote.setOpicsError(e.getLocalizedErrors(language));
			updatedQuote.setStatus(20);
			getEnvironment().setEntry(RESPONSE, updatedQuote);

			LOG.error("Error message from SeamlessFX while processing the response for RFQ  request :" + e.getMessage());

			Audit.audit(data, "E");

		} catch (GTPException e) {

			LOG.error("Error occured while processing the response for RFQ  request", e);


			Audit.audit(data, "E");

		}

		catch (InterruptedException e) {

			
			Audit.audit(data, "E");

			LOG.error("Interruption while processing RFQ", e);

			// Thread.sleep cleared the interrupt flag while polling; setting it again lets code
			// further up the stack still see the interrupt.
			Thread.currentThread().interrupt();

		}

		finally {

			// Runs on every path, including the path where no pair matched and nothing was
			// audited.
			Audit.saveContext(data);

		}

	}

	/**
	 * Sends the quote query. While neither side of the quote is present, it re-sends the query
	 * after a 100 ms pause, up to SFX_RETRY_QUOTE_REQUEST_COUNT more times. With a count of 3,
	 * that is at most four calls and about 300 ms of waiting. An error on the first reply or the
	 * final reply throws SeamlessFXBusinessException. No quote after the retries publishes status
	 * 41 and throws GTPException.
	 */
	@SuppressWarnings("unchecked")
	private CashProductBean requestSFXQuote(RunData data, String productCode, CashProductBean updatedQuote,
			String query) throws GTPException, InterruptedException {
		String response = FFCServiceRequestor.sendRequestToFFC(query);
		JSONObject responseJSON = new JSONObject(response);
		int count = 0;

		// An error in the first reply stops before any retry is attempted.
		if (TreasurySFXUtils.isErrorResponse(responseJSON)) {

			String errmsg = responseJSON.has(ERROR_MESSAGE) ? responseJSON.get(ERROR_MESSAGE).toString() : null;
			int errcode = Integer.parseInt(responseJSON.get(ERROR_CODE).toString());
			throw new SeamlessFXBusinessException(errcode, errmsg);

		}

		// The loop tests only whether quotes are missing, not whether the reply is an error. An
		// error reply that carries no quotes keeps the loop going until the count runs out or a
		// quote arrives; the check after the loop then reports it.
		while (count < DefaultResourceProvider.SFX_RETRY_QUOTE_REQUEST_COUNT && responseJSON.isNull("offerQuote")
				&& responseJSON.isNull("bidQuote")) {
			LOG.info("Resending request to get quote");
			Thread.sleep(100);
			response = FFCServiceRequestor.sendRequestToFFC(query);
			responseJSON = new JSONObject(response);
			count++;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("response from getQuote Requestor %s", responseJSON));
		}
		if (TreasurySFXUtils.isErrorResponse(responseJSON)) {

			String errmsg = responseJSON.has(ERROR_MESSAGE) ? responseJSON.get(ERROR_MESSAGE).toString() : null;
			int errcode = Integer.parseInt(responseJSON.get(ERROR_CODE).toString());
			// The status is set on the caller's bean before throwing, so requestQuote publishes
			// that same bean with status 20.
			updatedQuote.setStatus(20);

			throw new SeamlessFXBusinessException(errcode, errmsg);

		}
		// Both sides are still missing after every retry. The bean is published before the throw
		// because the GTPException handler in requestQuote publishes nothing.
		if (responseJSON.isNull("offerQuote") && responseJSON.isNull("bidQuote")) {

			updatedQuote.setStatus(41);
			getEnvironment().setEntry(RESPONSE, updatedQuote);
			throw new GTPException("Quote not received from SFX: " + updatedQuote.getStatus());

		}
		CashProductBean quote;

		// Only "FX" maps to a Quote; FT and any other product code are mapped as a fund transfer.
		if ("FX".equals(productCode)) {
			quote = updateValuesFX(responseJSON, data);
		} else {
			quote = updateValuesFT(responseJSON, data);
		}
		return quote;
	}

	
	/*
	 * Loads the security list for the tenor category if not yet cached, checks
	 * whether the currency pair (or its flipped form) is listed and, if so,
	 * subscribes for quotes.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getValidCurrencyPairs(RunData data, String counterCode, String curCode, JSONBuilderSFX buildJson,
			JSONObject responseJSON) throws GTPException {

		// productcode must be present, since equals is called on it. "FX" takes its tenor from
		// subproductcode and "FT" from execution_tenor. Any other product code gives a null tenor
		// and so uses the forward list.
		String productCode = data.getParameters().get("productcode");
		String subproductcode = data.getParameters().get("subproductcode");

		String ftExecutiontenor = productCode.equals("FT") ? data.getParameters().get("execution_tenor") : null;

		String tenor = productCode.equals("FX") ? subproductcode : ftExecutiontenor;

		// Matching ignores case, so "spot" or "Tom" also count as spot category.
		boolean isSpotCategoryTenor = tenor != null && (tenor.equalsIgnoreCase("SPOT") || tenor.equalsIgnoreCase("CASH")
				|| tenor.equalsIgnoreCase("TOM"));

		// The reset comes first because a pooled thread keeps its ThreadLocal value between
		// requests; without it, one request's flip would carry over into the next.
		ISFLIPPED.set(false);

		// Each list is fetched only while it is empty and is then kept for the life of the class;
		// nothing here refreshes it. The forward list is fetched for forward tenors only.
		synchronized (TreasuryFFC2SFXComponent.class) {
		// The spot branch is tested first, so a spot request never reaches the forward branch. If
		// getSecurityList throws, nothing has been added yet, so the list stays empty and the next
		// request fetches it again.
		if (SPOT_SECURITY_LIST.isEmpty() && isSpotCategoryTenor) {
			JSONObject securityjson = getSecurityList(data, buildJson);
			JSONArray jsonArray = securityjson.getJSONArray("symbols");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject objectInArray = jsonArray.getJSONObject(i);
				SPOT_SECURITY_LIST.add(objectInArray.getString("symbol"));
			}

		} else if (!isSpotCategoryTenor && FORWARD_SECURITY_LIST.isEmpty()) {
			JSONObject securityjson = getSecurityList(data, buildJson);
			JSONArray jsonArray = securityjson.getJSONArray("symbols");
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject objectInArray = jsonArray.getJSONObject(i);
				FORWARD_SECURITY_LIST.add(objectInArray.getString("symbol"));
			}
		}
		}

		// Example: curCode "EUR" and counterCode "USD" check "EURUSD" first; if it is absent,
		// "USDEUR" is checked and the flag is set. The flag becomes true whenever the first form
		// is missing, even when the second form is missing too; in that case no subscription is
		// sent.
		boolean subscribeRequest = isValidEntryToSubscribe(isSpotCategoryTenor, curCode, counterCode);

		if (!subscribeRequest) {
			subscribeRequest = isValidEntryToSubscribe(isSpotCategoryTenor, counterCode, curCode);
			ISFLIPPED.set(true);
		}
		// Also stored on the user, so a later request from the same user can read the orientation
		// chosen here.
		data.getUser().setTemp("ISFLIPPED", ISFLIPPED.get());

		if (subscribeRequest) {
			// subscribeForQuotes reads ISFLIPPED, so it must run only after the flag has its final
			// value.
			responseJSON = subscribeForQuotes(data, buildJson);
		}

		return responseJSON;
	}

	/**
	 * Being static synchronized, this method takes the same class lock as the fill block in
	 * getValidCurrencyPairs, so a lookup never sees a list while it is being filled. The key is
	 * ccy1 followed by ccy2 with no separator.
	 */
	private static synchronized boolean isValidEntryToSubscribe(boolean isSpotCategoryTenor, String ccy1, String ccy2) {
		if (isSpotCategoryTenor) {
			return SPOT_SECURITY_LIST.contains(ccy1 + ccy2);

		} else {
			return FORWARD_SECURITY_LIST.contains(ccy1 + ccy2);
		}

	}

	/*
	 * Builds an FX quote bean from the SFX quote response.
	 */
	
	public Quote updateValuesFX(JSONObject response, RunData data) {

		Quote quote = new Quote();

		
		String optionPeriod = data.getParameters().getString("option_period");
		String optionDays = data.getParameters().getString("option_days");
		String optionDate = data.getParameters().getString("option_date");

		GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		// Status 5 is set before the fields are filled, and requestQuote publishes the quote with
		// this status.
		quote.setStatus(5);
		updateFXQuote(response, data, quote, optionPeriod, optionDays, optionDate, language);

		return quote;

	}

	private void updateFXQuote(JSONObject response, RunData data, Quote quote, String optionPeriod, String optionDays,
			String optionDate, String language) {

		String productCode = data.getParameters().getString("productcode");
		String subProductCode = data.getParameters().getString("subproductcode");
		TreasurySFXService treasurySFXService = (TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService");
		String counterCode = treasurySFXService.getCounterCodeBasedOnProductCode(data, productCode,
				subProductCode);
		String curCode = treasurySFXService.getCurCodeBasedOnProductCode(data, productCode);
		String contractType = TreasurySFXUtils.getContractTypeBasedOnProductCode(data, productCode);
		String fxAmt = data.getParameters().getString("fx_amt");

		// For WFWD, an option_period of "dt" means an explicit option date, parsed in the user's
		// language format. Any other period computes the date from the period and option_days and
		// keeps both values. option_period must be present for WFWD, since equals is called on it.
		if(subProductCode.equals("WFWD") && optionPeriod.equals("dt")){
			quote.setOptionValueDateTermCode(optionPeriod);
			quote.setOptionValueDate(ConvertTools.stringDateToTimestamp(optionDate, language));
		}
		else if(subProductCode.equals("WFWD") && !optionPeriod.equals("dt")){
			quote.setOptionValueDate(TreasurySFXUtils.calculateDate(optionPeriod, data.getParameters().getString("option_days")));
			quote.setOptionValueDateTermCode(optionPeriod);
			quote.setOptionValueDateTermNumber(optionDays);
		}
		// Flipping swaps the side: unflipped "01" uses the offer and "02" the bid, while flipped
		// "01" uses the bid and "02" the offer. Any other contract type leaves rate, amounts and
		// ids unset.
		if ((contractType.equals("01") && !ISFLIPPED.get()) || (ISFLIPPED.get() && contractType.equals("02"))) {
			updateOfferQuoteFX(response, quote, language, counterCode, curCode, fxAmt);
		} else if ((contractType.equals("02") && !ISFLIPPED.get()) || (ISFLIPPED.get() && contractType.equals("01"))) {
			updateBidQuoteFX(response, quote, language, counterCode, curCode, fxAmt);
		}

	}

	/*
	 * Fills the quote from the bid side of the SFX response.
	 */
	private void updateBidQuoteFX(JSONObject response, Quote quote, String language, String counterCode, String curCode,
			String fxAmt) {
		JSONObject responseQuote = response.getJSONObject("bidQuote");
		// Validity is the whole number of seconds until validTill, cut to an int; it is 0 when the
		// timestamp cannot be read and negative when the quote has already expired.
		quote.setValidity((int) getQuoteValidity(responseQuote));
		quote.setRecId(responseQuote.get("subscribeRequestId").toString());
		quote.setTradeId(responseQuote.get("quoteId").toString());
		quote.setRate((responseQuote.getBigDecimal("bidPx")));
		// An fx_amt of "NaN" means the amount was entered on the counter side, so the quoted size
		// becomes the counter amount. fx_amt must be present, since equals is called on it.
		if (!fxAmt.equals("NaN")) {
			quote.setAmount(responseQuote.getBigDecimal("bidSize"));
		} else {
			quote.setCounterAmount(responseQuote.getBigDecimal("bidSize"));
		}

		BigDecimal calculatedAmt;
		// The quoted size goes to the entered side and the other side is derived from it. It is
		// multiplied by the rate when the pair is unflipped and fx_amt is given, or flipped and
		// fx_amt is "NaN"; otherwise it is divided. For example, rate 1.25 and size 1000 give
		// 1250 or 800.
		if ((!ISFLIPPED.get() && !fxAmt.equals("NaN")) || (ISFLIPPED.get() && fxAmt.equals("NaN"))) {
			calculatedAmt = responseQuote.getBigDecimal("bidPx").multiply(responseQuote.getBigDecimal("bidSize"));
		} else {
			// DECIMAL64 keeps 16 significant digits with half-even rounding, so a non-terminating
			// quotient such as 1000 / 3 does not throw ArithmeticException.
			calculatedAmt = responseQuote.getBigDecimal("bidSize").divide(responseQuote.getBigDecimal("bidPx"), MathContext.DECIMAL64);
		}

		if (!fxAmt.equals("NaN")) {
			// The derived amount is turned into a plain, non-exponent string and parsed back with
			// the user's language before it is stored.
			quote.setCounterAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
		} else {
			quote.setAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
		}

		quote.setCounterCurrency(counterCode);
		quote.setCurrency(curCode);
		quote.setLanguage(language);

		// The quote's settlementDate becomes the value date, parsed in the user's language format.
		quote.setValueDate(
				ConvertTools.stringDateToTimestamp(responseQuote.getString("settlementDate"), language));

	}

	/*
	 * Fills the quote from the offer side of the SFX response.
	 */
	private void updateOfferQuoteFX(JSONObject response, Quote quote, String language, String counterCode,
			String curCode, String fxAmt) {
		// Mirrors the bid side using offerPx and offerSize, with the same multiply-or-divide rule.
		JSONObject responseQuote = response.getJSONObject("offerQuote");
		quote.setValidity((int) getQuoteValidity(responseQuote));
		quote.setRecId(responseQuote.get("subscribeRequestId").toString());
		quote.setTradeId(responseQuote.get("quoteId").toString());
		quote.setRate(responseQuote.getBigDecimal("offerPx"));
		

		if (!fxAmt.equals("NaN")) {
			quote.setAmount(responseQuote.getBigDecimal("offerSize"));
		} else {
			quote.setCounterAmount(responseQuote.getBigDecimal("offerSize"));
		}

		BigDecimal calculatedAmt;
		// Example: unflipped with fx_amt given, offerPx 1.25 and offerSize 1000 give an amount of
		// 1000 and a counter amount of 1250. Flipped with fx_amt "NaN", the counter amount is 1000
		// and the amount is 1250.
		if ((!ISFLIPPED.get() && !fxAmt.equals("NaN")) || (ISFLIPPED.get() && fxAmt.equals("NaN"))) {
			calculatedAmt = responseQuote.getBigDecimal("offerPx").multiply(responseQuote.getBigDecimal("offerSize"));
		} else {
			calculatedAmt = responseQuote.getBigDecimal("offerSize").divide(responseQuote.getBigDecimal("offerPx"), MathContext.DECIMAL64);
		}

		if (!fxAmt.equals("NaN")) {
			quote.setCounterAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
		} else {
			quote.setAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
		}

		quote.setCounterCurrency(counterCode);
		quote.setCurrency(curCode);
		quote.setLanguage(language);

		quote.setValueDate(
				ConvertTools.stringDateToTimestamp(responseQuote.getString("settlementDate"), language));
	}

	/*
	 * Builds a fund transfer bean from the request parameters and the SFX quote response.
	 */
	public FTDataBean updateValuesFT(JSONObject response, RunData data) {

		FTDataBean ftDataBean = new FTDataBean();
		// Status 5 is set first, as on the FX path; updateFTDataBean then adds the quote fields on
		// top of the request fields.
		ftDataBean.setStatus(5);
		String productCode = data.getParameters().getString("productcode");
		String subproductcode = data.getParameters().getString("subproductcode");
		

		TreasurySFXService treasurySFXService = (TreasurySFXService) TurbineServices.getInstance()
				.getService("TreasurySFXService");
		String counterCode = treasurySFXService.getCounterCodeBasedOnProductCode(data, productCode, subproductcode);
		String curCode = treasurySFXService.getCurCodeBasedOnProductCode(data, productCode);
		String currency = treasurySFXService.getCurrencyBasedOnProductCode(data, productCode, subproductcode);
		String orderQuantity = treasurySFXService.getOrderQuantityBasedOnProductCode(data, productCode);

		/* getLanguage and add it to FTdatabean */
		GTPUser user = (GTPUser) data.getUser();
		String language = user.getLanguage();
		ftDataBean.setLanguage(language);
		ftDataBean.setApplicantReference(treasurySFXService.getFormattedCustomerReference(data));
		ftDataBean.setMode(data.getParameters().getString("mode"));
		ftDataBean.setRefId(data.getParameters().getString("ref_id"));

		ftDataBean.setFundTransferType(data.getParameters().getString("ft_type"));
		ftDataBean.setDebitAccountNumber(data.getParameters().getString("ordering_account"));
		ftDataBean.setInstructionIndicator(data.getParameters().getString("receipt_instructions_id"));
		ftDataBean.setCurrency(curCode);
		ftDataBean.setTransferCurrency(counterCode);
		ftDataBean.setBeneficiaryName(data.getParameters().getString("beneficiary_name"));
		// updateFTDataBean later replaces this execution date with the quote's settlementDate.
		ftDataBean.setExecutionDate(
				ConvertTools.stringDateToTimestamp(data.getParameters().getString("execution_date"), ftDataBean.getLanguage()));
		ftDataBean.setDebitAccountNumber(TreasurySFXUtils.getDebitAccBasedOnProductCode(data, productCode));
		// Without braces, the check guards only the next statement: the execution tenor is stored
		// only when execution_date is empty or missing.
		if(StringUtils.isEmpty(data.getParameters().getString("execution_date")))
		ftDataBean.setExecutionTenor(data.getParameters().getString("execution_tenor"));
		ftDataBean.setRemarks(data.getParameters().getString("remarks"));
		ftDataBean.setFeeAccount(data.getParameters().getString("fee_account"));
		
		// ft_type must be present, since equals is called on it. Types "01" and "05" take the
		// entered transfer amount only in DRAFT mode, but always take the transfer account.
		if (data.getParameters().getString("ft_type").equals("01") || data.getParameters().getString("ft_type").equals("05")) {
			if ("DRAFT".equals(data.getParameters().getString("mode")))
				ftDataBean.setTransferAmount(
						ConvertTools.stringAmountToBigDecimal(data.getParameters().getString("ft_amount"), ftDataBean.getLanguage()));
			
			ftDataBean.setTransferAccountNumber(data.getParameters().getString("transfer_account"));
		}

		if (data.getParameters().getString("ft_type").equals("02")) {
			ftDataBean.setPaymentCurrency(counterCode);

			// Beneficiary, intermediary and additional details are copied only when no saved
			// receipt instruction is referenced.
			if (StringUtils.isEmpty(data.getParameters().getString("receipt_instructions_id"))) {
				fillPaymentBeneficiary(data, ftDataBean);
				fillPaymentIntermediary(data, ftDataBean);
				fillPaymentAdditionalDetails(data, ftDataBean);

			}
			// payment_amount takes precedence over debit_amt; when both are missing or empty, the
			// payment amount is set to null.
			if ((data.getParameters().getString("payment_amount")) != null
					&& !("").equals(data.getParameters().getString("payment_amount"))) {
				ftDataBean
						.setPaymentAmount(ConvertTools.stringAmountToBigDecimal(
								data.getParameters().getString("payment_amount"), ftDataBean.getLanguage()));
			}
			else if ((data.getParameters().getString("debit_amt")) != null
					&& !("").equals(data.getParameters().getString("debit_amt"))) {
				ftDataBean.setDebitAmount(ConvertTools
						.stringAmountToBigDecimal(data.getParameters().getString("debit_amt"), ftDataBean.getLanguage()));
			}
			else {
				ftDataBean.setPaymentAmount(null);
			}
		}
		// This call reads ISFLIPPED, so the pair check must already have run in this thread.
		updateFTDataBean(response, ftDataBean, counterCode, curCode, currency, orderQuantity, language);

		return ftDataBean;
	}

	/**
	 * Overwrites rate, ids, validity, execution date and the debit, transfer and payment amounts
	 * from one side of the quote. quoteId fills both the trade id and the back-office reference,
	 * and amount always repeats the debit amount.
	 */
	private void updateFTDataBean(JSONObject response, FTDataBean ftDataBean, String counterCode, String curCode,
			String currency, String orderQuantity, String language) {
		JSONObject responseQuote;

		// A flipped pair uses the offer side, otherwise the bid side is used. The order quantity
		// stays on the side whose currency matches currency, and the other side is derived from
		// the rate. For example, flipped with currency equal to the counter code, offerPx 1.25 and
		// offerSize 1000 give a debit of 1250, while transfer and payment take orderQuantity.
		if (ISFLIPPED.get()) {
			responseQuote = response.getJSONObject("offerQuote");
			ftDataBean.setValidity((int) getQuoteValidity(responseQuote));
			ftDataBean.setRecId(responseQuote.get("subscribeRequestId").toString());
			ftDataBean.setBoRefId(responseQuote.get("quoteId").toString());
			ftDataBean.setTradeId(responseQuote.get("quoteId").toString());
			ftDataBean.setRate((responseQuote.getBigDecimal("offerPx")));
			ftDataBean.setExecutionDate(
					ConvertTools.stringDateToTimestamp((responseQuote.getString("settlementDate")), language));

			// The comparison ignores case, so "usd" matches "USD".
			if (currency.equalsIgnoreCase(counterCode)) {

				BigDecimal calculatedAmt = responseQuote.getBigDecimal("offerPx").multiply(responseQuote.getBigDecimal("offerSize"));
				ftDataBean.setDebitAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
				ftDataBean.setAmount(ftDataBean.getDebitAmount());
				ftDataBean.setTransferAmount(ConvertTools.stringAmountToBigDecimal(orderQuantity, language));
				ftDataBean.setPaymentAmount(ConvertTools.stringAmountToBigDecimal(orderQuantity, language));

			} else {
				// Example: flipped with currency not equal to the counter code, offerSize 1000 /
				// offerPx 1.25 gives a transfer and payment of 800, while the debit takes
				// orderQuantity.
				BigDecimal calculatedAmt = responseQuote.getBigDecimal("offerSize").divide(responseQuote.getBigDecimal("offerPx"), MathContext.DECIMAL64);
				ftDataBean.setDebitAmount(ConvertTools.stringAmountToBigDecimal(orderQuantity, language));
				ftDataBean.setAmount(ftDataBean.getDebitAmount());
				ftDataBean.setTransferAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
				ftDataBean.setPaymentAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));

			}
			ftDataBean.setLanguage(language);

		} else {
			responseQuote = response.getJSONObject("bidQuote");
			ftDataBean.setValidity((int) getQuoteValidity(responseQuote));
			// The cross-currency indicator is set only in the unflipped branch: it is true when
			// the base and counter codes differ, ignoring case.
			ftDataBean.setxCCYInd(!curCode.equalsIgnoreCase(counterCode));
			ftDataBean.setRate(responseQuote.getBigDecimal("bidPx"));
			ftDataBean.setTradeId(responseQuote.get("quoteId").toString());
			ftDataBean.setRecId(responseQuote.get("subscribeRequestId").toString());

			ftDataBean.setBoRefId(responseQuote.get("quoteId").toString());

			// When currency equals curCode, the debit is orderQuantity and transfer and payment
			// are bidSize × bidPx, e.g. 1000 × 1.25 = 1250. Otherwise the debit is bidSize /
			// bidPx, e.g. 800.
			if (currency.equalsIgnoreCase(curCode)) {
				ftDataBean.setDebitAmount(ConvertTools.stringAmountToBigDecimal(orderQuantity, language));
				BigDecimal calculatedAmt = responseQuote.getBigDecimal("bidSize").multiply(responseQuote.getBigDecimal("bidPx"));
				ftDataBean.setTransferAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
				ftDataBean.setPaymentAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));

			} else {
				BigDecimal calculatedAmt = responseQuote.getBigDecimal("bidSize").divide(responseQuote.getBigDecimal("bidPx"), MathContext.DECIMAL64);
				ftDataBean.setDebitAmount(ConvertTools.stringAmountToBigDecimal(calculatedAmt.toPlainString(), language));
				ftDataBean.setTransferAmount(ConvertTools.stringAmountToBigDecimal(orderQuantity, language));
				ftDataBean.setPaymentAmount(ConvertTools.stringAmountToBigDecimal(orderQuantity, language));

			}
			ftDataBean.setAmount(ftDataBean.getDebitAmount());

			ftDataBean.setLanguage(language);
			ftDataBean.setExecutionDate(
					ConvertTools.stringDateToTimestamp(responseQuote.getString("settlementDate"), language));
			

		}
	}

	public long getQuoteValidity(JSONObject responseQuote) {
		long diffSeconds = 0;
		try {

			// The pattern treats the trailing Z as a literal, so validTill is read without any
			// zone offset.
			SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			Date validTill = converter.parse(responseQuote.getString("validTill"));
			long validTime = validTill.getTime();

			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The current time is formatted as UTC wall-clock text without milliseconds and read
			// back by the Date(String) constructor with no offset either, so both sides compare
			// wall-clock readings. Example: validTill ending 10:00:30.000 and a current UTC time
			// of 10:00:00 give 30 seconds.
			Date currentUTC = new Date((sdf.format(date)));
			long currentTime = currentUTC.getTime();

			long diff = validTime - currentTime;
			// Integer division drops the fraction, so 29.9 seconds of validity reports 29.
			diffSeconds = diff / 1000;
			LOG.info(String.format("Received quote is valid for %d seconds", diffSeconds));

		} catch (JSONException | ParseException e) {

			LOG.error(String.format("error thrown while setting quote validity %s", e));
		}

		// Stays 0 when validTill is missing or cannot be parsed, so a bad timestamp looks like a
		// quote that expires immediately.
		return diffSeconds;
	}

	/**
	 * Same calculation as getQuoteValidity, but on a parse failure the bean's validity is left
	 * unchanged.
	 */
	public void setFTDataBeanValidity(FTDataBean ftDataBean, JSONObject responseQuote) {

		try {

			SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			Date validTill = converter.parse(responseQuote.getString("validTill"));
			long validTime = validTill.getTime();

			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date currentUTC = new Date((sdf.format(date)));
			long currentTime = currentUTC.getTime();

			long diff = validTime - currentTime;
			long diffSeconds = diff / 1000;
			LOG.info(String.format("Received quote is valid for %d seconds", diffSeconds));

			// Set only when parsing succeeds; on failure the bean keeps its earlier validity.
			ftDataBean.setValidity((int) diffSeconds);
		} catch (JSONException | ParseException e) {

			LOG.error("error thrown while setting quote validity ", e);
		}

	}

	/*
	 * Requests the security list from SFX.
	 * 
	 * @throws SeamlessFXBusinessException when SFX answers with an error
	 */

	@SuppressWarnings("unchecked")
	public JSONObject getSecurityList(RunData data, JSONBuilderSFX buildJson) throws GTPException {

		// Builds the request from the RunData and sends it as a GET to the security-list endpoint.
		// The reply's "symbols" array is read by getValidCurrencyPairs.
		JSONObject jsonsecurityrequest = buildJson.buildRequestForSecurityList(data);

		JSONObject jsonheader = TreasurySFXUtils.prepareHeader(0, "application/json");

		String securityListquery = FFCServiceRequestor.buildRequestAsJSONString(
				JetspeedResources.getString("sfx.get.security.list"), jsonsecurityrequest,
				"GET", jsonheader);

		String response = FFCServiceRequestor.sendRequestToFFC(securityListquery);

		JSONObject responseJSON = new JSONObject(response);

		// An error reply is turned into SeamlessFXBusinessException with the parsed code and the
		// optional message.
		if (TreasurySFXUtils.isErrorResponse(responseJSON)) {

			String errmsg = responseJSON.has(ERROR_MESSAGE) ? responseJSON.get(ERROR_MESSAGE).toString() : null;
			int errcode = Integer.parseInt(responseJSON.get(ERROR_CODE).toString());
			throw new SeamlessFXBusinessException(errcode, errmsg);

		}
		return responseJSON;
	}

	/*
	 * Sends the RFQ subscription request to SFX.
	 * 
	 * @throws SeamlessFXBusinessException when SFX answers with an error
	 */
	@SuppressWarnings("unchecked")
	public JSONObject subscribeForQuotes(RunData data, JSONBuilderSFX buildJson) throws GTPException {

		// The RFQ body depends on the flip flag, so the subscription asks for the pair in the
		// orientation that was found in the list.
		JSONObject jsonrequest = buildJson.buildRFQRequest(data, ISFLIPPED.get());

		JSONObject header = TreasurySFXUtils.prepareHeader(160,
				"application/json");
		String query = FFCServiceRequestor.buildRequestAsJSONString(
				JetspeedResources.getString("sfx.quote.subscription.api"), jsonrequest,
				"POST", header);
		String response = FFCServiceRequestor.sendRequestToFFC(query);

		JSONObject responseJSON = new JSONObject(response);

		if (TreasurySFXUtils.isErrorResponse(responseJSON)) {

			String errmsg = responseJSON.has(ERROR_MESSAGE) ? responseJSON.get(ERROR_MESSAGE).toString() : null;
			int errcode = Integer.parseInt(responseJSON.get(ERROR_CODE).toString());
			throw new SeamlessFXBusinessException(errcode, errmsg);

		}
		return responseJSON;
	}

	/*
	 * Sends a DELETE request to SFX to unsubscribe the given quote subscription.
	 */
	public void unsubscribeQuote(String subId) {

		
		// Calls the endpoint directly instead of through FFCServiceRequestor, sending only the
		// corporate id in the body.
		JSONObject jsonobj = new JSONObject();
		jsonobj.put("corporateId", JSONBuilderSFX.CORPORATE_ID);

		// subId is appended directly to the configured base, so the base must end where the id
		// belongs, for example with a slash.
		final String url = JetspeedResources.getString("sfx.quote.unsubscribe.api") + subId;

		StringBuilder sb = new StringBuilder();

		try {

			FxTokenService service = (FxTokenService) TurbineServices.getInstance()
					.getService("FxTokenService");
			// Fetching the token can throw SeamlessFXBusinessException, which is caught and logged
			// below.
			String token = service.getToken();

			URL endpoint = new URL(url);
			HttpURLConnection con = (HttpURLConnection) endpoint.openConnection();
			// setDoOutput is needed for the DELETE request to carry a JSON body.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "application/json");
			con.setRequestMethod("DELETE");
			con.setRequestProperty("Authorization", "User " + token);
			
			OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
			
			wr.write(jsonobj.toString());
			wr.flush();

			// getResponseCode sends the request and waits for the status line.
			int httpResult = con.getResponseCode();

			// Only HTTP 200 counts as success. Any other status is logged and nothing is published
			// in the environment.
			if (httpResult == HttpURLConnection.HTTP_OK) {

				BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));

				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}

				br.close();

				LOG.info(String.format("Response for unsubscribe %s", sb.toString()));

				// Status 3 is the same success status that rejectQuote publishes.
				Quote quote = new Quote();
				quote.setStatus(3);
				getEnvironment().setEntry(RESPONSE, quote);

			} else {
				LOG.info(con.getResponseMessage());
			}
		} catch (SeamlessFXBusinessException se) {

			LOG.error("Exception from SeamlessFX while fetching token for unsubscription of Quote", se);

		} catch (MalformedURLException e) {

			LOG.error("Error occured while creating URL for unsubscription of Quote", e);

		} catch (ProtocolException e) {

			LOG.error("Protocol error while unsubscribing the Quote", e);

		}

		catch (Exception e) {

			// The catch-all comes after the specific handlers, so every failure ends up logged and
			// none reaches the caller.
			LOG.error("Error occured while unsubscribing the Quote", e);

		}

	}

	/*
	 * Copies the additional payment details from the request into the bean.
	 */
	private void fillPaymentAdditionalDetails(RunData data, FTDataBean ftData) {
		// Maps additional_detail_1 to _4 onto payment details 1 to 4.
		ftData.getPaymentInformation().getAdditional_instructions()
				.setPayment_details_1(data.getParameters().getString("additional_detail_1"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setPayment_details_2(data.getParameters().getString("additional_detail_2"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setPayment_details_3(data.getParameters().getString("additional_detail_3"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setPayment_details_4(data.getParameters().getString("additional_detail_4"));

	}

	/*
	 * Copies the beneficiary and ordering customer details from the request into the bean.
	 */
	private void fillPaymentBeneficiary(RunData data, FTDataBean ftData) {
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_name(data.getParameters().getString("beneficiary_name"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_address(data.getParameters().getString("beneficiary_address"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_city(data.getParameters().getString("beneficiary_address_2"));
		// City and country are joined with a space only when both are non-empty, e.g. "Paris" and
		// "FR" give "Paris FR"; otherwise the country alone is stored, which may be empty or null.
		if (StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_city"))
				&& StringUtils.isNotEmpty(data.getParameters().getString("beneficiary_country"))) {
			ftData.getPaymentInformation().getAdditional_instructions().setBeneficiary_country_code(
					data.getParameters().getString("beneficiary_city") + " " + data.getParameters().getString("beneficiary_country"));
		} else {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setBeneficiary_country_code(data.getParameters().getString("beneficiary_country"));
		}
		// Clearing codes are copied only when SWIFT is enabled, here for the beneficiary and below
		// for the bank, ordering customer and intermediary.
		if (swift_flag) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setBene_details_clrc(data.getParameters().getString("Bene_details_clrc"));
		}
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_account(data.getParameters().getString("beneficiary_account"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_bank(data.getParameters().getString("beneficiary_bank"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_bank_routing_number(data.getParameters().getString("beneficiary_bank_routing_number"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_bank_branch(data.getParameters().getString("beneficiary_bank_branch"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_bank_address(data.getParameters().getString("beneficiary_bank_address"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_bank_city(data.getParameters().getString("beneficiary_bank_city"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_bank_country_code(data.getParameters().getString("beneficiary_bank_country"));
		if (swift_flag) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setBeneficiary_bank_clrc(data.getParameters().getString("beneficiary_bank_clrc"));
		}
		ftData.getPaymentInformation().getAdditional_instructions()
				.setBeneficiary_bank_bic(data.getParameters().getString("beneficiary_bank_bic"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setOrdering_cust_name(data.getParameters().get("ordering_cust_name"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setOrdering_cust_account(data.getParameters().get("ordering_cust_account"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setOrdering_cust_address(data.getParameters().get("ordering_cust_address"));
		// With SWIFT, ordering_cust_address_2 stays the second address line, and the city/state is
		// taken from its own parameter further down.
		if (swift_flag) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setOrdering_cust_address_2(data.getParameters().get("ordering_cust_address_2"));
		} else {
			// Without SWIFT, the second address line is the city and state.
			ftData.getPaymentInformation().getAdditional_instructions()
					.setOrdering_cust_citystate(data.getParameters().get("ordering_cust_address_2"));
		}
		ftData.getPaymentInformation().getAdditional_instructions()
				.setOrdering_cust_country(data.getParameters().get("ordering_cust_country"));
		if (swift_flag) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setOrdering_cust_citystate(data.getParameters().getString("ordering_cust_citystate"));
		}
		if (swift_flag) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setOrder_details_clrc(data.getParameters().getString("order_details_clrc"));
		}
		ftData.getPaymentInformation().getAdditional_instructions()
				.setSwift_charges_type(data.getParameters().getString("swift_charges_type"));
	}

	/*
	 * Copies the intermediary bank details from the request into the bean.
	 */
	private void fillPaymentIntermediary(RunData data, FTDataBean ftData) {
		// With SWIFT, the second street line and clearing code are also copied; the six routing
		// instruction lines are copied in every case.
		ftData.getPaymentInformation().getAdditional_instructions()
				.setIntermediary_bank(data.getParameters().getString("intermediary_bank"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setIntermediary_aba_routing_no(data.getParameters().getString("intermediary_bank_aba"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setIntermediary_bic(data.getParameters().getString("intermediary_bank_bic"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setIntermediary_address(data.getParameters().getString("intermediary_bank_street"));
		if (swift_flag) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setIntermediary_address_2(data.getParameters().getString("intermediary_bank_street_2"));
		}
		ftData.getPaymentInformation().getAdditional_instructions()
				.setIntermediary_city(data.getParameters().getString("intermediary_bank_city"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setIntermediary_country_code(data.getParameters().getString("intermediary_bank_country"));
		if (swift_flag) {
			ftData.getPaymentInformation().getAdditional_instructions()
					.setInter_bank_clrc(data.getParameters().getString("inter_bank_clrc"));
		}
		ftData.getPaymentInformation().getAdditional_instructions()
				.setRouting_instructions_1(data.getParameters().getString("intermediary_bank_instruction_1"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setRouting_instructions_2(data.getParameters().getString("intermediary_bank_instruction_2"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setRouting_instructions_3(data.getParameters().getString("intermediary_bank_instruction_3"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setRouting_instructions_4(data.getParameters().getString("intermediary_bank_instruction_4"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setRouting_instructions_5(data.getParameters().getString("intermediary_bank_instruction_5"));
		ftData.getPaymentInformation().getAdditional_instructions()
				.setRouting_instructions_6(data.getParameters().getString("intermediary_bank_instruction_6"));

	}

	/*
	 * Rejects the quote by deleting its subscription at SFX and puts the resulting
	 * status bean into the environment.
	 */
	public void rejectQuote(RunData data) {

		LOG.info("Preparing to request to unsubscribe the Quote - Start");

		// rec_id carries the subscription id returned by the earlier quote request.
		String reqId = data.getParameters().get("rec_id");
		String productcode = data.getParameters().get("productcode");
		JSONBuilderSFX buildJson = new JSONBuilderSFX();
		JSONObject responseJSON = new JSONObject();

		JSONObject header = new JSONObject();
		FTDataBean bean = new FTDataBean();
		CashProductBean fxBean = new Quote();
		String response = null;
		String query = null;
		try {

			JSONObject jsonrequest = buildJson.buildSubscriptionRequest(reqId);

			header = TreasurySFXUtils.prepareHeader(-1, "application/json");

			// Uses the subscription endpoint with DELETE, the same endpoint that
			// subscribeForQuotes calls with POST.
			query = FFCServiceRequestor.buildRequestAsJSONString(
					JetspeedResources.getString("sfx.quote.subscription.api"), jsonrequest,
					"DELETE", header);
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("Sending DELETE Request To FFC %s", query));
			}

			response = FFCServiceRequestor.sendRequestToFFC(query);

			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("response for Reject from FFC: %s", response));
			}
			responseJSON = new JSONObject(response);

			// An empty JSON reply means the deletion succeeded, so status 3 is published on a
			// fund-transfer bean for "FT" or on a Quote for "FX". Another product code with an
			// empty reply, or a non-empty reply that is not an error, publishes nothing.
			if (responseJSON.isEmpty() && productcode.equals("FT")) {
				bean.setStatus(3);
				getEnvironment().setEntry(RESPONSE, bean);
			} else if (responseJSON.isEmpty() && productcode.equals("FX")) {
				fxBean.setStatus(3);
				getEnvironment().setEntry(RESPONSE, fxBean);
			} else if (TreasurySFXUtils.isErrorResponse(responseJSON)) {

				if (productcode.equals("FX")) {
					// The SFX error code is used directly as the bean's status; getInt throws
					// JSONException if it is not numeric.
					fxBean.setStatus(responseJSON.getInt(ERROR_CODE));
					getEnvironment().setEntry(RESPONSE, fxBean);
				} else {
					bean.setStatus(responseJSON.getInt(ERROR_CODE));
					getEnvironment().setEntry(RESPONSE, bean);
				}
				String errmsg = responseJSON.has(ERROR_MESSAGE) ? responseJSON.get(ERROR_MESSAGE).toString() : null;
				// The exception is caught in this same method, so it reaches only the log and the
				// caller never sees the failure.
				throw new GTPException(errmsg);
			}

			LOG.info("Unsubscribe Quote - End");

		} catch (SeamlessFXBusinessException e) {

			LOG.error("Error message from SeamlessFX while processing the response for RFQ  request :" + e.getMessage());

		} catch (GTPException e) {

			LOG.error(String.format("Error occured while processing the response for RFQ  request %s", e));

		}

	}
	
	

}
