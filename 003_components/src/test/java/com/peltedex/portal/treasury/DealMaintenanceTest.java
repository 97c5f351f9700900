/*
 * Tests the maintenance operations of the treasury service and of TreasurySFXUtils on deals built
 * in memory: FX split, takedown and update from a back-office get, TD split and update, clearing
 * of stamps, and the FT accept-file mapping. Each test builds its own file with Portal.fxDeal or
 * deposit and calls one operation. It then checks the fields written on the original, the new or
 * the father file. The update-from-get cases also check that nothing is copied when the back
 * office returns no price or no amount.
 */
package com.peltedex.portal.treasury;

import static com.peltedex.portal.treasury.Portal.of;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltedex.portal.treasury.utils.TreasurySFXUtils;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.cash.product.ft.common.FundTransferFile;
import com.misys.portal.cash.product.fx.common.ForeignExchange;
import com.misys.portal.cash.product.fx.common.ForeignExchangeFile;
import com.misys.portal.cash.product.td.common.TermDepositFile;

import java.math.BigDecimal;
import java.sql.Timestamp;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** FX and TD deal maintenance and the FT accept file. */
class DealMaintenanceTest {

	/**
	 * Midnight in the JVM's default time zone, which is the instant the takedown test expects its
	 * date string to parse to.
	 */
	static final Timestamp JAN_20 = Timestamp.valueOf("2027-01-20 00:00:00");

	@BeforeAll
	static void start() throws Exception {
		Portal.start();
	}

	@Test
	void fxSplitBooksTheUpdateAmountAsALinkedDeal() throws Exception {
		ForeignExchangeFile deal = Portal.fxDeal("FWD", "JPY"); // no settlement instructions held for JPY
		// Asks to split 400000 off the 1000000 that fxDeal sets, so the original keeps 1000000 -
		// 400000 = 600000.
		deal.getForeignExchange().getTnx_amt().setValue(new BigDecimal("400000"));
		deal.getForeignExchange().getTnx_val_date().setValue(JAN_20);
		ForeignExchangeFile split = new ForeignExchangeFile();
		assertTrue(Portal.service().split(deal, split).isAuthorised());

		assertEquals(new BigDecimal("600000"), deal.getAmt().getValue());
		assertEquals(new BigDecimal("400000"), split.getAmt().getValue());
		// The split deal takes the original's tnx_val_date as its value date, and it gets a new
		// reference id and its own BO reference.
		assertEquals(JAN_20, split.getForeignExchange().getValue_date().getValue());
		assertTrue(split.getForeignExchange().getBo_ref_id().getValue().startsWith("BO"));
		assertNotEquals(deal.getRef_id().getValue(), split.getRef_id().getValue());
		// Cross references link both ways: the split carries type 02 pointing at the original, and
		// the original gets one of type 01.
		assertEquals("02", split.getCrossReferences().get(0).getType_code().getValue());
		assertEquals(deal.getRef_id().getValue(), split.getCrossReferences().get(0).getRef_id().getValue());
		// These are the expected values on the original after the split: branch 001 in its object
		// data and action code 80.
		assertEquals("001", deal.getForeignExchange().getObjectData().getField("br").getStringValue());
		assertEquals("80", deal.getForeignExchange().getAction_req_code().getValue());
		assertEquals("01", deal.getCrossReferences().get(0).getType_code().getValue());
	}

	@Test
	void takedownTakesTheAmountAndDateAskedFor() throws Exception {
		ForeignExchangeFile deal = Portal.fxDeal("WFWD", "USD");
		// Takedown reads its inputs as strings, the amount plain and the date as dd/MM/yyyy, and
		// writes them parsed into tnx_amt and tnx_val_date.
		deal.getForeignExchange().string("input_takedown_amt").setValue("250000");
		deal.getForeignExchange().string("input_takedown_value_date").setValue("20/01/2027");
		assertTrue(Portal.service().takedown(Portal.request(), deal, "en").isAuthorised());
		assertNotEquals("T1", deal.getForeignExchange().getTrade_id().getValue());
		assertEquals(new BigDecimal("250000"), deal.getForeignExchange().getTnx_amt().getValue());
		assertEquals(JAN_20, deal.getForeignExchange().getTnx_val_date().getValue());
	}

	@Test
	void updateFxFromGetCopiesTheQuoteUnlessTheBackOfficeHasNone() throws Exception {
		ForeignExchangeFile deal = Portal.fxDeal("FWD", "USD");
		ForeignExchangeFile father = Portal.fxDeal("FWD", "USD");
		// Both the deal and the father receive the quote: rate 1.0840 and counter amount 1,000,000
		// × 1.0840 = 1,084,000.00.
		assertTrue(Portal.service().updateFXFromGet(deal, father));
		for (ForeignExchange fx : new ForeignExchange[] { deal.getForeignExchange(), father.getForeignExchange() }) {
			assertEquals(new BigDecimal("1.0840"), fx.getRate().getValue());
			assertEquals(new BigDecimal("1084000.00"), fx.getCounter_amt().getValue());
		}
		// The back office has no price for CHF, so the call returns false, leaves the rate null
		// and also accepts a null father.
		ForeignExchangeFile unpriced = Portal.fxDeal("FWD", "CHF");
		assertFalse(Portal.service().updateFXFromGet(unpriced, null));
		assertNull(unpriced.getForeignExchange().getRate().getValue());
	}

