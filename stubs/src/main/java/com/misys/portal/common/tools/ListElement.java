package com.misys.portal.common.tools;

import java.util.Map;

/** Stand-in for the portal host: one row of a code list. */
public class ListElement {

	private final Map<String, Object> data;

	public ListElement(Map<String, Object> data) {
		this.data = data;
	}

	public Object getData(String key, Object defaultValue) {
		Object value = data.get(key);
		return value == null ? defaultValue : value;
	}
}
