package com.misys.portal.cash.product.ft.common;

import com.misys.portal.common.security.GTPAuthorisation;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.product.util.TransactionProductFile;

import org.apache.turbine.util.RunData;

/** Stand-in for the portal host: the transaction file of a fund transfer. */
public class FundTransferFile extends TransactionProductFile {

	public FundTransferFile() {
		super(new FundTransfer(), "FT");
	}

	public FundTransfer getFundTransfer() {
		return (FundTransfer) getProduct();
	}

	/** A draft is saved unsigned; any other mode signs the transfer for release. */
	public GTPAuthorisation signProductFile(RunData data, String mode, String tnxTypeCode) throws GTPException {
		boolean signed = !"DRAFT".equals(mode);
		return new GTPAuthorisation(signed, signed ? "A" : "D");
	}
}