	@Test
	void initFileValueClearsTheStamps() {
		ForeignExchangeFile deal = Portal.fxDeal("SPOT", "USD");
		deal.getInp_user_id().setValue(7);
		deal.getBo_release_dttm().setValue(JAN_20);
		deal.getTnx_val_date().setValue(JAN_20);
		// initFileValue nulls the input user, the release time and the transaction value date set
		// just above.
		Portal.service().initFileValue(deal);
		assertNull(deal.getInp_user_id().getValue());
		assertNull(deal.getBo_release_dttm().getValue());
		assertNull(deal.getTnx_val_date().getValue());
	}

	/**
	 * A TD file for the same customer and bank, with trade id T2 and an amount of 250000 EUR. Each
	 * call returns a new file, so no two tests share one.
	 */
	static TermDepositFile deposit() {
		TermDepositFile file = new TermDepositFile();
		file.getRef_id().setValue("TD1001");
		file.getMain_bank().getAbbv_name().setValue("BANKA");
		file.getTermDeposit().getApplicant_reference().setValue("CUST01");
		file.getTermDeposit().getSub_product_code().setValue("TRTD");
		file.getTermDeposit().getTrade_id().setValue("T2");
		file.getTermDeposit().getCur_code().setValue("EUR");
		file.getTermDeposit().getAmt().setValue(new BigDecimal("250000"));
		return file;
	}

	@Test
	void tdSplitAnswersWithItsAuthorisationAndTheSplitFile() throws Exception {
		TermDepositFile split = new TermDepositFile();
		// The overload that takes a language returns an authorisation and fills the split file
		// passed in: value date, BO reference and a cross reference to TD1001.
		assertTrue(Portal.service().split(deposit(), split, "en").isAuthorised());
		assertNotNull(split.getTermDeposit().getValue_date().getValue());
		assertTrue(split.getTermDeposit().getBo_ref_id().getValue().startsWith("BO"));
		assertEquals("TD1001", split.getCrossReferences().get(0).getRef_id().getValue());
	}

	@Test
	void updateTdFromGetFillsTheTransactionFieldsOrNothing() throws Exception {
		TermDepositFile file = deposit();
		TermDepositFile father = deposit();
		// With action code 80 on the father, the call is expected to write the transaction
		// currency onto the father, and rate 3.25 and tnx_amt 250000 onto the file.
		father.getTermDeposit().getAction_req_code().setValue("80");
		assertTrue(TreasurySFXUtils.updateTDFromGet(file, "en", father));
		assertEquals(new BigDecimal("3.25"), file.getTermDeposit().getRate().getValue());
		assertEquals(new BigDecimal("250000"), file.getTermDeposit().getTnx_amt().getValue());
		assertEquals("EUR", father.getTermDeposit().getTnx_cur_code().getValue());

		TermDepositFile noAmount = deposit(); // the back office answers with an empty amount
		// A null amount makes the call return false and leave the rate unset.
		noAmount.getTermDeposit().getAmt().setValue(null);
		assertFalse(TreasurySFXUtils.updateTDFromGet(noAmount, "en", null));
		assertNull(noAmount.getTermDeposit().getRate().getValue());
	}

	@Test
	void ftAcceptFileTakesTheCrossCurrencyFlagAndTheBackOfficeValues() {
		FundTransferFile file = new FundTransferFile();
		FTDataBean ft = new FTDataBean();
		ft.setCurrency("EUR");
		ft.setTransferCurrency("USD");
		ft.setPaymentCurrency("eur");
		// With ordering currency EUR and transfer currency USD, ft_type 01 sets xCCYInd true, and
		// ft_type 02 with the same currencies sets it false.
		file.getFundTransfer().getFt_type().setValue("01");
		Portal.service().setxCCYInd(file, ft);
		assertTrue(ft.toJSON().getBoolean("xCCYInd"));
		file.getFundTransfer().getFt_type().setValue("02");
		Portal.service().setxCCYInd(file, ft);
		assertFalse(ft.toJSON().getBoolean("xCCYInd"));

		// updateAcceptFileFromFTData puts the deal number and rec id into the product's object
		// data and the trade id into the transaction product's. It also puts the BO reference on
		// the file and sets bo_tnx_id to 0, and it adds no xfer_deal_no field.
		ft.setFx_deal_no("FXD1");
		ft.setRecId("R9");
		ft.setBoRefId("BO9");
		ft.setTradeId("T9");
		Portal.service().updateAcceptFileFromFTData(file, ft);
		assertEquals("FXD1", file.getProduct().getObjectData().getField("fx_deal_no").getStringValue());
		assertEquals("R9", file.getProduct().getObjectData().getField("rec_id").getStringValue());
		assertNull(file.getProduct().getObjectData().getField("xfer_deal_no"));
		assertEquals("BO9", file.getBo_ref_id().getValue());
		assertEquals("0", file.getFundTransfer().getBo_tnx_id().getValue());
		assertEquals("T9", file.getTransactionProduct().getObjectData().getField("trade_id").getStringValue());
	}
}
