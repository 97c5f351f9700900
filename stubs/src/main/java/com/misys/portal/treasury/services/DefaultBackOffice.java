// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.treasury.services;

import com.misys.portal.cash.beans.CashProductBean;
import com.misys.portal.cash.beans.Quote;
import com.misys.portal.cash.beans.QuoteDeposit;
import com.misys.portal.common.localization.Localization;
import com.misys.portal.opics.model.util.OpicsBigDecimal;
import com.misys.portal.treasury.services.FX.FXProcessingService;
import com.misys.portal.treasury.services.TD.TDProcessingService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.turbine.Turbine;

/**
 * Stand-in for the portal's default treasury back office. It answers on the bean it is given:
 * status 5 with a rate from its rate table (host.backoffice.rate.&lt;pair&gt;, deposit rates under
 * host.backoffice.deposit_rate.&lt;currency&gt;) and the other amount computed from it, 4 for a
 * cancel, 3 for a reject, 2 for an accepted deal, 20 when it has no rate.
 */
public class DefaultBackOffice implements FXProcessingService, TDProcessingService {

	private static final AtomicLong SEQUENCE = new AtomicLong(System.currentTimeMillis() % 100000L * 100L);

	/** Rate of one unit of the currency in the counter currency, or null when not quoted. */
	public static BigDecimal rate(String currency, String counterCurrency) {
		if (currency == null || counterCurrency == null) {
			return null;
		}
		if (currency.equalsIgnoreCase(counterCurrency)) {
			return BigDecimal.ONE;
		}
		String direct = Turbine.getConfiguration().getString("host.backoffice.rate." + currency + counterCurrency);
		String inverse = Turbine.getConfiguration().getString("host.backoffice.rate." + counterCurrency + currency);
		return direct != null ? new BigDecimal(direct)
				: inverse != null ? BigDecimal.ONE.divide(new BigDecimal(inverse), 6, RoundingMode.HALF_UP) : null;
	}

	public static String newId(String prefix) {
		return prefix + SEQUENCE.incrementAndGet();
	}

	/** Answers on the bean: 5 (quoted) with a new rec id, 2 (booked) with the back-office ids. */
	public static <T extends CashProductBean> T answer(T bean, int status) {
		if (status == 5) {
			bean.setRecId(newId("R"));
		}
		if (status == 2) {
			if (bean.getBoRefId() == null) {
				bean.setBoRefId(newId("BO"));
			}
			bean.setBoTnxId(newId(""));
		}
		bean.setStatus(status);
		return bean;
	}

	private Quote price(Quote quote) {
		BigDecimal rate = quote instanceof QuoteDeposit
				? new BigDecimal(Turbine.getConfiguration().getString("host.backoffice.deposit_rate." + quote.getCurrency(), "-1"))
				: rate(quote.getCurrency(), quote.getCounterCurrency());
		if (rate == null || rate.signum() < 0) {
			quote.setStatus(20);
			quote.setOpicsError(Localization.getGTPString(quote.getLanguage(), "TREASURY_NO_RATE"));
			return quote;
		}
		quote.setRate(rate);
		if (!(quote instanceof QuoteDeposit)) {
			if (quote.getAmount() != null) {
				quote.setCounterAmount(quote.getAmount().multiply(rate).setScale(2, RoundingMode.HALF_UP));
			} else if (quote.getCounterAmount() != null) {
				quote.setAmount(quote.getCounterAmount().divide(rate, 2, RoundingMode.HALF_UP));
			}
		}
		if (quote.getAmount() == null) {
			quote.setAmount(OpicsBigDecimal.getEmptyOpicsBigDecimal());
		}
		if (quote.getTradeId() == null) {
			quote.setTradeId(newId("T"));
		}
		return answer(quote, 5);
	}

	@Override public Quote requestFor(Quote quote) { return price(quote); }
	@Override public Quote getRateFrom(Quote quote) { return price(quote); }
	@Override public Quote getFX(Quote quote) { return price(quote); }
	@Override public QuoteDeposit getTD(QuoteDeposit quote) { return (QuoteDeposit) price(quote); }
	@Override public Quote requestForUpdate(Quote quote) { return price(quote); }

	@Override public Quote cancel(Quote quote) { return answer(quote, 4); }
	@Override public Quote reject(Quote quote) { return answer(quote, 3); }

	/**
	 * Books the deal: back-office reference and transaction id on the given bean. Standing
	 * instructions are asked for when a currency has no settlement instructions on file
	 * (host.backoffice.ssi.currencies). A split (sub transaction 34) books the update amount as a
	 * new deal and leaves the rest on the original.
	 */
	@Override
	public Quote accept(Quote quote) {
		List<Object> ssi = Turbine.getConfiguration().getList("host.backoffice.ssi.currencies");
		quote.setStandingInstructions(quote.getCounterCurrency() != null && !ssi.contains(quote.getCounterCurrency()));
		quote.addAdditionalField("br", Turbine.getConfiguration().getString("host.backoffice.branch"));
		quote.addAdditionalField("prid", quote.getTradeId());
		quote.addAdditionalField("prodtype", quote.getType());
		if ("34".equals(quote.getSubTnxTypeCode()) || quote instanceof QuoteDeposit) {
			quote.setUpdateBoRefId(newId("BO"));
			if (quote.getUpdateValueDate() == null) {
				quote.setUpdateValueDate(new Timestamp(System.currentTimeMillis()));
			}
			if (quote.getAmount() != null && quote.getUpdateAmount() != null) {
				quote.setAmount(quote.getAmount().subtract(quote.getUpdateAmount()));
			}
		}
		return answer(quote, 2);
	}

	@Override
	public Quote submitTakedown(Quote quote) {
		quote.setTradeId(newId("T"));
		quote.setStatus(2);
		return quote;
	}
}
