package com.fenvevo.merchant.util;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class LocalMoneyFormatUtils {

    private LocalMoneyFormatUtils() {
    }

    /**
     * Formats in the device locale with the currency's symbol; an unknown or missing currency code
     * gives the plain amount with two decimals.
     */
    public static String formatAmount(double amount, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        try {
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (RuntimeException e) {
            return String.format(Locale.getDefault(), "%.2f", amount);
        }
        return format.format(amount);
    }
}
