package com.misys.portal.cash.product.td.common;

import com.misys.portal.cash.product.common.CashProduct;
import com.misys.portal.common.bulk.field.DateField;

/** Stand-in for the portal host: a term deposit. */
public class TermDeposit extends CashProduct {

	public DateField getMaturity_date() { return date("maturity_date"); }
}
