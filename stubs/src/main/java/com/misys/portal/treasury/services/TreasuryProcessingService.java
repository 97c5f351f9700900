package com.misys.portal.treasury.services;

import com.misys.portal.cash.beans.Quote;

/** Stand-in for the portal host: the default back office's quote operations. */
public interface TreasuryProcessingService {

	Quote requestFor(Quote quote) throws TreasuryProcessingServiceException;

	Quote getRateFrom(Quote quote) throws TreasuryProcessingServiceException;

	Quote cancel(Quote quote) throws TreasuryProcessingServiceException;

	Quote reject(Quote quote) throws TreasuryProcessingServiceException;

	Quote accept(Quote quote) throws TreasuryProcessingServiceException;
}
