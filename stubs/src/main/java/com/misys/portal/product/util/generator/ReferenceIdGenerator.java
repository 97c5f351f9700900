package com.misys.portal.product.util.generator;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the portal host: new reference ids, the product code and a sequence. */
public class ReferenceIdGenerator {

	private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);

	public static String generate(String productCode) {
		return productCode + SEQUENCE.incrementAndGet();
	}
}
