package com.misys.portal.common.bulk.field;

/** Stand-in for the portal host: a text field; a length above 0 cuts longer values. */
public class StringField extends BulkField<String> {

	private final int length;

	public StringField(int length) {
		this.length = length;
	}

	@Override
	public void setValue(String value) {
		super.setValue(value != null && length > 0 && value.length() > length ? value.substring(0, length) : value);
	}
}
