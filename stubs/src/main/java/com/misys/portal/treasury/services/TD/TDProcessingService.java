package com.misys.portal.treasury.services.TD;

import com.misys.portal.cash.beans.QuoteDeposit;
import com.misys.portal.treasury.services.TreasuryProcessingService;
import com.misys.portal.treasury.services.TreasuryProcessingServiceException;

/** Stand-in for the portal host: the default back office's term deposit operations. */
public interface TDProcessingService extends TreasuryProcessingService {

	QuoteDeposit getTD(QuoteDeposit quote) throws TreasuryProcessingServiceException;
}
