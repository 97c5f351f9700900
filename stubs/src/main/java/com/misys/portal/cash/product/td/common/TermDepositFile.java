package com.misys.portal.cash.product.td.common;

import com.misys.portal.product.util.TransactionProductFile;

/** Stand-in for the portal host: the transaction file of a term deposit. */
public class TermDepositFile extends TransactionProductFile {

	public TermDepositFile() {
		super(new TermDeposit(), "TD");
	}

	public TermDeposit getTermDeposit() {
		return (TermDeposit) getProduct();
	}
}
