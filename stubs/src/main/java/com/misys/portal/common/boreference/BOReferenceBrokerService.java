package com.misys.portal.common.boreference;

import com.misys.portal.common.tracer.GTPException;

import org.apache.turbine.Turbine;

/**
 * Stand-in for the portal host: a customer's references in the back office, from the host data
 * (host.customer.&lt;reference&gt;.bo_reference and .bank).
 */
public class BOReferenceBrokerService {

	public static String getBOTypeCustRef(String custRef, String productCode) throws GTPException {
		return customer(custRef, "bo_reference");
	}

	public static String getBankNameFromCustRef(String custRef, String custAbbvName) throws GTPException {
		return customer(custRef, "bank");
	}

	private static String customer(String custRef, String what) throws GTPException {
		String value = Turbine.getConfiguration().getString("host.customer." + custRef + "." + what);
		if (value == null) {
			throw new GTPException("No " + what + " for customer reference " + custRef);
		}
		return value;
	}
}
