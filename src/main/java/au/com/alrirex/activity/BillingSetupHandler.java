/*
 * Waits for the billing client connection to finish. On success it asks that same client for the
 * subscription purchase history and hands the answer to a PurchaseHistoryHandler, which reaches
 * the activity and the client through this object's fields.
 */
package au.com.alrirex.activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import com.android.billingclient.api.BillingClientStateListener;

/*
Receives the result of the billing client connection.
 */
class BillingSetupHandler implements BillingClientStateListener {

    final MenuActivity activity;
    final BillingClient billingClient;

    BillingSetupHandler(MenuActivity fragment, BillingClient billingClient) {
        this.activity = fragment;
        this.billingClient = billingClient;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Any response code other than 0 ends the flow here: no history query is made and nothing
        // is retried.
        if (billingResult.getResponseCode() == 0) {
            billingClient.queryPurchaseHistoryAsync("subs",new PurchaseHistoryHandler(this));
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // do nothing
    }
}
