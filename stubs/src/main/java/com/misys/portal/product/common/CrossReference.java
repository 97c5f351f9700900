package com.misys.portal.product.common;

import com.misys.portal.common.bulk.BulkObject;
import com.misys.portal.common.bulk.field.StringField;

/** Stand-in for the portal host: a link from one transaction to another. */
public class CrossReference extends BulkObject {

	public StringField getBrch_code() { return string("brch_code"); }
	public StringField getRef_id() { return string("ref_id"); }
	public StringField getTnx_id() { return string("tnx_id"); }
	public StringField getProduct_code() { return string("product_code"); }
	public StringField getChild_ref_id() { return string("child_ref_id"); }
	public StringField getChild_product_code() { return string("child_product_code"); }
	public StringField getType_code() { return string("type_code"); }
}
