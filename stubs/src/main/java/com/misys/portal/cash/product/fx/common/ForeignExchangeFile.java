package com.misys.portal.cash.product.fx.common;

import com.misys.portal.cash.beans.Quote;
import com.misys.portal.product.util.TransactionProductFile;

/** Stand-in for the portal host: the transaction file of a foreign exchange deal. */
public class ForeignExchangeFile extends TransactionProductFile {

	public ForeignExchangeFile() {
		super(new ForeignExchange(), "FX");
	}

	public ForeignExchange getForeignExchange() {
		return (ForeignExchange) getProduct();
	}

	/** Copies the takedown asked for by the quote into the transaction. */
	public void updateFromTakedownQuote(Quote quote, String language) {
		getForeignExchange().string("sub_tnx_type_code").setValue(quote.getSubTnxTypeCode());
		getForeignExchange().getTnx_amt().setValue(quote.getUpdateAmount());
		getForeignExchange().getTnx_cur_code().setValue(getForeignExchange().getFx_cur_code().getValue());
		getForeignExchange().date("takedown_value_date").setValue(quote.getUpdateValueDate());
		getForeignExchange().getRemarks().setValue(quote.getRemarks());
	}
}
