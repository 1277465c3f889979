/*
 * Case-insensitive substring test. A null on either side is no match, and lower-casing in
 * Locale.US keeps the result independent of the device locale.
 */
package com.fenvevo.merchant.util;

import java.util.Locale;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean containsIgnoreCase(String text, String part) {
        if (text == null || part == null) {
            return false;
        }
        return text.toLowerCase(Locale.US).contains(part.toLowerCase(Locale.US));
    }
}
