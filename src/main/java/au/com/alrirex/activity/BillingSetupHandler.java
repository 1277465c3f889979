package au.com.alrirex.activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import billing.BillingSetupListener;

/*
Receives the result of the billing client connection.
 */
class BillingSetupHandler implements BillingSetupListener {

    final MenuActivity activity;
    final BillingClient billingClient;

    BillingSetupHandler(MenuActivity fragment, BillingClient billingClient) {
        this.activity = fragment;
        this.billingClient = billingClient;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Only result 0 moves on to request the "subs" history. Any other result, or a disconnect,
        // ends the restore without notice.
        if (billingResult.a() == 0) {
            billingClient.g("subs",new PurchaseHistoryHandler(this));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // do nothing
    }
}
