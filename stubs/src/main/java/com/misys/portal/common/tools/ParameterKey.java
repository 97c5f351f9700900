package com.misys.portal.common.tools;

import java.util.LinkedHashMap;

/** Stand-in for the portal host: the key of a parameter table lookup, column name to value. */
public class ParameterKey extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public void setBrch_code(String brchCode) {
		put("BRCH_CODE", brchCode);
	}

	public void setParm_id(String parmId) {
		put("PARM_ID", parmId);
	}

	public void setCompany_id(String companyId) {
		put("COMPANY_ID", companyId);
	}
}
