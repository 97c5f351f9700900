package com.misys.portal.core.daemon;

/** Stand-in for the portal host: a daemon's registration. */
public class DaemonEntry {

	private final String name;

	public DaemonEntry(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
