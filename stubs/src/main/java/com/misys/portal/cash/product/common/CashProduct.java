package com.misys.portal.cash.product.common;

import com.misys.portal.common.bulk.BulkObject;
import com.misys.portal.common.bulk.field.BulkField;
import com.misys.portal.common.bulk.field.DateField;
import com.misys.portal.common.bulk.field.StringField;

import java.math.BigDecimal;

/** Stand-in for the portal host: the fields that the treasury products share. */
public class CashProduct extends BulkObject {

	public StringField getSub_product_code() { return string("sub_product_code"); }
	public StringField getApplicant_reference() { return string("applicant_reference"); }
	public StringField getBrch_code() { return string("brch_code"); }
	public StringField getTrade_id() { return string("trade_id"); }
	public StringField getRec_id() { return string("rec_id"); }
	public StringField getBo_ref_id() { return string("bo_ref_id"); }
	public StringField getBo_tnx_id() { return string("bo_tnx_id"); }
	public StringField getAction_req_code() { return string("action_req_code"); }
	public StringField getCur_code() { return string("cur_code"); }
	public StringField getTnx_cur_code() { return string("tnx_cur_code"); }
	public BulkField<BigDecimal> getAmt() { return value("amt"); }
	public BulkField<BigDecimal> getTnx_amt() { return value("tnx_amt"); }
	public BulkField<BigDecimal> getRate() { return value("rate"); }
	public DateField getValue_date() { return date("value_date"); }
	public DateField getTnx_val_date() { return date("tnx_val_date"); }

	/** Action required "80": standing instructions are awaited for this deal. */
	public boolean isInstructions() {
		return "80".equals(getAction_req_code().getValue());
	}

	public void setBr(StringField field) { put("br", field); }
	public void setPrid(StringField field) { put("prid", field); }
	public void setProdcode(StringField field) { put("prodcode", field); }
	public void setProdtype(StringField field) { put("prodtype", field); }
	public void setRequest_type(StringField field) { put("request_type", field); }
}
