package com.misys.portal.common.resources;

/** Stand-in for the portal host: base of the classes that hold technical key names. */
public class TechnicalResourceProvider {
}
