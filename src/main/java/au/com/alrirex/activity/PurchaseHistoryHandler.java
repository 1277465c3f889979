/*
 * Takes the subscription purchase history from the billing client. For the first record whose SKU
 * equals AppConstants.SUBSCRIPTION_SKU, it saves the record through SubscriptionHelper and starts
 * a PurchaseCheckTask verification whose result goes to PurchaseVerifiedHandler. It reaches the
 * activity and billing client only through the BillingSetupHandler it was given.
 */
package au.com.alrirex.activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import app.support.AppConstants;
import app.support.DebugLog;
import app.support.PurchaseCheckTask;
import app.support.SubscriptionHelper;

import au.com.alrirex.util.AppPreferences;

import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

/*
Receives the subscription purchase history requested by {@link BillingSetupHandler}.
 */
class PurchaseHistoryHandler implements PurchaseHistoryResponseListener {

    final BillingSetupHandler billingHandler;

    PurchaseHistoryHandler(BillingSetupHandler handler){
        this.billingHandler = handler;
    }


    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        int responseCode = billingResult.getResponseCode();
        DebugLog.logDebugFormatted(billingHandler.activity.tag, "onPurchaseHistoryResponse : %d", responseCode);

        // A non-zero code or a null list ends here with nothing saved; an empty list simply runs
        // no iterations.
        if (responseCode== 0 && purchaseHistoryRecordList != null) {
            DebugLog.logDebugFormatted(billingHandler.activity.tag,"onPurchaseHistoryResponse : purchaseList size : %d", purchaseHistoryRecordList.size());

            for(PurchaseHistoryRecord record : purchaseHistoryRecordList) {
                DebugLog.logDebugFormatted(billingHandler.activity.tag,"sku : %s json : %s", record.getSku(), record.getOriginalJson());
                if (AppConstants.SUBSCRIPTION_SKU.equals(record.getSku())) {
                    DebugLog.logDebugFormatted(billingHandler.activity.tag,"purchase : %s", record.getOriginalJson());

                    // The record is saved even when getStoredSpt is null. Verification and setting
                    // isSir both need that value, and the loop stops after the first matching
                    // record either way.
                    SubscriptionHelper.saveHistoryRecord(record);

                    // start verify
                    if(AppPreferences.getStoredSpt() != null) {
                        new PurchaseCheckTask(billingHandler.activity,new PurchaseVerifiedHandler(this)).checkSubscription(false);
                        if(!AppPreferences.isSir()) AppPreferences.setSir(true);
                    }
                    break;
                }
            }
        }
    }

}
