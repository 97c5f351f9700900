package com.misys.portal.cash.product.fx.common;

import com.misys.portal.cash.product.common.AbstractForeignExchange;
import com.misys.portal.common.bulk.field.BulkField;
import com.misys.portal.common.bulk.field.DateField;
import com.misys.portal.common.bulk.field.StringField;

import java.math.BigDecimal;

/** Stand-in for the portal host: a foreign exchange deal. */
public class ForeignExchange extends AbstractForeignExchange {

	public StringField getFx_cur_code() { return string("fx_cur_code"); }
	public StringField getCounter_cur_code() { return string("counter_cur_code"); }
	public StringField getTnx_counter_cur_code() { return string("tnx_counter_cur_code"); }
	public BulkField<BigDecimal> getCounter_amt() { return value("counter_amt"); }
	public BulkField<BigDecimal> getTnx_counter_amt() { return value("tnx_counter_amt"); }
	public StringField getRemarks() { return string("remarks"); }
	public BulkField<Integer> getInp_user_id() { return value("inp_user_id"); }

	public void setTnx_val_date(DateField field) { put("tnx_val_date", field); }

	/** Sub transaction "31": a takedown of a window forward. */
	public boolean isTakedown() {
		return "31".equals(string("sub_tnx_type_code").getValue());
	}
}
