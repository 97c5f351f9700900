// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.product.util;

import com.misys.portal.common.bulk.BulkObject;
import com.misys.portal.common.bulk.field.BulkField;
import com.misys.portal.common.bulk.field.DateField;
import com.misys.portal.common.bulk.field.StringField;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.product.common.CrossReference;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the portal host: a transaction file, the product with its transaction stamps, its
 * main bank and its cross references. The file's fields are the product's fields.
 */
public class TransactionProductFile {

	private static final Logger LOG = LoggerFactory.getLogger(TransactionProductFile.class);

	/** The bank that keeps the customer's account. */
	public static class MainBank extends BulkObject {
		public StringField getAbbv_name() { return string("abbv_name"); }
	}

	private final BulkObject product;
	private final MainBank mainBank = new MainBank();
	private final List<CrossReference> crossReferences = new ArrayList<>();

	protected TransactionProductFile(BulkObject product, String productCode) {
		this.product = product;
		getProduct_code().setValue(productCode);
	}

	public BulkObject getProduct() { return product; }
	public BulkObject getTransactionProduct() { return product; }
	public MainBank getMain_bank() { return mainBank; }
	public List<CrossReference> getCrossReferences() { return crossReferences; }

	public StringField getRef_id() { return product.string("ref_id"); }
	public StringField getTnx_id() { return product.string("tnx_id"); }
	public StringField getProduct_code() { return product.string("product_code"); }
	public StringField getProd_stat_code() { return product.string("prod_stat_code"); }
	public StringField getBo_ref_id() { return product.string("bo_ref_id"); }
	public BulkField<BigDecimal> getAmt() { return product.value("amt"); }
	public DateField getTnx_val_date() { return product.date("tnx_val_date"); }
	public DateField getInp_dttm() { return product.date("inp_dttm"); }
	public BulkField<Integer> getInp_user_id() { return product.value("inp_user_id"); }
	public DateField getCtl_dttm() { return product.date("ctl_dttm"); }
	public BulkField<Integer> getCtl_user_id() { return product.value("ctl_user_id"); }
	public DateField getRelease_dttm() { return product.date("release_dttm"); }
	public BulkField<Integer> getRelease_user_id() { return product.value("release_user_id"); }
	public DateField getBo_inp_dttm() { return product.date("bo_inp_dttm"); }
	public BulkField<Integer> getBo_inp_user_id() { return product.value("bo_inp_user_id"); }
	public DateField getBo_release_dttm() { return product.date("bo_release_dttm"); }
	public BulkField<Integer> getBo_release_user_id() { return product.value("bo_release_user_id"); }

	/** Takes the other file's values, as a new transaction on the same deal does. */
	public void completeWith(TransactionProductFile other) throws GTPException {
		product.copyFrom(other.product);
		mainBank.copyFrom(other.mainBank);
	}

	/** Records a cross reference from the other file to this one. */
	public void linkTnxfile(TransactionProductFile other, String typeCode) throws GTPException {
		CrossReference link = new CrossReference();
		link.getRef_id().setValue(other.getRef_id().getValue());
		link.getTnx_id().setValue(other.getTnx_id().getValue());
		link.getProduct_code().setValue(other.getProduct_code().getValue());
		link.getChild_ref_id().setValue(getRef_id().getValue());
		link.getChild_product_code().setValue(getProduct_code().getValue());
		link.getType_code().setValue(typeCode);
		crossReferences.add(link);
	}

	public void save() {
		LOG.info("Saved {} transaction {}/{}", getProduct_code().getValue(), getRef_id().getValue(), getTnx_id().getValue());
	}
}
