package com.fenvevo.merchant.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting in the current locale. The formatter is rebuilt when the configuration changes.
 */
public final class TimeUtils {

    private static DateFormat sDateTimeFormat;

    private TimeUtils() {
    }

    public static synchronized void configChanged() {
        sDateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
    }

    public static synchronized String formatDateTime(Date date) {
        if (sDateTimeFormat == null) {
            configChanged();
        }
        return sDateTimeFormat.format(date);
    }
}
