/*
 * Holds the string keys for Seamless FX quote fields: prices, sizes, quote ids, debit and credit
 * accounts, settlement means, option, settlement and effective dates, and the subscription id. It
 * extends `TechnicalResourceProvider`, so these keys are reachable alongside its technical
 * constants.
 */
package com.peltedex.portal.treasury.resources;

import com.misys.portal.common.resources.TechnicalResourceProvider;

public class SeamlessResourceProvider extends TechnicalResourceProvider {

	public static final String BID_PX = "bidPx";
	public static final String OFFER_PX = "offerPx";
	public static final String BID_QUOTE = "bidQuote";
	public static final String OFFER_QUOTE = "offerQuote";
	public static final String BID_SIZE = "bidSize";
	public static final String OFFER_SIZE = "offerSize";
	/**
	 * `debit_amt`, `ft_type` and `applicant_reference` are snake_case while the other keys are
	 * camelCase. Each value must be kept exactly as written.
	 */
	public static final String DEBIT_AMT = "debit_amt";
	public static final String FT_TYPE = "ft_type";
	public static final String QUOTE_ID = "quoteId";
	public static final String DEBIT_ACCT_TYPE = "debitAcctType";
	public static final String CREDIT_ACCT_TYPE = "creditAcctType";
	public static final String DEBIT_ACCT_NUMBER = "debitAcctNo";
	public static final String CREDIT_ACCT_NUMBER = "creditAcctNo";
	public static final String APPLICANT_REFERENCE = "applicant_reference";
	public static final String SPECIAL_TENOR_VALUE = "specialTenorValue";
	public static final String DEBIT_ACCT_SMEANS = "debitAcctSmeans";
	public static final String CREDIT_ACCT_SMEANS = "creditAcctSmeans";
	public static final String OPTION_DATE = "optionDate";
	public static final String SETTLEMENT_DATE = "settlementDate";
	/**
	 * The key text is `subscribeRequestId`, not a form of the constant's name.
	 */
	public static final String SUBSCRIPTION_ID = "subscribeRequestId";
	public static final String VALID_TILL = "validTill";
	public static final String EFFECTIVE_DATE = "effectiveDate";
}
