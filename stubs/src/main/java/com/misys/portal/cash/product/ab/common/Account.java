package com.misys.portal.cash.product.ab.common;

import com.misys.portal.common.bulk.BulkObject;
import com.misys.portal.common.bulk.field.StringField;

/** Stand-in for the portal host: a customer account. */
public class Account extends BulkObject {

	public StringField getAccount_no() { return string("account_no"); }
}
