package com.misys.portal.common.bulk.field;

import com.misys.portal.common.bulk.BulkObject;

/** Stand-in for the portal host: a named, typed field of a portal object. */
public class BulkField<T> {

	private String name;
	private BulkObject owner;
	private boolean transactionOnly;
	private T value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(BulkObject owner) {
		this.owner = owner;
	}

	public void setTransactionOnly(boolean transactionOnly) {
		this.transactionOnly = transactionOnly;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public String getStringValue() {
		return value == null ? null : value.toString();
	}
}
