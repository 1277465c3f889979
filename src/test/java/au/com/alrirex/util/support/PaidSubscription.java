package au.com.alrirex.util.support;

import java.util.Calendar;
import java.util.Date;

import au.com.alrirex.util.AppPreferences;

/**
 * Test code only: stores a paid, renewing subscription the way the purchase check stores one, so a
 * test can run the jobs that stand behind the licence gate (saving a booking, paying a sale).
 */
public final class PaidSubscription {

    private PaidSubscription() {
    }

    public static void set() {
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, 1);
        AppPreferences.setStoredSpd(new Date());
        AppPreferences.setStoredDateEd(expiry.getTime());
        AppPreferences.setPs(1);
        AppPreferences.setIr(true);
    }
}
