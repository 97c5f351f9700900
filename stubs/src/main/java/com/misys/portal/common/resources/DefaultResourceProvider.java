package com.misys.portal.common.resources;

import org.apache.turbine.Turbine;

/** Stand-in for the portal host: portal settings read from the configuration when the class loads. */
public class DefaultResourceProvider {

	public static final boolean SFX_APPLICATION_ENABLED = Turbine.getConfiguration()
			.getBoolean("treasury.sfx.enabled", false);

	public static final boolean OPICS_SWIFT_ENABLED = Turbine.getConfiguration()
			.getBoolean("treasury.swift.layout.enabled", false);

	public static final String DEFAULT_TREASURY_BACKOFFICE = Turbine.getConfiguration()
			.getString("treasury.default.backoffice");

	public static final int SFX_RETRY_QUOTE_REQUEST_COUNT = Turbine.getConfiguration()
			.getInt("treasury.sfx.quote.retry.count", 5);
}
