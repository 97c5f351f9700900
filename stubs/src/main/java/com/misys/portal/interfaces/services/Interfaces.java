package com.misys.portal.interfaces.services;

import com.misys.portal.interfaces.core.InitializationException;
import com.misys.portal.interfaces.core.Interface;

import org.apache.turbine.Turbine;

/** Stand-in for the portal host: gives the interfaces that the configuration declares. */
public class Interfaces {

	public static Interface getInterface(String name) throws InitializationException {
		if (Turbine.getConfiguration().subset("interfaces." + name).isEmpty()) {
			throw new InitializationException("Interface not configured: " + name, null);
		}
		return new Interface(name);
	}
}
