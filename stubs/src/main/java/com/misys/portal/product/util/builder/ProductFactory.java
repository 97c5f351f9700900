package com.misys.portal.product.util.builder;

import com.misys.portal.cash.product.ft.common.FundTransferFile;
import com.misys.portal.cash.product.fx.common.ForeignExchangeFile;
import com.misys.portal.cash.product.td.common.TermDepositFile;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.product.util.TransactionProductFile;

/** Stand-in for the portal host: what the portal keeps for each product code. */
public class ProductFactory {

	public static String getTransactionTableName(String productCode) {
		return productCode + "_TNX";
	}

	static TransactionProductFile newFile(String productCode) throws GTPException {
		switch (productCode) {
		case "FX":
			return new ForeignExchangeFile();
		case "TD":
			return new TermDepositFile();
		case "FT":
			return new FundTransferFile();
		default:
			throw new GTPException("Unknown product " + productCode);
		}
	}
}
