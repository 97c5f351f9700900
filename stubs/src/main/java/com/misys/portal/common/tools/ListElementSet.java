package com.misys.portal.common.tools;

import java.util.Iterator;
import java.util.List;

/** Stand-in for the portal host: the rows of a code list, in order. */
public class ListElementSet {

	private final List<ListElement> elements;

	public ListElementSet(List<ListElement> elements) {
		this.elements = elements;
	}

	public Iterator<ListElement> elements() {
		return elements.iterator();
	}

	public int size() {
		return elements.size();
	}
}
