// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.product.util.builder;

import com.misys.portal.common.tools.XMLUtils;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.product.util.TransactionProductFile;

import java.io.StringReader;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the portal host: builds a transaction file of a product from the transaction's XML;
 * each element under the root sets the product field of its name.
 */
public class TransactionProductFileBuilder implements IProductFileBuilder {

	private final String productCode;
	private String subProductCode;
	private String xml;
	private TransactionProductFile file;

	private TransactionProductFileBuilder(String productCode) {
		this.productCode = productCode;
	}

	public static TransactionProductFileBuilder withProductCode(String productCode) {
		return new TransactionProductFileBuilder(productCode);
	}

	public TransactionProductFileBuilder withSubProductCode(String subProductCode) {
		this.subProductCode = subProductCode;
		return this;
	}

	public TransactionProductFileBuilder withXmlString(String xml) {
		this.xml = xml;
		return this;
	}

	public TransactionProductFileBuilder withLanguage(String language) {
		return this;
	}

	public TransactionProductFileBuilder withMode(String mode) {
		return this;
	}

	public IProductFileBuilder build() throws GTPException {
		file = ProductFactory.newFile(productCode);
		try {
			Node root = XMLUtils.getDocumentBuilderFactory().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					file.getProduct().string(n.getNodeName()).setValue(n.getTextContent());
				}
			}
		} catch (Exception e) {
			throw new GTPException("Cannot build the " + productCode + " file", e);
		}
		file.getProduct().string("sub_product_code").setValue(subProductCode);
		return this;
	}

	@Override
	public TransactionProductFile getProduct() {
		return file;
	}
}
