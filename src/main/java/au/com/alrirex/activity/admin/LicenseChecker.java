package au.com.alrirex.activity.admin;

import android.content.Context;
import android.os.AsyncTask;

import au.com.alrirex.db.entity.SubscriptionStatus;
import au.com.alrirex.util.WebServiceAccess;

/**
 * Asks the licence server for the stored subscription's status in the background and hands the
 * answer to the listener.
 */
class LicenseChecker extends AsyncTask<Void, Void, SubscriptionStatus> {

    interface LicenseCheckListener {
        void onSubscriptionStatus(SubscriptionStatus subscriptionStatus);
    }

    private final LicenseCheckListener listener;

    LicenseChecker(Context context, LicenseCheckListener listener) {
        this.listener = listener;
    }

    void check() {
        execute();
    }

    @Override
    protected SubscriptionStatus doInBackground(Void... params) {
        return WebServiceAccess.checkSubscription(true, null);
    }

    @Override
    protected void onPostExecute(SubscriptionStatus status) {
        listener.onSubscriptionStatus(status);
    }
}
