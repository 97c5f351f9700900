package com.misys.portal.cash.beans;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the portal host: a treasury request or answer exchanged with a back office. The set
 * values are kept by name, and toJSON gives those that are set, as the browser receives them.
 */
public class CashProductBean {

	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Map<String, Object> additionalFields = new HashMap<>();
	private final Map<String, Object> masterAdditionalFields = new HashMap<>();

	protected void set(String name, Object value) {
		values.put(name, value);
	}

	@SuppressWarnings("unchecked")
	protected <T> T get(String name) {
		return (T) values.get(name);
	}

	public int getStatus() { Integer status = get("status"); return status == null ? 0 : status; }
	public void setStatus(int status) { set("status", status); }
	public void setOpicsError(String error) { set("opicsError", error); }
	public String getLanguage() { return get("language"); }
	public void setLanguage(String language) { set("language", language); }
	public void setApplicantReference(String reference) { set("applicantReference", reference); }
	public void setRefId(String refId) { set("refId", refId); }
	public String getRecId() { return get("recId"); }
	public void setRecId(String recId) { set("recId", recId); }
	public String getTradeId() { return get("tradeId"); }
	public void setTradeId(String tradeId) { set("tradeId", tradeId); }
	public String getBoRefId() { return get("boRefId"); }
	public void setBoRefId(String boRefId) { set("boRefId", boRefId); }
	public String getBoTnxId() { return get("boTnxId"); }
	public void setBoTnxId(String boTnxId) { set("boTnxId", boTnxId); }
	public String getCurrency() { return get("currency"); }
	public void setCurrency(String currency) { set("currency", currency); }
	public BigDecimal getAmount() { return get("amount"); }
	public void setAmount(BigDecimal amount) { set("amount", amount); }
	public BigDecimal getRate() { return get("rate"); }
	public void setRate(BigDecimal rate) { set("rate", rate); }
	public void setRemarks(String remarks) { set("remarks", remarks); }
	public void setValidity(int seconds) { set("validity", seconds); }
	public boolean hasStandingInstructions() { return Boolean.TRUE.equals(get("standingInstructions")); }
	public void setStandingInstructions(boolean required) { set("standingInstructions", required); }

	public Object getAdditionalField(String name) { return additionalFields.get(name); }
	public void addAdditionalField(String name, Object value) { additionalFields.put(name, value); }
	public Map<String, Object> getAdditionalFields() { return additionalFields; }
	public Map<String, Object> getMasterAdditionalFields() { return masterAdditionalFields; }

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		values.forEach((name, value) -> {
			if (value != null) {
				json.put(name, value instanceof Timestamp ? value.toString() : value);
			}
		});
		return json;
	}
}
