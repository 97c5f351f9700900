package com.misys.portal.opics.model.util;

import java.math.BigDecimal;

/** Stand-in for the portal host: the amount a back office gives when it has none. */
public class OpicsBigDecimal {

	private static final BigDecimal EMPTY = new BigDecimal("0");

	public static BigDecimal getEmptyOpicsBigDecimal() {
		return EMPTY;
	}
}
