package au.com.alrirex.util;

import au.com.alrirex.billing.iab.Purchase;

import app.support.SubscriptionHelper;

import java.util.Date;

/**
 * Stores the subscription an in-app billing (v3) restore found; none found clears the stored one.
 */
public class LicenseManager {

    public static void updateSubscription(Purchase purchase) {
        if (purchase == null) {
            SubscriptionHelper.clearSubscriptionPrefs();
            return;
        }
        AppPreferences.setStoredSoid(purchase.getOrderId());
        AppPreferences.setStoredSpt(purchase.getToken());
        AppPreferences.setStoredPid(purchase.getSku());
        AppPreferences.setStoredSpd(new Date(purchase.getPurchaseTime()));
    }
}
