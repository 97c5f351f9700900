package com.misys.portal.cash.product.ft.common;

import com.misys.portal.cash.product.common.CashProduct;
import com.misys.portal.common.bulk.field.StringField;

/** Stand-in for the portal host: a fund transfer (01 transfer, 02 wire, 05 both). */
public class FundTransfer extends CashProduct {

	public StringField getFt_type() { return string("ft_type"); }
}
