package au.com.alrirex.activity;

import com.android.billingclient.api.Purchase;

import app.support.PurchaseCheckTask;

import au.com.alrirex.db.entity.SubscriptionStatus;

/*
Invoked as a result of {@link PurchaseCheckTask#checkSubscription(boolean)}
 */
class PurchaseVerifiedHandler implements PurchaseCheckTask.PurchaseCheckListener {

    final PurchaseHistoryHandler historyHandler;

    PurchaseVerifiedHandler(PurchaseHistoryHandler historyHandler) {
        this.historyHandler = historyHandler;
    }

    @Override
    public void onPurchaseChecked(SubscriptionStatus status, boolean needSync, Purchase purchase) {
        // Whatever the status or needSync, the purchase goes to acknowledgePurchase with the same
        // billing client, and then the license text is refreshed.
        historyHandler.billingHandler.activity.acknowledgePurchase(purchase, historyHandler.billingHandler.billingClient);
        historyHandler.billingHandler.activity.updateLicenseMessage();
    }


}
