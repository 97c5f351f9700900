package com.misys.portal.common.tools;

import javax.xml.parsers.DocumentBuilderFactory;

/** Stand-in for the portal host: the portal's XML parser settings. */
public class XMLUtils {

	public static DocumentBuilderFactory getDocumentBuilderFactory() {
		return DocumentBuilderFactory.newInstance();
	}
}
