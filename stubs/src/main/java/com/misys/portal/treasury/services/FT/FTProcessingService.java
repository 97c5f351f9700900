package com.misys.portal.treasury.services.FT;

import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.treasury.exceptions.TreasuryException;

import org.apache.turbine.services.Service;

/** Stand-in for the portal host: the default back office's fund transfer operations (a Turbine service). */
public interface FTProcessingService extends Service {

	FTDataBean requestFundTransfer(FTDataBean ft) throws TreasuryException;

	FTDataBean getRateFundTransfer(FTDataBean ft);

	FTDataBean cancelGetRate(FTDataBean ft);

	FTDataBean rejectFundTransfer(FTDataBean ft);

	FTDataBean requestStandingInstructions(FTDataBean ft);

	FTDataBean acceptFundTransfer(FTDataBean ft);
}
