/*
 * Shows the subscription license screen: it connects to Play Billing, asks for the one
 * subscription SKU, enables the subscribe button once that SKU arrives, and shows the subscription
 * state saved in preferences. A new purchase arrives in onPurchasesUpdated, and a restore arrives
 * through the purchase-history query into processPurchaseHistory. A matching record is saved
 * through SubscriptionHelper and, when a stored token exists, passed to PurchaseCheckTask, whose
 * onPurchaseChecked callback acknowledges the purchase or shows an error and then redraws. The
 * skuDetails field is filled by the asynchronous SKU query, and the purchase and restore handlers
 * read it, so they depend on that query having finished first.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.SubscriptionStatus;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.PhoneUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.support.AppConstants;
import app.support.DebugLog;
import app.support.NetworkUtil;
import app.support.PurchaseCheckTask;
import app.support.SubscriptionHelper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import androidx.core.content.ContextCompat;

import org.apache.commons.lang3.exception.ExceptionUtils;

import net.tapnail.R;

/**
 * Implements both callback interfaces so that the billing client and PurchaseCheckTask report
 * their results back to this same activity.
 */
public class LicenseActivity extends BaseActivity implements PurchaseCheckTask.PurchaseCheckListener, PurchasesUpdatedListener {
    private Button subscribeButton;
    private Button updatePaymentButton;
    private Button refreshButton;
    private TextView autoRenewalStatus;
    private TextView expireDateLabel;
    private TextView expireDate;
    private TextView sinceView;
    private TextView sinceLabel;
    /**
     * Stays null until the SKU details callback finds the configured subscription id; the purchase
     * flow and the SKU comparisons in handlePurchase and processPurchaseHistory read it.
     */
    private SkuDetails skuDetails;
    /**
     * Created in setupContent with this activity as its purchases-updated listener, so every
     * billing-flow result arrives in onPurchasesUpdated.
     */
    private BillingClient billingClient;

