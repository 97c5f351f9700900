package com.misys.portal.treasury.services;

/** Stand-in for the portal host: gives the default back office's FX and TD services. */
public class TreasuryProcessingServiceFactory {

	public enum SERVICETYPE {
		FX, TD
	}

	private static final DefaultBackOffice BACK_OFFICE = new DefaultBackOffice();

	public static TreasuryProcessingService getService(SERVICETYPE type) {
		return BACK_OFFICE;
	}
}
