package com.misys.portal.cash.beans;

import com.misys.portal.cash.product.td.common.TermDeposit;
import com.misys.portal.cash.product.td.common.TermDepositFile;

import java.math.BigDecimal;
import java.sql.Timestamp;

/** Stand-in for the portal host: a term deposit quote. */
public class QuoteDeposit extends Quote {

	public QuoteDeposit() {
	}

	public QuoteDeposit(TermDepositFile file) {
		TermDeposit td = file.getTermDeposit();
		setRefId(file.getRef_id().getValue());
		setTradeId(td.getTrade_id().getValue());
		setType(td.getSub_product_code().getValue());
		setCurrency(td.getCur_code().getValue());
		setAmount(td.getAmt().getValue());
		setValueDate(td.getValue_date().getValue());
		setMaturityDate(td.getMaturity_date().getValue());
	}

	public Timestamp getMaturityDate() { return get("maturityDate"); }
	public void setMaturityDate(Timestamp date) { set("maturityDate", date); }
	public void setMaturityDateTermCode(String code) { set("maturityDateTermCode", code); }
	public void setMaturityDateTermNumber(String number) { set("maturityDateTermNumber", number); }
	public void setInterest_capitalisation(String capitalisation) { set("interestCapitalisation", capitalisation); }
	public void setIncAmt(BigDecimal amount) { set("incAmt", amount); }
	public void setDecAmt(BigDecimal amount) { set("decAmt", amount); }
	public void setReason(String reason) { set("reason", reason); }
}
