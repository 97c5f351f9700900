package com.misys.portal.product.util.builder;

import com.misys.portal.product.util.TransactionProductFile;

/** Stand-in for the portal host: builds a transaction file. */
public interface IProductFileBuilder {

	TransactionProductFile getProduct();
}
