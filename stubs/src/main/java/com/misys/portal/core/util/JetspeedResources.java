package com.misys.portal.core.util;

import org.apache.turbine.Turbine;

/** Stand-in for the portal host: reads the portal's one (Turbine) configuration. */
public class JetspeedResources {

	public static String getString(String key) {
		return Turbine.getConfiguration().getString(key);
	}
}
