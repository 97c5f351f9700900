package com.misys.portal.common.bulk;

import com.misys.portal.common.bulk.field.BulkField;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the portal host: the fields of a portal object, by name. */
public class ObjectData {

	final Map<String, BulkField<?>> fields = new LinkedHashMap<>();

	public BulkField getField(String name) {
		return fields.get(name);
	}

	public void addField(String name, BulkField<?> field) {
		fields.put(name, field);
	}
}
