package com.misys.portal.common.bulk.field;

/** Stand-in for the portal host: makes the additional fields that are added to objects at run time. */
public class BulkFieldFactory {

	public static BulkField<?> newAdditionalField(String type) {
		return "date".equals(type) ? new DateField() : new StringField(0);
	}
}
