package com.misys.portal.common.localization;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.turbine.Turbine;

/**
 * Stand-in for the portal host: the portal's strings, looked up in the property bundles that the
 * configuration lists under localization.bundles. A key found in none of them is returned as it is.
 */
public class Localization {

	public static String getGTPString(String language, String key) {
		if (key == null) {
			return null;
		}
		for (Object bundle : Turbine.getConfiguration().getList("localization.bundles")) {
			try {
				return ResourceBundle.getBundle(bundle.toString(), new Locale(String.valueOf(language))).getString(key);
			} catch (MissingResourceException e) {
				// look in the next bundle
			}
		}
		return key;
	}
}
