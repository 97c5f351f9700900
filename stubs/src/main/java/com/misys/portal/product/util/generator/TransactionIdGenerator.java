package com.misys.portal.product.util.generator;

import java.util.concurrent.atomic.AtomicLong;

/** Stand-in for the portal host: new transaction ids from a sequence. */
public class TransactionIdGenerator {

	private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);

	public static String generate() {
		return Long.toString(SEQUENCE.incrementAndGet());
	}
}
