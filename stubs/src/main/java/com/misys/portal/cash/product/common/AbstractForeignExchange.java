package com.misys.portal.cash.product.common;

import com.misys.portal.common.bulk.field.StringField;

/** Stand-in for the portal host: the foreign exchange product. */
public abstract class AbstractForeignExchange extends CashProduct {

	public void setCtrps(StringField field) { put("ctrps", field); }
}
