/*
 * Builds a place-order request for a fund transfer wire with JSONBuilderSFX and checks the
 * extendedProperties it carries, then the service's account type and settlement lookups. wireOrder
 * passes the builder a three-element list, the string SFX, a request holding the transaction XML,
 * and an FTDataBean in EUR to USD, and flattens the property array into a key-to-value map; the
 * two wire tests differ only in instructions_type.
 */
package com.peltedex.portal.treasury;

import static com.peltedex.portal.treasury.Portal.CUSTOMER;
import static com.peltedex.portal.treasury.Portal.of;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.peltedex.portal.treasury.utils.JSONBuilderSFX;
import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.common.tracer.GTPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The extended properties of a wire order placed with SeamlessFX, and the account helpers. */
class WireExtendedPropertiesTest {

	@BeforeAll
	static void start() throws Exception {
		Portal.start();
	}

	static Map<String, String> wireOrder(String instructionsType) throws GTPException {
		// The beneficiary values sit in bank_payment, a second beneficiary account and payment
		// details in its nested additionalBankInstructions, and the intermediary fields at the top
		// level.
		String xml = "<ft_tnx_record><sub_product_code>TRTPT</sub_product_code><rec_id>R1</rec_id>"
				+ "<applicant_reference>CUST01</applicant_reference><rate>1.0845</rate><applicant_act_no>1001</applicant_act_no>"
				+ "<applicant_act_amt>1000</applicant_act_amt><applicant_cur_code>EUR</applicant_cur_code>"
				+ "<payment_cur_code>USD</payment_cur_code><request_value_code>SPOT</request_value_code>"
				+ "<instructions_type>" + instructionsType + "</instructions_type>"
				+ "<intermediary_bank_country>US</intermediary_bank_country><intermediary_bank_aba>026009593</intermediary_bank_aba>"
				+ "<bank_payment><instruction_indicator>STANDING</instruction_indicator>"
				+ "<beneficiary_account>GB00BENE</beneficiary_account><beneficiary_bank_bic>BENEGB2L</beneficiary_bank_bic>"
				+ "<additionalBankInstructions><beneficiary_account>ADD123</beneficiary_account>"
				+ "<payment_details_1>INV 42</payment_details_1></additionalBankInstructions></bank_payment></ft_tnx_record>";
		FTDataBean ft = new FTDataBean();
		ft.setCurrency("EUR");
		ft.setTransferCurrency("USD");
		List<Object> message = new ArrayList<>();
		message.add("SFX");
		message.add(Portal.request(CUSTOMER, of("productcode=FT", "subproductcode=TRTPT", "operation=SUBMIT",
				"mode=UNSIGNED", "tnxtype=01", "transactiondata=" + xml)));
		message.add(ft);
		JSONArray properties = new JSONBuilderSFX().buildPlaceOrderRequest(message, false).getJSONArray("extendedProperties");
		Map<String, String> byKey = new HashMap<>();
		for (int i = 0; i < properties.length(); i++) {
			JSONObject p = properties.getJSONObject(i);
			// optString with a null default keeps a property without value as null; a repeated key
			// keeps its last value.
			byKey.put(p.getString("key"), p.optString("value", null));
		}
		return byKey;
	}

	@Test
	void wireWithBankInstructionsCarriesTheBankPaymentValues() throws Exception {
		Map<String, String> props = wireOrder("01");
		assertEquals("BI", props.get("instructionType"));
		assertEquals("GB00BENE", props.get("beneficiaryAccount"));
		assertEquals("BENEGB2L", props.get("beneficiaryBankBic"));
		// The nested beneficiary_account arrives under its own key, apart from the bank_payment
		// one.
		assertEquals("ADD123", props.get("additionBeneficiaryAccount"));
		assertEquals("INV 42", props.get("paymentDetails1"));
		// None of these three values appears in the XML.
		assertEquals("SETA", props.get("debitAcctType"));
		assertEquals("NOS", props.get("debitAcctSmeans"));
		assertEquals("B", props.get("DRCRIND"));
	}

	@Test
	void wireWithFreeFormatInstructionsCarriesTheIntermediaryAba() throws Exception {
		Map<String, String> props = wireOrder("02");
		// With 02 the keys keep the XML element names in snake_case, and beneficiary_account holds
		// the bank_payment value, not ADD123.
		assertEquals("FFI", props.get("instructionType"));
		assertEquals("026009593", props.get("intermediary_bank_aba"));
		assertEquals("US", props.get("intermediary_bank_country"));
		assertEquals("GB00BENE", props.get("beneficiary_account"));
	}

	@Test
	void accountTypeAndSettlementMeansOfTheUsersAccounts() {
		// Account 1002 has type CN and settlement VOS, 2001 has type 01 and no settlement value,
		// and an unknown account gives null.
		assertEquals("CN", Portal.service().getAccountTypeDesc("1002"));
		assertEquals("01", Portal.service().getAccountTypeDesc("2001"));
		assertNull(Portal.service().getAccountTypeDesc("9999"));
		assertEquals("VOS", Portal.service().getSettlementField(Portal.request(), "1002"));
		assertNull(Portal.service().getSettlementField(Portal.request(), "2001"));
	}
}
