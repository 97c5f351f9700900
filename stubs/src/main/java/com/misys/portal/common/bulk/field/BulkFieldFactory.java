package com.misys.portal.common.bulk.field;

/** Stand-in for the portal host: makes the (text) additional fields that are added to objects at run time. */
public class BulkFieldFactory {

	public static BulkField<?> newAdditionalField(String type) {
		return new StringField(0);
	}
}
