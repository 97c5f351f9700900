/*
 * Checks how TreasurySFXServiceImpl and TreasurySFXUtils choose a back office from the
 * parameter.P343.row configuration, build customer and treasury branch references, and find
 * transactions by reference id. All tests share one portal, started once through Portal.start, and
 * so share its configuration and database.
 */
package com.peltedex.portal.treasury;

import static com.peltedex.portal.treasury.Portal.CUSTOMER;
import static com.peltedex.portal.treasury.Portal.of;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltedex.portal.treasury.common.TreasurySFXServiceImpl;
import com.peltedex.portal.treasury.utils.TreasurySFXUtils;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.services.db.PoolBrokerService;
import com.misys.portal.treasury.exceptions.TreasuryTechnicalException;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.turbine.Turbine;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Back-office choice, references, branch references and transaction lookups. */
class TreasuryServiceRulesTest {

	@BeforeAll
	static void start() throws Exception {
		Portal.start();
	}

	static TreasurySFXServiceImpl service() {
		return Portal.service();
	}

	@Test
	void backOfficeComesFromExactlyOneP343Row() throws Exception {
		// Each call expects a two-element array, the back office name then S; FX SPOT maps to SFX
		// and TD TRTD to DEFAULT.
		assertArrayEquals(new String[] { "SFX", "S" }, service().getBackOfficeConfig("REQUEST", "FX", "SPOT"));
		assertArrayEquals(new String[] { "DEFAULT", "S" }, service().getBackOfficeConfig("REQUEST", "TD", "TRTD"));
		assertThrows(GTPException.class, () -> service().getBackOfficeConfig("REQUEST", "FX", "NDF"));
		// addProperty appends to the existing list of rows, so this second FX SPOT REQUEST row,
		// pointing to DEFAULT, makes two rows match.
		Turbine.getConfiguration().addProperty("parameter.P343.row", "00001 * FX SPOT REQUEST DEFAULT S");
		try {
			GTPException twoRows = assertThrows(GTPException.class,
					() -> service().getBackOfficeConfig("REQUEST", "FX", "SPOT"));
			assertEquals("More than one Back office retrieved", twoRows.getMessage());
		} finally {
			// Removes the last element, the row appended above, so later tests again see one FX
			// SPOT row.
			java.util.List<Object> rows = Turbine.getConfiguration().getList("parameter.P343.row");
			Turbine.getConfiguration().setProperty("parameter.P343.row", rows.subList(0, rows.size() - 1));
		}
	}

	@Test
	void seamlessFxIsUsedForCrossCurrencyRequestsNotConfiguredToTheDefault() {
		assertTrue(service().isSfxUsedasBackOfficeForRateRequest("REQUEST", "FX", "SPOT", "EUR", "USD"));
		// EUR against eur counts as the same currency, so the currency comparison is expected to
		// ignore case.
		assertFalse(service().isSfxUsedasBackOfficeForRateRequest("REQUEST", "FX", "SPOT", "EUR", "eur"));
		assertFalse(service().isSfxUsedasBackOfficeForRateRequest("REQUEST", "FX", "SWAP", "EUR", "USD"));
		// A null second currency still gives true for NDF, although getBackOfficeConfig throws for
		// FX NDF in the test above.
		assertTrue(service().isSfxUsedasBackOfficeForRateRequest("REQUEST", "FX", "NDF", "EUR", null));

		// The array is filled in place: same-currency TRINT returns false and leaves DEFAULT and S
		// in it.
		String[] boDetails = new String[2];
		assertFalse(service().setBODetailsForSameCurrency(Portal.request(of("ordering_currency=EUR",
				"transfer_currency=eur")), "FT", "TRINT", boDetails, true));
		assertArrayEquals(new String[] { "DEFAULT", "S" }, boDetails);
		assertTrue(service().setBODetailsForSameCurrency(Portal.request(of("ordering_currency=EUR",
				"payment_currency=USD")), "FT", "TRTPT", new String[2], true));
	}

	@Test
	void customerReferenceIsTheBranchReferenceAndTheBackOfficeReference() {
		// A deal, an id with abbreviation and a CUSTOMER request all give the branch reference, a
		// slash and the back office reference.
		assertEquals("LDN01/C0001", service().getFormattedCustomerReference(Portal.fxDeal("SPOT", "USD")));
		assertEquals("LDN01/C0001", service().getFormattedCustomerReference("CUST01", "ACME"));
		assertEquals("LDN01/C0001", service().getFormattedCustomerReference(Portal.request(CUSTOMER)));
		// BANKB has no treasury branch reference (see the next test), giving an empty string,
		// while an unknown customer in the id form gives null.
		assertEquals("", service().getFormattedCustomerReference(Portal.request(CUSTOMER, of("bank=BANKB"))));
		assertNull(service().getFormattedCustomerReference("UNKNOWN", "ACME"));
	}

