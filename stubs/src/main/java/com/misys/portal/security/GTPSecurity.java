package com.misys.portal.security;

import com.misys.portal.common.tracer.CompanyNotFoundException;
import com.misys.portal.common.tracer.GTPException;

import org.apache.commons.lang.StringUtils;
import org.apache.turbine.Turbine;

/**
 * Stand-in for the portal host: the companies, from the host data (host.company.&lt;abbreviated
 * name&gt; = treasury branch reference, empty when it has none).
 */
public class GTPSecurity {

	public static GTPCompany getCompany(String abbvName) throws GTPException {
		String key = "host.company." + abbvName;
		if (abbvName == null || !Turbine.getConfiguration().containsKey(key)) {
			throw new CompanyNotFoundException(abbvName);
		}
		return new GTPCompany(StringUtils.trimToNull(Turbine.getConfiguration().getString(key)));
	}
}
