package com.misys.portal.treasury.utils;

import com.misys.portal.common.boreference.BOReferenceBrokerService;
import com.misys.portal.common.tracer.GTPException;
import com.misys.portal.security.GTPSecurity;
import com.misys.portal.security.crypto.Crypto;

import org.apache.turbine.util.RunData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the portal host: the customer reference that the back office knows. */
public class TreasuryUtils {

	private static final Logger LOG = LoggerFactory.getLogger(TreasuryUtils.class);

	/** "treasury branch reference of the bank/back-office customer reference", or "" when unknown. */
	public static String getFormattedCustomerReference(RunData data) {
		try {
			String custRef = Crypto.decrypt(data.getParameters().getString("applicant_reference"));
			return GTPSecurity.getCompany(data.getParameters().getString("bank")).getTreasury_branch_reference() + "/"
					+ BOReferenceBrokerService.getBOTypeCustRef(custRef, data.getParameters().getString("productcode"));
		} catch (GTPException e) {
			LOG.error("No customer reference", e);
			return "";
		}
	}
}