	@Test
	void treasuryBranchReferenceOfABank() throws Exception {
		assertEquals("LDN01", TreasurySFXUtils.getTreasuryBranchReferenceFromBank("BANKA"));
		TreasuryTechnicalException none = assertThrows(TreasuryTechnicalException.class,
				() -> TreasurySFXUtils.getTreasuryBranchReferenceFromBank("BANKB"));
		// Only the message prefix is checked, so text after it may change.
		assertTrue(none.getMessage().startsWith("TREASURY_BRANCH_REFERENCE_NOT_FOUND"));
		TreasuryTechnicalException unknown = assertThrows(TreasuryTechnicalException.class,
				() -> TreasurySFXUtils.getTreasuryBranchReferenceFromBank("NOBANK"));
		assertTrue(unknown.getMessage().startsWith("TREASURY_TECHNICAL_ERROR"));
	}

	@Test
	void treasuryBranchReferencesListAndValidation() throws Exception {
		String xml = service().getTreasuryBranchReferencesXML(Portal.request());
		// Expected to hold one branch_reference per branch, with LDN01 first and NYC01 before
		// SGP01.
		assertTrue(xml.startsWith("<treasury_branch_references><branch_reference><branch_code>LDN01</branch_code>"
				+ "<branch_name>London treasury branch</branch_name></branch_reference>"), xml);
		assertTrue(xml.indexOf("NYC01") < xml.indexOf("SGP01"));
		// Passes as long as nothing is thrown; lower-case sgp01 below is rejected, so the check is
		// case-sensitive.
		service().isTreasuryBranchReferenceValid("SGP01", "en");
		TreasuryTechnicalException invalid = assertThrows(TreasuryTechnicalException.class,
				() -> service().isTreasuryBranchReferenceValid("sgp01", "en"));
		assertTrue(invalid.getMessage().startsWith("TREASURY_BRANCH_REFERENCE_INVALID"));
	}

	/**
	 * Writes one row with TNX_TYPE_CODE fixed to '01' and PROD_STAT_CODE to '03'; the table name
	 * is concatenated since JDBC binds only values.
	 */
	static void insert(String table, String refId, String tnxId, String subProduct, String tnxStat, String actionReq,
			int amount) throws Exception {
		try (Connection c = PoolBrokerService.getConnection();
				PreparedStatement s = c.prepareStatement("INSERT INTO " + table + " (REF_ID, TNX_ID, TNX_TYPE_CODE, "
						+ "SUB_PRODUCT_CODE, PROD_STAT_CODE, TNX_STAT_CODE, ACTION_REQ_CODE, TNX_AMT) VALUES (?, ?, '01', ?, '03', ?, ?, ?)")) {
			s.setString(1, refId);
			s.setString(2, tnxId);
			s.setString(3, subProduct);
			s.setString(4, tnxStat);
			s.setString(5, actionReq);
			s.setInt(6, amount);
			s.executeUpdate();
		}
	}

	@Test
	void transactionIdOfAReferenceAndThePendingAndZeroAmountChecks() throws Exception {
		// FX900001 has one row with TNX_STAT_CODE 03, action 80 and amount 0; FX900002 has two
		// rows, both status 04, one with action 80 and one with none.
		insert("FX_TNX", "FX900001", "5001", "SPOT", "03", "80", 0);
		insert("FX_TNX", "FX900002", "5002", "SPOT", "04", "80", 100);
		insert("FX_TNX", "FX900002", "5003", "SPOT", "04", null, 100);
		insert("TD_TNX", "TD900001", "6001", "TRTD", "03", "80", 100);
		// Lower-case fx still finds the FX_TNX row; a third argument of 03 instead of 01, the
		// TNX_TYPE_CODE insert writes, finds nothing.
		assertEquals("5001", service().retrieveTnxIdFromRefId("FX900001", "fx", "01", "03"));
		assertNull(service().retrieveTnxIdFromRefId("FX900001", "fx", "03", "03"));
		Exception twoRows = assertThrows(Exception.class,
				() -> service().retrieveTnxIdFromRefId("FX900002", "fx", "01", "03"));
		assertTrue(twoRows.getMessage().startsWith("N30123"));

		assertTrue(TreasurySFXUtils.hasActionRequiredPending("FX900001"));
		// FX900002 still has a row with action 80, but its status 04 differs from FX900001's 03,
		// so the status is expected to count.
		assertFalse(TreasurySFXUtils.hasActionRequiredPending("FX900002")); // processed
		assertTrue(TreasurySFXUtils.hasActionRequiredPendingForTDTRTD("TD900001"));
		assertTrue(TreasurySFXUtils.hasZeroAmount("FX900001"));
		assertFalse(TreasurySFXUtils.hasZeroAmount("FX900002"));
	}
}
