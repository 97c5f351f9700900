/*
 * Tests quote acceptance through the treasury service, against the replacement server that Portal
 * starts. Passing {"DEFAULT","S"} as back-office details to runInterface selects the default back
 * office, which is expected to book FX, FT and TD with answer status 2 and a back-office reference
 * beginning with BO. The SeamlessFX path places an order from XML transaction data built by
 * fxOrder. It must refuse a price other than the quoted one, an order missing its value code, and
 * an order whose token login fails. Each SeamlessFX case first takes a fresh quote, because the
 * order carries that quote's recId.
 */
package com.peltedex.portal.treasury;

import static com.peltedex.portal.treasury.Portal.CUSTOMER;
import static com.peltedex.portal.treasury.Portal.FT_SFX;
import static com.peltedex.portal.treasury.Portal.FX_SPOT;
import static com.peltedex.portal.treasury.Portal.of;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.cash.beans.QuoteDeposit;
import com.misys.portal.cash.product.fx.common.ForeignExchangeFile;
import com.misys.portal.common.security.GTPAuthorisation;

import org.apache.turbine.Turbine;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Accepting a quote, from the default back office and as a SeamlessFX order. */
class AcceptQuoteTest {

	/**
	 * Back-office details in the form runInterface takes them; the FT and TD bookings below both
	 * use this same pair.
	 */
	static final String[] DEFAULT_BO = { "DEFAULT", "S" };

	@BeforeAll
	static void start() throws Exception {
		Portal.start();
	}

	@Test
	void defaultBackOfficeBooksFxFtAndTd() throws Exception {
		ForeignExchangeFile deal = Portal.fxDeal("SWAP", "USD");
		GTPAuthorisation fx = Portal.service().acceptQuote(
				Portal.request(CUSTOMER, of("productcode=FX", "subproductcode=SWAP", "operation=SUBMIT")), deal, "en");
		assertTrue(fx.isAuthorised());
		// A back-office reference starting with BO and a non-zero back-office transaction id show
		// that the deal was booked and the result was written back into the file.
		assertTrue(deal.getForeignExchange().getBo_ref_id().getValue().startsWith("BO"));
		assertNotEquals("0", deal.getForeignExchange().getBo_tnx_id().getValue());

		FTDataBean ft = new FTDataBean();
		// FT goes straight to the action handler interface rather than through acceptQuote. The
		// bean passed in is the one checked afterwards for the BO reference, while the returned
		// bean carries the status.
		CashProductBean ftAnswer = (CashProductBean) Portal.service().runInterface("treasuryActionHandlerInterface",
				Portal.request(of("productcode=FT", "subproductcode=TRINT")), ft, DEFAULT_BO);
		assertEquals(2, ftAnswer.getStatus());
		assertTrue(ft.getBoRefId().startsWith("BO"));

		CashProductBean td = (CashProductBean) Portal.service().runInterface("treasuryActionHandlerInterface",
				Portal.request(of("productcode=TD", "subproductcode=TRTD")), new QuoteDeposit(), DEFAULT_BO);
		assertEquals(2, td.getStatus());
	}

	/**
	 * Builds the transactiondata request parameter for an FX order. The rate is passed separately
	 * from the quote so that a test can send a price other than the quoted one.
	 */
	static String fxOrder(JSONObject quote, String rate) {
		return "transactiondata=<fx_tnx_record><rec_id>" + quote.getString("recId") + "</rec_id>"
				+ "<applicant_reference>CUST01</applicant_reference><rate>" + rate + "</rate>"
				+ "<input_fx_amt>1000000</input_fx_amt><contract_type>01</contract_type>"
				+ "<input_value_code>SPOT</input_value_code><cust_payment_account_act_no>1001</cust_payment_account_act_no>"
				+ "</fx_tnx_record>";
	}

