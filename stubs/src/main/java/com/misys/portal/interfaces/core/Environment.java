package com.misys.portal.interfaces.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the portal host: the entries an interface shares with its components. */
public class Environment {

	private final Map<String, Object> entries = new ConcurrentHashMap<>();

	public Object getEntry(String name) {
		return entries.get(name);
	}

	public void setEntry(String name, Object value) {
		if (value == null) {
			entries.remove(name);
		} else {
			entries.put(name, value);
		}
	}
}
