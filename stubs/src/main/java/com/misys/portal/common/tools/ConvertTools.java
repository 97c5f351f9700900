// Stand-in for the portal host; the class comment says what it does.
package com.misys.portal.common.tools;

import com.misys.portal.common.localization.Localization;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the portal host: converts the texts of the browser to values and back. Dates are in
 * the language's DATE_FORMAT; amounts may carry grouping commas; an empty or unreadable text gives
 * null.
 */
public class ConvertTools {

	public static Timestamp stringDateToTimestamp(String date, String language) {
		return parse(date, Localization.getGTPString(language, "DATE_FORMAT"));
	}

	public static Timestamp stringDateTimeToTimestamp(String dateTime) {
		Timestamp result = parse(dateTime, "dd/MM/yyyy HH:mm:ss");
		return result != null ? result : parse(dateTime, "dd/MM/yyyy");
	}

	public static BigDecimal stringAmountToBigDecimal(String amount, String language) {
		try {
			return StringUtils.isBlank(amount) ? null : new BigDecimal(amount.replace(",", "").trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The amount with the currency's decimals, e.g. 1000 EUR gives "1000.00". */
	public static String bigDecimalToAmountString(BigDecimal amount, String currency, String language) {
		int decimals = currency == null ? 2 : Currency.getInstance(currency).getDefaultFractionDigits();
		return amount.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}

	private static Timestamp parse(String text, String pattern) {
		if (StringUtils.isBlank(text)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern.trim());
		format.setLenient(false);
		try {
			return new Timestamp(format.parse(text.trim()).getTime());
		} catch (ParseException e) {
			return null;
		}
	}
}
