package com.misys.portal.cash.beans;

import com.misys.portal.cash.product.fx.common.ForeignExchange;
import com.misys.portal.cash.product.fx.common.ForeignExchangeFile;

import java.math.BigDecimal;
import java.sql.Timestamp;

/** Stand-in for the portal host: a foreign exchange quote. */
public class Quote extends CashProductBean {

	public Quote() {
	}

	/** Loads the deal of the file; its transaction amount and date are the change asked for. */
	public Quote(ForeignExchangeFile file) {
		ForeignExchange fx = file.getForeignExchange();
		setRefId(file.getRef_id().getValue());
		setTradeId(fx.getTrade_id().getValue());
		setBoRefId(fx.getBo_ref_id().getValue());
		setType(fx.getSub_product_code().getValue());
		setCurrency(fx.getFx_cur_code().getValue());
		setAmount(fx.<BigDecimal>value("fx_amt").getValue());
		setCounterCurrency(fx.getCounter_cur_code().getValue());
		setCounterAmount(fx.getCounter_amt().getValue());
		setRate(fx.getRate().getValue());
		setValueDate(fx.getValue_date().getValue());
		setUpdateAmount(fx.getTnx_amt().getValue());
		setUpdateValueDate(fx.getTnx_val_date().getValue());
	}

	public String getType() { return get("type"); }
	public void setType(String type) { set("type", type); }
	public void setContractType(String contractType) { set("contractType", contractType); }
	public String getCounterCurrency() { return get("counterCurrency"); }
	public void setCounterCurrency(String currency) { set("counterCurrency", currency); }
	public BigDecimal getCounterAmount() { return get("counterAmount"); }
	public void setCounterAmount(BigDecimal amount) { set("counterAmount", amount); }
	public Timestamp getValueDate() { return get("valueDate"); }
	public void setValueDate(Timestamp date) { set("valueDate", date); }
	public void setValueDateTermCode(String code) { set("valueDateTermCode", code); }
	public void setValueDateTermNumber(String number) { set("valueDateTermNumber", number); }
	public void setNearAmount(BigDecimal amount) { set("nearAmount", amount); }
	public void setNearCounterAmount(BigDecimal amount) { set("nearCounterAmount", amount); }
	public void setNearValueDate(Timestamp date) { set("nearValueDate", date); }
	public void setNearValueDateTermCode(String code) { set("nearValueDateTermCode", code); }
	public void setNearValueDateTermNumber(String number) { set("nearValueDateTermNumber", number); }
	public void setOptionValueDate(Timestamp date) { set("optionValueDate", date); }
	public void setOptionValueDateTermCode(String code) { set("optionValueDateTermCode", code); }
	public void setOptionValueDateTermNumber(String number) { set("optionValueDateTermNumber", number); }
	public void setSacct(String account) { set("sacct", account); }
	public void setSmeans(String means) { set("smeans", means); }
	public String getSubTnxTypeCode() { return get("subTnxTypeCode"); }
	public void setSubTnxTypeCode(String code) { set("subTnxTypeCode", code); }
	public String getRemarks() { return get("remarks"); }
	public BigDecimal getUpdateAmount() { return get("updateAmount"); }
	public void setUpdateAmount(BigDecimal amount) { set("updateAmount", amount); }
	public void setUpdateCurrency(String currency) { set("updateCurrency", currency); }
	public Timestamp getUpdateValueDate() { return get("updateValueDate"); }
	public void setUpdateValueDate(Timestamp date) { set("updateValueDate", date); }
	public void setUpdateValueDateTermCode(String code) { set("updateValueDateTermCode", code); }
	public void setUpdateValueDateTermNumber(String number) { set("updateValueDateTermNumber", number); }
	public String getUpdateBoRefId() { return get("updateBoRefId"); }
	public void setUpdateBoRefId(String boRefId) { set("updateBoRefId", boRefId); }
}
