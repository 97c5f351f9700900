package com.misys.portal.cash.beans;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** Stand-in for the portal host: a fund transfer request or answer, with its payment instructions. */
public class FTDataBean extends CashProductBean {

	/** The payment's instructions: beneficiary, ordering customer, intermediary and details. */
	public static class AdditionalInstructions {
		private final Map<String, String> values = new LinkedHashMap<>();
		private void set(String name, String value) { values.put(name, value); }
		public void setBeneficiary_name(String v) { set("beneficiary_name", v); }
		public void setBeneficiary_address(String v) { set("beneficiary_address", v); }
		public void setBeneficiary_city(String v) { set("beneficiary_city", v); }
		public void setBeneficiary_country_code(String v) { set("beneficiary_country_code", v); }
		public void setBene_details_clrc(String v) { set("bene_details_clrc", v); }
		public void setBeneficiary_account(String v) { set("beneficiary_account", v); }
		public void setBeneficiary_bank(String v) { set("beneficiary_bank", v); }
		public void setBeneficiary_bank_routing_number(String v) { set("beneficiary_bank_routing_number", v); }
		public void setBeneficiary_bank_branch(String v) { set("beneficiary_bank_branch", v); }
		public void setBeneficiary_bank_address(String v) { set("beneficiary_bank_address", v); }
		public void setBeneficiary_bank_city(String v) { set("beneficiary_bank_city", v); }
		public void setBeneficiary_bank_country_code(String v) { set("beneficiary_bank_country_code", v); }
		public void setBeneficiary_bank_clrc(String v) { set("beneficiary_bank_clrc", v); }
		public void setBeneficiary_bank_bic(String v) { set("beneficiary_bank_bic", v); }
		public void setOrdering_cust_name(String v) { set("ordering_cust_name", v); }
		public void setOrdering_cust_account(String v) { set("ordering_cust_account", v); }
		public void setOrdering_cust_address(String v) { set("ordering_cust_address", v); }
		public void setOrdering_cust_address_2(String v) { set("ordering_cust_address_2", v); }
		public void setOrdering_cust_citystate(String v) { set("ordering_cust_citystate", v); }
		public void setOrdering_cust_country(String v) { set("ordering_cust_country", v); }
		public void setOrder_details_clrc(String v) { set("order_details_clrc", v); }
		public void setSwift_charges_type(String v) { set("swift_charges_type", v); }
		public void setIntermediary_bank(String v) { set("intermediary_bank", v); }
		public void setIntermediary_address(String v) { set("intermediary_address", v); }
		public void setIntermediary_address_2(String v) { set("intermediary_address_2", v); }
		public void setIntermediary_city(String v) { set("intermediary_city", v); }
		public void setIntermediary_country_code(String v) { set("intermediary_country_code", v); }
		public void setInter_bank_clrc(String v) { set("inter_bank_clrc", v); }
		public void setIntermediary_bic(String v) { set("intermediary_bic", v); }
		public void setIntermediary_aba_routing_no(String v) { set("intermediary_aba_routing_no", v); }
		public void setRouting_instructions_1(String v) { set("routing_instructions_1", v); }
		public void setRouting_instructions_2(String v) { set("routing_instructions_2", v); }
		public void setRouting_instructions_3(String v) { set("routing_instructions_3", v); }
		public void setRouting_instructions_4(String v) { set("routing_instructions_4", v); }
		public void setRouting_instructions_5(String v) { set("routing_instructions_5", v); }
		public void setRouting_instructions_6(String v) { set("routing_instructions_6", v); }
		public void setPayment_details_1(String v) { set("payment_details_1", v); }
		public void setPayment_details_2(String v) { set("payment_details_2", v); }
		public void setPayment_details_3(String v) { set("payment_details_3", v); }
		public void setPayment_details_4(String v) { set("payment_details_4", v); }
	}

	/** The payment information of the transfer. */
	public static class PaymentInformation {
		private final AdditionalInstructions additionalInstructions = new AdditionalInstructions();
		public AdditionalInstructions getAdditional_instructions() { return additionalInstructions; }
	}

	private final PaymentInformation paymentInformation = new PaymentInformation();

	public PaymentInformation getPaymentInformation() { return paymentInformation; }

	public void setMode(String mode) { set("mode", mode); }
	public String getFx_deal_no() { return get("fx_deal_no"); }
	public void setFx_deal_no(String dealNo) { set("fx_deal_no", dealNo); }
	public String getPayment_deal_no() { return get("payment_deal_no"); }
	public void setPayment_deal_no(String dealNo) { set("payment_deal_no", dealNo); }
	public String getXfer_deal_no() { return get("xfer_deal_no"); }
	public void setXfer_deal_no(String dealNo) { set("xfer_deal_no", dealNo); }
	public void setFundTransferType(String type) { set("fundTransferType", type); }
	public void setDebitAccountNumber(String account) { set("debitAccountNumber", account); }
	public void setInstructionIndicator(String indicator) { set("instructionIndicator", indicator); }
	public void setExecutionDate(Timestamp date) { set("executionDate", date); }
	public void setExecutionTenor(String tenor) { set("executionTenor", tenor); }
	public void setFeeAccount(String account) { set("feeAccount", account); }
	public void setTransferAmount(BigDecimal amount) { set("transferAmount", amount); }
	public void setTransferAccountNumber(String account) { set("transferAccountNumber", account); }
	public String getTransferCurrency() { return get("transferCurrency"); }
	public void setTransferCurrency(String currency) { set("transferCurrency", currency); }
	public void setTransferAccountName(String name) { set("transferAccountName", name); }
	public void setTransferReference(String reference) { set("transferReference", reference); }
	public String getPaymentCurrency() { return get("paymentCurrency"); }
	public void setPaymentCurrency(String currency) { set("paymentCurrency", currency); }
	public BigDecimal getPaymentAmount() { return get("paymentAmount"); }
	public void setPaymentAmount(BigDecimal amount) { set("paymentAmount", amount); }
	public BigDecimal getDebitAmount() { return get("debitAmount"); }
	public void setDebitAmount(BigDecimal amount) { set("debitAmount", amount); }
	public void setBeneficiaryName(String name) { set("beneficiaryName", name); }
	public void setxCCYInd(boolean crossCurrency) { set("xCCYInd", crossCurrency); }

	/** The bean's JSON with the standing instructions of the given payment information. */
	public JSONObject toJSONplusStandingInstructions(PaymentInformation information) {
		return toJSON().put("paymentInformation", new JSONObject(information.getAdditional_instructions().values));
	}
}
