/*
 * Runs the quote action against the default back office for FX, TD and FT, and checks the status
 * and rate answered for each operation. Portal.params merges the FX, TD and FT base parameter sets
 * with the customer and the per-case overrides, with later pairs winning. Further tests cover a
 * request update that sends only original amounts, an operation the default back office does not
 * define, and FT requests that fail and come back as status 20 with a message in opicsError.
 */
package com.peltedex.portal.treasury;

import static com.peltedex.portal.treasury.Portal.CUSTOMER;
import static com.peltedex.portal.treasury.Portal.of;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.misys.portal.cash.beans.FTDataBean;

import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import stubs.HostRunner;

/** Quotes from the default back office through the quote action. */
class DefaultBackOfficeQuoteTest {

	/**
	 * counter_amt is sent as NaN and the answer is expected to supply it, for example 1,000,000 ×
	 * 1.084 = 1,084,000.
	 */
	static final String[] FX = of("productcode=FX", "subproductcode=SWAP", "fx_type=SWAP", "fx_cur_code=EUR",
			"counter_cur_code=USD", "org_fx_cur_code=EUR", "org_counter_cur_code=USD", "fx_amt=1000000", "org_fx_amt=1000000", "counter_amt=NaN", "contract_type=01",
			"value_date=", "debit_act_no=1001");
	static final String[] TD = of("productcode=TD", "subproductcode=TRTD", "td_type=FIXED", "td_cur_code=EUR",
			"td_amt=250000", "value_date=20/12/2026", "maturity_date=20/03/2027");
	static final String[] FT = of("productcode=FT", "subproductcode=TRINT", "ft_type=01", "ordering_currency=EUR",
			"transfer_currency=EUR", "payment_currency=EUR", "ft_cur_code=EUR", "ft_amount=1000",
			"ordering_account=1001", "transfer_account=2001");

	@BeforeAll
	static void start() throws Exception {
		Portal.start();
	}

	/**
	 * The columns are product, sub-product, ft_type, operation, expected status and expected rate.
	 * An empty cell arrives as null, so an empty rate skips the rate checks and an empty ft_type
	 * keeps the base ft_type.
	 */
	@ParameterizedTest
	@CsvSource({ "FX,SWAP,,REQUEST,5,1.084", "FX,SWAP,,DELAY,5,1.084", "FX,SWAP,,CANCEL,4,",
			"FX,SWAP,,REJECT,3,", "FX,SWAP,,REQUESTUPDATE,5,1.084", "TD,TRTD,,REQUEST,5,3.25",
			"TD,TRTD,,DELAY,5,3.25", "TD,TRTD,,REJECT,3,", "TD,TRTD,,CANCEL,4,", "FT,TRINT,01,REQUEST,5,1",
			"FT,TRTPT,02,REQUEST,5,1", "FT,TRINT,05,REQUEST,5,1", "FT,TRINT,01,DELAY,5,", "FT,TRINT,01,CANCEL,4,",
			"FT,TRINT,01,REJECT,3,", "FT,TRINT,01,REQUESTINSTRUCTIONS,5," })
	void defaultBackOfficeAnswersEachOperation(String product, String subProduct, String ftType, String operation,
			int status, String rate) throws Exception {
		String[] base = "FX".equals(product) ? FX : "TD".equals(product) ? TD : FT;
		JSONObject answer = Portal.quote(base, CUSTOMER, of("subproductcode=" + subProduct, "operation=" + operation),
				ftType == null ? of() : of("ft_type=" + ftType));
		assertEquals(status, answer.getInt("status"), answer.toString());
		if (rate != null) {
			// compareTo ignores scale, so an answered 1.0840 matches an expected 1.084.
			assertEquals(0, answer.getBigDecimal("rate").compareTo(new java.math.BigDecimal(rate)), answer.toString());
		}
		if (rate != null && "FX".equals(product)) {
			assertEquals(1084000, answer.getDouble("counterAmount"), 0.001); // 1,000,000 EUR at 1.084
		}
	}

	@Test
	void requestUpdateSendsTheOriginalAmountsThatAreSet() throws Exception {
		// fx_amt is NaN, so only org_fx_amt 1000000 is set, and the counter amount still comes to
		// 1,084,000.
		String[] update = of("operation=REQUESTUPDATE", "fx_amt=NaN", "org_fx_amt=1000000");
		assertEquals(1084000, Portal.quote(FX, CUSTOMER, update).getDouble("counterAmount"), 0.001);

		// This case sends only org_counter_amt 1084000. Removing fx_amt and counter_amt from the
		// map takes them out of the request altogether, and the amount comes back as 1084000 /
		// 1.084 = 1,000,000.
		Map<String, String> counterOnly = Portal.params(FX, CUSTOMER, update, of("org_fx_amt=NaN", "org_counter_amt=1084000"));
		counterOnly.remove("fx_amt");
		counterOnly.remove("counter_amt");
		// HostRunner is called directly because Portal.quote cannot drop keys from the merged
		// parameters.
		JSONObject answer = new JSONObject(HostRunner.runAction("TreasuryRequestForQuoteSearchAction", counterOnly));
		assertEquals(1000000, answer.getDouble("amount"), 0.001);
	}

	@Test
	void undefinedOperationOnTheDefaultBackOfficeAnswersStatus20() throws Exception {
		assertEquals(20, Portal.quote(FX, CUSTOMER, of("operation=SUBMIT")).getInt("status"));
	}

	@Test
	void ftRequestTurnsBusinessAndTechnicalErrorsIntoStatus20() {
		// Transfer currency CHF against EUR produces the refusal. The second call switches to USD
		// with an empty amount to produce the other error.
		String[] crossCurrency = of("operation=REQUEST", "transfer_currency=CHF");
		FTDataBean noRate = (FTDataBean) Portal.service().runInterface("treasuryRFQInterface",
				Portal.request(FT, CUSTOMER, crossCurrency), null, new String[] { "DEFAULT", "S" });
		assertEquals(20, noRate.getStatus());
		assertEquals("The back office refused the request.", noRate.toJSON().getString("opicsError"));

		FTDataBean noAmount = (FTDataBean) Portal.service().runInterface("treasuryRFQInterface",
				Portal.request(FT, CUSTOMER, crossCurrency, of("transfer_currency=USD", "ft_amount=")), null,
				new String[] { "DEFAULT", "S" });
		assertEquals(20, noAmount.getStatus());
		assertEquals("The back office could not process the request.", noAmount.toJSON().getString("opicsError"));
	}
}
