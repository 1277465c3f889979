/*
 * Answers billing setup and inventory queries without talking to the billing service. Setup only
 * asks PackageManager whether the Play Store billing service can be bound, and queries always
 * report billing unavailable with no inventory. Results are posted to the main thread, so
 * listeners run after the call has returned. dispose clears the context, so a later startSetup
 * reports the service unavailable.
 */
package au.com.alrirex.billing.iab;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.support.DebugLog;

/**
 * Helper for the Play Store's in-app billing (v3) service. Setup looks for the service on the
 * device; without it (or once disposed) setup and queries fail with BILLING_UNAVAILABLE and no
 * inventory, as on a device without the Play Store.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private static final String SERVICE_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String SERVICE_PACKAGE = "com.android.vending";

    private Context context;
    private final String signatureBase64;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setupDone;

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent serviceIntent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // A null context after dispose and an empty service list both count as unavailable.
        boolean available = context != null && !context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty();
        final IabResult result = available
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        setupDone = result.isSuccess();
        if (debugLogging) {
            DebugLog.logDebug("IabHelper", result.toString());
        }
        // Posting to the main looper runs the listener on the main thread even when setup is
        // called elsewhere, and never before startSetup returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /** Without the service nothing can be listed, so the inventory is null. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Both branches give BILLING_UNAVAILABLE, so setupDone only chooses the message; the
        // inventory handed over is null either way.
        final IabResult result = setupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "IAB helper is not set up.");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, null);
            }
        });
    }

    public void dispose() {
        setupDone = false;
        context = null;
    }
}
