package com.misys.portal.common.tools;

import java.util.Comparator;

/** Stand-in for the portal host: orders code list rows by one key, then another. */
public class ListComparator implements Comparator<ListElement> {

	private final String firstKey;
	private final String secondKey;
	private final boolean ascending;

	public ListComparator(String firstKey, String secondKey, boolean ascending) {
		this.firstKey = firstKey;
		this.secondKey = secondKey;
		this.ascending = ascending;
	}

	@Override
	public int compare(ListElement a, ListElement b) {
		int order = a.getData(firstKey, "").toString().compareTo(b.getData(firstKey, "").toString());
		if (order == 0) {
			order = a.getData(secondKey, "").toString().compareTo(b.getData(secondKey, "").toString());
		}
		return ascending ? order : -order;
	}
}
