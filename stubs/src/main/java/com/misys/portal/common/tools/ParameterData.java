package com.misys.portal.common.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.turbine.Turbine;

/**
 * Stand-in for the portal host: rows of a parameter table from the configuration:
 * parameter.&lt;id&gt;.columns names the columns and each parameter.&lt;id&gt;.row gives one row,
 * values apart by blanks.
 */
public class ParameterData {

	private final Map<String, String> data = new HashMap<>();

	public String getData(String column) {
		return data.get(column);
	}

	public static List<ParameterData> retrieveAllParameterSet(ParameterKey key) {
		String prefix = "parameter." + key.get("PARM_ID");
		String[] columns = Turbine.getConfiguration().getString(prefix + ".columns", "").split("\\s+");
		List<ParameterData> rows = new ArrayList<>();
		for (String line : Turbine.getConfiguration().getStringArray(prefix + ".row")) {
			ParameterData row = new ParameterData();
			String[] values = line.trim().split("\\s+");
			for (int i = 0; i < columns.length && i < values.length; i++) {
				row.data.put(columns[i], values[i]);
			}
			boolean matches = true;
			for (Map.Entry<String, String> k : key.entrySet()) {
				matches &= k.getKey().equals("PARM_ID") || String.valueOf(k.getValue()).equals(row.data.get(k.getKey()));
			}
			if (matches) {
				rows.add(row);
			}
		}
		return rows;
	}
}