	@Test
	void seamlessFxExecutesAnOrderAtTheQuotedPriceOnly() throws Exception {
		JSONObject quote = Portal.quote(FX_SPOT, CUSTOMER);
		ForeignExchangeFile deal = Portal.fxDeal("SPOT", "USD");
		String[] submit = of("productcode=FX", "subproductcode=SPOT", "operation=SUBMIT");
		GTPAuthorisation accepted = Portal.service().acceptQuote(
				Portal.request(CUSTOMER, submit, of(fxOrder(quote, quote.get("rate").toString()))), deal, "en");
		assertTrue(accepted.isAuthorised());
		// Portal.fxDeal sets the trade id to T1, so a different value shows that the order id was
		// written back.
		assertNotEquals("T1", deal.getForeignExchange().getTrade_id().getValue()); // the order id

		JSONObject other = Portal.quote(FX_SPOT, CUSTOMER);
		// A fresh quote is accepted at 1.2000 instead of its quoted rate, and this must not be
		// authorised.
		GTPAuthorisation mispriced = Portal.service().acceptQuote(
				Portal.request(CUSTOMER, submit, of(fxOrder(other, "1.2000"))), Portal.fxDeal("SPOT", "USD"), "en");
		assertFalse(mispriced.isAuthorised());

		JSONObject third = Portal.quote(FX_SPOT, CUSTOMER);
		// Only the input_value_code element is removed, so rec_id and rate still match the third
		// quote.
		String noValueCode = fxOrder(third, third.get("rate").toString()).replace("<input_value_code>SPOT</input_value_code>", "");
		GTPAuthorisation incomplete = Portal.service().acceptQuote(Portal.request(CUSTOMER, submit, of(noValueCode)),
				Portal.fxDeal("SPOT", "USD"), "en");
		assertFalse(incomplete.isAuthorised()); // the order could not be built, so it is not placed

		JSONObject fourth = Portal.quote(FX_SPOT, CUSTOMER);
		// The quote is taken before the connection value changes, so only the order's token login
		// sees the unknown value. Restarting the server discards the current token and forces that
		// login.
		Turbine.getConfiguration().setProperty("seamlessfx.connection.value", "UNKNOWN");
		try {
			Portal.restartServer(); // the login for the order's token is refused
			assertFalse(Portal.service().acceptQuote(Portal.request(CUSTOMER, submit,
					of(fxOrder(fourth, fourth.get("rate").toString()))), Portal.fxDeal("SPOT", "USD"), "en").isAuthorised());
		} finally {
			// The setting is restored in finally because the Turbine configuration is shared with
			// the other tests in the run.
			Turbine.getConfiguration().setProperty("seamlessfx.connection.value", "PELTEDEX");
		}
	}

	@Test
	void seamlessFxExecutesAFundTransferOrder() throws Exception {
		JSONObject quote = Portal.quote(FT_SFX, CUSTOMER);
		FTDataBean ft = new FTDataBean();
		ft.setCurrency("EUR");
		ft.setTransferCurrency("USD");
		String xml = "<ft_tnx_record><sub_product_code>TRINT</sub_product_code><rec_id>" + quote.getString("recId")
				+ "</rec_id><applicant_reference>CUST01</applicant_reference><rate>" + quote.get("rate")
				+ "</rate><ft_amt>1000</ft_amt><ft_cur_code>EUR</ft_cur_code><debitAccountNumber>1001</debitAccountNumber>"
				+ "<creditAccountNumber>2001</creditAccountNumber><request_value_code>SPOT</request_value_code></ft_tnx_record>";
		// With back-office details {"SFX","S"}, the same interface places an order instead of
		// booking it. The expected result is status 2, with the trade id also set as the
		// back-office reference.
		FTDataBean order = (FTDataBean) Portal.service().runInterface("treasuryActionHandlerInterface",
				Portal.request(CUSTOMER, of("productcode=FT", "subproductcode=TRINT", "operation=SUBMIT", "mode=UNSIGNED",
						"tnxtype=01", "transactiondata=" + xml)), ft, new String[] { "SFX", "S" });
		assertEquals(2, order.getStatus());
		assertEquals(order.getTradeId(), order.getBoRefId());
	}
}
