// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.common.tools;

import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.security.crypto.Crypto;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.turbine.Turbine;
import org.w3c.dom.Document;

/** Stand-in for the portal host: the portal's helpers for references, XML, accounts and JDBC. */
public class Utils {

	public static String decryptApplicantReference(String reference) throws GTPException {
		return Crypto.decrypt(reference);
	}

	/** The text of the first element of that name, or null. */
	public static String extractXmlTagValue(String xml, String tag) {
		if (xml == null) {
			return null;
		}
		Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">(.*?)</" + Pattern.quote(tag) + ">", Pattern.DOTALL)
				.matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** The text at the path, empty when nothing is there. */
	public static String extractXmlTagValueFromXPath(Document document, String xpath) throws GTPException {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
		} catch (XPathExpressionException e) {
			throw new GTPException("Bad path " + xpath, e);
		}
	}

	/** The account's type from the host data (host.account.&lt;number&gt;.type). */
	public static String getAccountType(String accountNo) throws GTPException {
		String type = Turbine.getConfiguration().getString("host.account." + accountNo + ".type");
		if (type == null) {
			throw new GTPException("Unknown account " + accountNo);
		}
		return type;
	}

	public static void bindValueToPreparedStatement(PreparedStatement statement, List<Object> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			statement.setObject(i + 1, values.get(i));
		}
	}

	public static void closeResources(Connection connection, PreparedStatement statement, ResultSet resultSet) {
		for (AutoCloseable resource : new AutoCloseable[] { resultSet, statement, connection }) {
			try {
				if (resource != null) {
					resource.close();
				}
			} catch (Exception e) {
				// already closed
			}
		}
	}
}
