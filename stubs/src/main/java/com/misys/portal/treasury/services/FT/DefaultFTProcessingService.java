// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.treasury.services.FT;

import com.misys.portal.cash.beans.FTDataBean;
import com.misys.portal.treasury.exceptions.TreasuryBusinessException;
import com.misys.portal.treasury.exceptions.TreasuryException;
import com.misys.portal.treasury.exceptions.TreasuryTechnicalException;
import com.misys.portal.treasury.services.DefaultBackOffice;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.turbine.services.TurbineBaseService;

/**
 * Stand-in for the portal's default back office for fund transfers (Turbine service
 * "FTProcessingService"): prices a transfer from the debit currency to the transfer or payment
 * currency with the back office's rate table.
 */
public class DefaultFTProcessingService extends TurbineBaseService implements FTProcessingService {

	/** A pair without a rate is refused (business); a transfer without any amount cannot be priced (technical). */
	@Override
	public FTDataBean requestFundTransfer(FTDataBean ft) throws TreasuryException {
		String counterCurrency = ft.getTransferCurrency() != null ? ft.getTransferCurrency() : ft.getPaymentCurrency();
		BigDecimal rate = DefaultBackOffice.rate(ft.getCurrency(), counterCurrency);
		if (rate == null) {
			throw new TreasuryBusinessException();
		}
		BigDecimal debit = ft.getAmount() != null ? ft.getAmount() : ft.getDebitAmount();
		if (debit == null && ft.getPaymentAmount() != null) {
			debit = ft.getPaymentAmount().divide(rate, 2, RoundingMode.HALF_UP);
		}
		if (debit == null) {
			throw new TreasuryTechnicalException(TreasuryTechnicalException.ERROR_CODE.TREASURY_TECHNICAL_ERROR,
					"No amount to price");
		}
		BigDecimal credit = debit.multiply(rate).setScale(2, RoundingMode.HALF_UP);
		ft.setDebitAmount(debit);
		if (ft.getTransferCurrency() != null) {
			ft.setTransferAmount(credit);
		}
		if (ft.getPaymentCurrency() != null) {
			ft.setPaymentAmount(credit);
		}
		ft.setRate(rate);
		ft.setTradeId(DefaultBackOffice.newId("T"));
		return DefaultBackOffice.answer(ft, 5);
	}

	@Override public FTDataBean getRateFundTransfer(FTDataBean ft) { return DefaultBackOffice.answer(ft, 5); }
	@Override public FTDataBean cancelGetRate(FTDataBean ft) { return DefaultBackOffice.answer(ft, 4); }
	@Override public FTDataBean rejectFundTransfer(FTDataBean ft) { return DefaultBackOffice.answer(ft, 3); }
	@Override public FTDataBean requestStandingInstructions(FTDataBean ft) { return DefaultBackOffice.answer(ft, 5); }
	@Override public FTDataBean acceptFundTransfer(FTDataBean ft) { return DefaultBackOffice.answer(ft, 2); }
}
