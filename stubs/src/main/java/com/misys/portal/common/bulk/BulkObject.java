package com.misys.portal.common.bulk;

import com.misys.portal.common.bulk.field.BulkField;
import com.misys.portal.common.bulk.field.DateField;
import com.misys.portal.common.bulk.field.StringField;

import java.util.Map;

/**
 * Stand-in for the portal host: a portal object whose fields live in its object data. A field is
 * made the first time it is asked for.
 */
public class BulkObject {

	private final ObjectData objectData = new ObjectData();

	public ObjectData getObjectData() {
		return objectData;
	}

	public StringField string(String name) {
		return field(name, new StringField(0));
	}

	public DateField date(String name) {
		return field(name, new DateField());
	}

	public <T> BulkField<T> value(String name) {
		return field(name, new BulkField<T>());
	}

	public void put(String name, BulkField<?> field) {
		objectData.addField(name, field);
	}

	/** Copies the values of the other object's fields into this one. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void copyFrom(BulkObject other) {
		for (Map.Entry<String, BulkField<?>> e : other.objectData.fields.entrySet()) {
			BulkField mine = objectData.getField(e.getKey());
			if (mine == null) {
				mine = e.getValue() instanceof StringField ? string(e.getKey())
						: e.getValue() instanceof DateField ? date(e.getKey()) : value(e.getKey());
			}
			mine.setValue(e.getValue().getValue());
		}
	}

	@SuppressWarnings("unchecked")
	private <F extends BulkField<?>> F field(String name, F blank) {
		BulkField<?> field = objectData.getField(name);
		if (field == null) {
			blank.setName(name);
			blank.setOwner(this);
			objectData.addField(name, blank);
			field = blank;
		}
		return (F) field;
	}
}
