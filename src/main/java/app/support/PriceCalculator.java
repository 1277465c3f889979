package app.support;

import au.com.alrirex.util.AppPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Tax and rounding of prices. Rates are percentages (10 = 10%); a missing rate or amount counts
 * as 0.
 */
public class PriceCalculator {

	/** Tax on a price that does not include it: 100 at 10% gives 10. */
	public static Double calculateTax(Double amount, Double rate) {
		return value(amount) * value(rate) / 100d;
	}

	/** Tax contained in a price that includes it: 110 at 10% gives 10. */
	public static Double extractTax(Double amount, Double rate) {
		return value(amount) * value(rate) / (100d + value(rate));
	}

	/** Price without tax to price with tax: 100 at 10% gives 110. */
	public static Double addTax(Double amount, Double rate) {
		return value(amount) + calculateTax(amount, rate);
	}

	/** Price with tax to price without tax: 110 at 10% gives 100. */
	public static Double removeTax(Double amount, Double rate) {
		return value(amount) - extractTax(amount, rate);
	}

	/** Rounds half up to the decimals of the price round-off setting ("0", "1" or "2"). */
	public static Double round(Double amount) {
		if (amount == null) return null;
		int decimals = 2;
		try {
			decimals = Integer.parseInt(AppPreferences.getPriceRoundoffCode());
		} catch (NumberFormatException e) {
			// keep two decimals
		}
		return new BigDecimal(Double.toString(amount)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
	}

	private static double value(Double d) {
		return d == null ? 0d : d;
	}
}
