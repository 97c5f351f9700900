package com.misys.portal.services.resources;

import java.net.URL;

/** Stand-in for the portal host: finds the portal's resources on the class path. */
public class PortalResources {

	public static URL getResource(String path) {
		return PortalResources.class.getResource(path);
	}
}