    @Override
    protected void setupContent() {
        setTitle(R.string.license);
        setContentView(R.layout.license);

        // A single-element list; index 0 is the subscription id used for the Play Store management
        // link, the SKU query and every match against returned SKU details.
        final List<String> skuIds = Collections.singletonList(AppConstants.SUBSCRIPTION_SKU);
        subscribeButton = (Button) findViewById(R.id.button_subscribe);
        subscribeButton.setOnClickListener(subscribeClickListener);
        // Starts disabled because launchBillingFlow needs skuDetails; only the SKU details
        // callback enables it.
        subscribeButton.setEnabled(false);
        autoRenewalStatus = (TextView) findViewById(R.id.auto_renewable_status);
        expireDateLabel = (TextView) findViewById(R.id.expire_date_label);
        expireDate = (TextView) findViewById(R.id.expire_date);
        sinceView = (TextView) findViewById(R.id.since);
        sinceLabel = (TextView) findViewById(R.id.since_label);
        updatePaymentButton = (Button) findViewById(R.id.update_payment_detail_button);
        updatePaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the Play Store subscription management URL from the SKU id and this app's
                // package name, and opens it with an ACTION_VIEW intent.
                String url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", skuIds.get(0), BaseApplication.packageName);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        refreshButton = (Button) findViewById(R.id.refresh_status_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // refresh status
                showProgress();
                // Progress stays visible until onPurchaseChecked hides it; passing true asks the
                // task to check the subscription again.
                new PurchaseCheckTask(LicenseActivity.this, LicenseActivity.this).checkSubscription(true);
            }
        });

        TextView expSubscription = (TextView) findViewById(R.id.exp_subscription);
        // Parsing the resource as HTML and setting LinkMovementMethod makes any links in that
        // string tappable.
        expSubscription.setText(Html.fromHtml(getString(R.string.subscription_exp)));
        expSubscription.setMovementMethod(LinkMovementMethod.getInstance());

        // With pending purchases enabled the client can report purchases that are not yet
        // PURCHASED; handlePurchase treats those as pending and returns false.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The SKU is queried only after a successful setup; any other result shows a
                // dialog with the response code whose action opens the Play Store.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    DebugLog.logDebugFormatted(tag, "Setup successful. Querying inventory. %s", skuIds.get(0));
                    // query skuDetails
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuIds).setType(BillingClient.SkuType.SUBS);
                    SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                            // Logs a size of 0 when the list is null, so the log call itself
                            // cannot throw on a missing list.
                            DebugLog.logDebugFormatted(tag, "onSkuDetailsResponse : %d size:%d", responseCode.getResponseCode(), skuDetailsList == null ? 0 : skuDetailsList.size());

                            // Process the result.
                            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                                for (SkuDetails details : skuDetailsList) {
                                    // Only the entry whose SKU equals the configured id is used;
                                    // its price is shown followed by the per-month text, for
                                    // example a price of "$1.99" becomes "$1.99 " plus that
                                    // string.
                                    if (skuIds.get(0).equals(details.getSku())) {
                                        skuDetails = details;
                                        ((TextView) findViewById(R.id.subscription_price)).setText(String.format(Locale.getDefault(),"%s %s", details.getPrice(), getString(R.string.per_month)));
                                        subscribeButton.setEnabled(true);

                                        // check if already subscribed and don't acknowledged yet.
                                        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                                        if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                                            DebugLog.logDebugFormatted(tag, "purchase found : %d", purchasesResult.getPurchasesList().size());
                                            for (Purchase p : purchasesResult.getPurchasesList()) {
                                                DebugLog.logDebug(tag, p.getOriginalJson());
                                                // Only the first unacknowledged purchase is handled;
                                                // the break leaves the loop whatever handlePurchase
                                                // returns.
                                                if (!p.isAcknowledged()) {
                                                    // not acknowledged
                                                    DebugLog.logDebug(tag, "found purchase without acknowledge");
                                                    handlePurchase(p);
                                                    break;
                                                }
                                            }
                                        } else {
                                            DebugLog.logDebug(tag, "no purchase found");
                                        }
                                    }
                                }
                            }
                        }
                    };
                    // The callback above runs later, so the subscribe button stays disabled until
                    // the response arrives.
                    billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
                } else {
                    // check play store available
                    showMessageWithAction(String.format(Locale.getDefault(), "Please make sure you have logged into Play Store. Error : %d", billingResult.getResponseCode()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PhoneUtil.openPlayStore(LicenseActivity.this);
                        }
                    });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                DebugLog.logDebug(tag, "onBillingServiceDisconnected");
                // After a disconnect the button stays disabled until another SKU details response
                // enables it again.
                subscribeButton.setEnabled(false);
            }
        });

        Button reedmButton = (Button) findViewById(R.id.button_restore);
        reedmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                DebugLog.logDebug(tag, "Restoring the license");
                // Restore reads the subscription purchase history instead of the current purchases
                // and passes the response code and records to processPurchaseHistory, which hides
                // the progress or hands it to the check task.
                billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchases) {
                        processPurchaseHistory(billingResult.getResponseCode(), purchases);
                    }
                });
            }
        });

        // Requests GET_ACCOUNTS with request code 0 every time the screen is built while the
        // permission is not granted.
        if (ContextCompat.checkSelfPermission(LicenseActivity.this, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(LicenseActivity.this, new String[] { "android.permission.GET_ACCOUNTS" }, 0);
        }

        // The promotion block is shown only when the flavor enables it; the click handler below is
        // attached in either case.
        findViewById(R.id.ask_biz_layout).setVisibility(AppFlavor.isBizPromotionEnabled() ? View.VISIBLE : View.GONE);
        findViewById(R.id.visit_biz_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.showAppInPlayStore(LicenseActivity.this, "net.alrirex.tapbiz");
            }
        });
    }

    @Override
    protected void refreshOnResume() {
        super.refreshOnResume();
        DebugLog.logDebug(tag, "onResume");
        // Redraws on each resume so that subscription changes saved elsewhere, for example by a
        // check task, show up.
        updateStatusViews();
    }

    /**
     * Checks run in order: network, then device support for subscriptions, then the account id,
     * and only then the billing flow is launched.
     */
    View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // start purchase flow
            if (!NetworkUtil.hasActiveNetworkWithAlert(LicenseActivity.this, true)) {
                return;
            }
            // Only FEATURE_NOT_SUPPORTED stops the flow here; any other support response lets the
            // purchase go ahead.
            if (billingClient.isFeatureSupported("subscriptions").getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                showMessage("Subscriptions not supported on your device yet. Sorry!");
                return;
            }
            // if no id is stored yet, create one.
            if (StringUtil.isEmpty(AppPreferences.getAccountId())) {
                AppPreferences.setAccountId(StringUtil.randomString(16));
            }

            // Progress shown here is hidden later by onPurchasesUpdated or onPurchaseChecked, not
            // by this listener.
            showProgress();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            BillingResult responseCode = billingClient.launchBillingFlow(LicenseActivity.this, flowParams);
            DebugLog.logDebugFormatted(tag, "launchPurchase : %d", responseCode.getResponseCode());
        }
    };

    // called from purchase update
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Progress is shown again because the user may have dismissed it; every branch below
        // either hides it or hands it to the check task.
        showProgress();

        int responseCode = billingResult.getResponseCode();
        DebugLog.logDebugFormatted(tag, "process purchase : %d", responseCode);
        // Stops at the first purchase handlePurchase accepts; true means a PurchaseCheckTask was
        // started and will finish the flow, so progress is left visible.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            boolean found = false;
            for (Purchase p : purchases) {
                found = handlePurchase(p);
                if (found) {
                    break;
                }
            }
            // Reached when no purchase is accepted, which covers an empty list, a wrong package or
            // SKU, a pending state, or no stored token.
            if (!found) {
                showMessage(String.format("%s : %s", getString(R.string.error), "Failed to process purchase"));
                hideProgress();
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            DebugLog.logDebug(tag, "user cancelled");
            hideProgress();
        } else {
            // Known billing codes map to short labels; any other code leaves the label empty, so
            // the message still shows the error text and the number.
            String msg = "";
            if (responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                msg = "Service Unavailable";
            } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                msg = "Billing Unavailable";
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                msg = "Item Unavailable";
            } else if (responseCode == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                msg = "Developer Error";
            } else if (responseCode == BillingClient.BillingResponseCode.ERROR) {
                msg = "Purchase Declined";
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                msg = "Item already owned";
            } else if (responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                msg = "Item can not be consumed";
            }
            showMessage(String.format(Locale.getDefault(), "%s : %d : %s", getString(R.string. error), responseCode, msg));
            hideProgress();
        }
    }

    /**
     * Returns true only when it has started a PurchaseCheckTask; every other path returns false so
     * the caller reports the failure.
     */
    private boolean handlePurchase(Purchase purchase) {
        DebugLog.logDebugFormatted(tag, "purchased : %s", purchase.getOriginalJson());
        // Rejects a purchase whose package differs from this app or whose SKU differs from the
        // queried subscription.
        if (!BaseApplication.packageName.equals(purchase.getPackageName()) || !skuDetails.getSku().equals(purchase.getSku())) {
            DebugLog.logDebugFormatted(tag, "sku not found : %s or wrong package", purchase.getSku(), purchase.getPackageName());
            return false;
        }

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            DebugLog.logDebug(tag, "subscription purchased.");
            // Saves the purchase before redrawing, because updateStatusViews reads only the saved
            // preferences.
            SubscriptionHelper.savePurchase(purchase);
            updateStatusViews();

            // check purchase.
            if (!StringUtil.isEmpty(AppPreferences.getStoredSpt())) {
                new PurchaseCheckTask(LicenseActivity.this, LicenseActivity.this).checkPurchase(purchase);
                return true; // let checkTask finish the flow.
            }
            return false;
        } else {
            DebugLog.logDebug(tag, "Purchase state : Pending");
            return false;
        }
    }

    /**
     * Handles the restore result in the same way as onPurchasesUpdated, except that it works on
     * history records and asks the check task to check the subscription instead of a single
     * purchase.
     */
    private void processPurchaseHistory(int responseCode, List<PurchaseHistoryRecord> purchases) {
        DebugLog.logDebugFormatted(tag, "process purchase : %d", responseCode);
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            boolean found = false;
            for (PurchaseHistoryRecord p : purchases) {
                DebugLog.logDebugFormatted(tag, "purchased : %s", p.getOriginalJson());
                // Records for other SKUs are skipped, so only the configured subscription can be
                // restored.
                if (!skuDetails.getSku().equals(p.getSku())) {
                    DebugLog.logDebugFormatted(tag, "sku not found : %s", p.getSku());
                    continue;
                }
                DebugLog.logDebug(tag, "subscription purchased.");

                // Saves the matching history record and redraws right away, before any server
                // check.
                SubscriptionHelper.saveHistoryRecord(p);
                updateStatusViews();

                // check purchase.
                if (!StringUtil.isEmpty(AppPreferences.getStoredSpt())) {
                    new PurchaseCheckTask(LicenseActivity.this, LicenseActivity.this).checkSubscription(false);
                    found = true;
                    break;
                }
                // Only the first matching record is processed; if no token is stored, found stays
                // false and the "No purchase found" error is shown even though the record was
                // saved.
                break;
            }
            if (!found) {
                showMessage(String.format("%s : %s", getString(R.string.error), "No purchase found"));
                hideProgress();
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            DebugLog.logDebug(tag, "user cancelled");
            hideProgress();
        } else {
            showMessage(String.format(Locale.getDefault(),"%s : %d", getString(R.string.error), responseCode));
            hideProgress();
        }
    }

    // update purchase status labels
    private void updateStatusViews() {
        // Resets the button and labels on every call so that text from an earlier state does not
        // remain after the state changes.
        updatePaymentButton.setVisibility(View.GONE);
        expireDateLabel.setText(getString(R.string.cancel));
        sinceLabel.setText(R.string.subscribe_since);
        // Without a purchase date every field shows "not purchased" or "not available"; otherwise
        // the state branches below are tried in order and the first match wins, so grace period
        // wins over valid.
        if (!SubscriptionHelper.hasPurchaseDate()) {
            autoRenewalStatus.setText(getString(R.string.not_purchased));
            sinceView.setText(getString(R.string.not_available));
            expireDate.setText(getString(R.string.not_available));
        } else {
            sinceView.setText(StringUtil.formatDate(AppPreferences.getStoredSpd()));
            expireDate.setText(StringUtil.formatDate(AppPreferences.getStoredDateEd()));

            // Grace period and a valid but cancelled subscription both show the update-payment
            // button so the user can reach the Play Store page.
            if (SubscriptionHelper.isOnGracePeriod()) {
                // Billing error.
                autoRenewalStatus.setText(getString(R.string.valid_with_billing_issue));
                updatePaymentButton.setVisibility(View.VISIBLE);
            } else if (SubscriptionHelper.isCancelledWithBillingIssue()) {
                // cancelled with billing issue
                autoRenewalStatus.setText(getString(R.string.cancelled_with_billing_issue));
            } else if (SubscriptionHelper.isValid() && SubscriptionHelper.isCancelledSubscription()) {
                // still valid but cancelled
                autoRenewalStatus.setText(String.format(Locale.getDefault(),"%s (%s)", getString(R.string.valid), getString(R.string.cancelled)));
                updatePaymentButton.setVisibility(View.VISIBLE);
            } else if (SubscriptionHelper.isValid()) {
                // valid
                expireDateLabel.setText(R.string.renewal);
                autoRenewalStatus.setText(getString(R.string.valid));
                updatePaymentButton.setVisibility(View.VISIBLE);
            } else if (SubscriptionHelper.isPaused()) {
                // paused
                autoRenewalStatus.setText(R.string.paused);
                // When paused, the "since" row shows the stored end date and the expiry row shows
                // the resume date from getStoredDateArd.
                sinceLabel.setText(R.string.paused);
                sinceView.setText(StringUtil.formatDate(AppPreferences.getStoredDateEd()));
                expireDateLabel.setText(R.string.resume);
                expireDate.setText(StringUtil.formatDate(AppPreferences.getStoredDateArd()));
                updatePaymentButton.setVisibility(View.VISIBLE);
            } else if (SubscriptionHelper.isOnHold()) {
                autoRenewalStatus.setText(R.string.cancelled_with_billing_issue);
            } else {
                autoRenewalStatus.setText(getString(R.string.cancelled));
            }
        }

        // Enabled whenever a token value exists; a non-null empty token still enables refresh.
        refreshButton.setEnabled(AppPreferences.getStoredSpt() != null);

        // order id
        ((TextView) findViewById(R.id.sub_order_id)).setText(AppPreferences.getStoredSoid());
        // purchase token
        ((TextView) findViewById(R.id.sub_purchase_token)).setText(AppPreferences.getStoredSpt());

        // renewing
        ((TextView) findViewById(R.id.websvc_renewing)).setText(getString(AppPreferences.isIr() ? R.string.yes : R.string.no));

        // Status 0 is labelled Pending and 1 Received; any other value shows only its number
        // followed by an empty label.
        int status = AppPreferences.getPs();
        ((TextView) findViewById(R.id.payment_status)).setText(String.format(Locale.getDefault(),"%d : %s", status, status == 0 ? "Pending" : status == 1 ? "Received" : ""));


        SubscriptionHelper.logSubscriptionState();
    }



    // called from purchaseCheck
    @Override
    public void onPurchaseChecked(SubscriptionStatus result, boolean fromGoogle, Purchase purchase) {
        // Code "4" shows a generic error, and code "1" leads to acknowledgement only when the
        // result came from the Play side; in that branch progress is not hidden here.
        if (result != null && "4".equals(result.getCode())) {
            showMessage(getString(R.string.error));
            hideProgress();
        } else if (result != null && "1".equals(result.getCode()) && fromGoogle) {
            acknowledgePurchase(purchase, billingClient);
        } else if (result != null && result.getServerError() != null){
            // For a server error the message holds both the top-level exception message and its
            // root-cause message.
            showMessage(String.format("Connection Error : %s %s", ExceptionUtils.getMessage(result.getServerError()), ExceptionUtils.getRootCauseMessage(result.getServerError())));
            hideProgress();
        } else {
            hideProgress();
        }

        // Redraws after every check result, so new values saved by the task appear whichever
        // branch ran.
        updateStatusViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any progress display while the activity is destroyed, since a pending billing or
        // check callback may have left it showing.
        hideProgress();
    }
}
