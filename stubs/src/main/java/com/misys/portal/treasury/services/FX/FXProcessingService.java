package com.misys.portal.treasury.services.FX;

import com.misys.portal.cash.beans.Quote;
import com.misys.portal.treasury.services.TreasuryProcessingService;
import com.misys.portal.treasury.services.TreasuryProcessingServiceException;

/** Stand-in for the portal host: the default back office's FX operations. */
public interface FXProcessingService extends TreasuryProcessingService {

	Quote getFX(Quote quote) throws TreasuryProcessingServiceException;

	Quote requestForUpdate(Quote quote) throws TreasuryProcessingServiceException;

	Quote submitTakedown(Quote quote) throws TreasuryProcessingServiceException;
}
