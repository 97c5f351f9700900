// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.common.tools;

import com.misys.portal.common.tracer.GTPException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.apache.turbine.Turbine;
import org.apache.turbine.util.RunData;

/**
 * Stand-in for the portal host: code lists from the configuration, a row a key
 * (codedata.&lt;code id&gt;.&lt;code_val&gt; = long_desc).
 */
public class CodeData {

	public static ListElementSet retrieveCodeData(RunData data, String brchCode, String companyId, String productCode,
			String subProductCode, String codeId, String language, ListComparator comparator, String parameter)
			throws GTPException {
		return retrieveCodeData(brchCode, companyId, productCode, subProductCode, codeId, language, comparator, true,
				parameter);
	}

	public static ListElementSet retrieveCodeData(String brchCode, String companyId, String productCode,
			String subProductCode, String codeId, String language, ListComparator comparator, boolean sorted,
			String parameter) throws GTPException {
		Configuration rows = Turbine.getConfiguration().subset("codedata." + codeId);
		List<ListElement> elements = new ArrayList<>();
		for (Iterator<?> keys = rows.getKeys(); keys.hasNext();) {
			String codeValue = keys.next().toString();
			Map<String, Object> row = new HashMap<>();
			row.put("code_val", codeValue);
			row.put("long_desc", rows.getString(codeValue));
			elements.add(new ListElement(row));
		}
		if (sorted && comparator != null) {
			elements.sort(comparator);
		}
		return new ListElementSet(elements);
	}
}
