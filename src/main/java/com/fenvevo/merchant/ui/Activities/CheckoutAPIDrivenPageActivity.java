/*
 * Android activity that runs a server-driven checkout, showing one fragment at a time under a
 * single tag. The screens come from a FlowState built from JSON, first from the launch intent and
 * later from server results. While the activity is resumed it listens on the Otto bus for
 * directives, new screen sets and transaction completion. From these it picks a dynamic screen, a
 * static screen or activity, a receipt, or a failure screen. Icepick saves the FlowState across
 * recreation, so the first screen is built only on a fresh start. A cash payment entered in a
 * terminal fragment posts a checkout request, and the response comes back here as a
 * CompleteTransactionEvent.
 */
package com.fenvevo.merchant.ui.Activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.CheckoutScreensReceivedEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.OrderUpdatedEvent;
import com.fenvevo.merchant.events.ScreenErrorEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.events.ShowCheckoutStaticScreenEvent;
import com.fenvevo.merchant.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.serverdriven.FlowState;
import com.fenvevo.merchant.serverdriven.model.Directive;
import com.fenvevo.merchant.serverdriven.model.StaticScreenEntry;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.ui.Fragments.AdyenCheckoutFragment;
import com.fenvevo.merchant.ui.Fragments.CheckoutFragment;
import com.fenvevo.merchant.ui.Fragments.ReadCardFragment;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.merchant.ui.Fragments.TerminalFragment;
import com.fenvevo.merchant.ui.Fragments.TxFailedFragment;
import com.fenvevo.merchant.util.LocalMoneyFormatUtils;

import icepick.Icepick;
import icepick.State;

import javax.inject.Inject;

@SuppressWarnings("unused")
public class CheckoutAPIDrivenPageActivity extends SumUpBaseActivity {
    /**
     * Intent extra keys. The first carries the screen JSON read by fillScreenWithData. The second
     * is set to true in every static screen's params.
     */
    public static final String EXTRA_JSON_DATA = "json_data";
    public static final String EXTRA_PART_OF_CHECKOUT = "part_of_checkout";

    private static final String TAG = "CheckoutAPIDrivenPageActivity";

    /**
     * All screens share this tag, so showFragment replaces the current one and
     * getFragment(FRAGMENT_TAG) in the lifecycle methods finds whatever is showing now.
     */
    static final String FRAGMENT_TAG = "checkout";

    /**
     * These names serve both as tracked screen paths and as substrings searched for in the result
     * JSON by determineTransactionStatusForScreens.
     */
    private static final String SCREEN_NAME_TX_SUCCESS = "successful_receipt_screen";
    private static final String SCREEN_NAME_TX_FAILURE = "failed_transaction_screen";


    @Inject
    EventTracker mTracker;
    @Inject
    LocationManager mLocationManager;
    @Inject
    ReaderLibManager mReaderLibManager;
    @Inject
    UserModel mUserModel;

    private View mTotalBarView;
    private View mTipBarView;
    private TextView mTotalAmountTv;

    private TextView mTipLabelTv;

    /**
     * Saved and restored by Icepick. A null value after restore means this is a first launch, and
     * only then are the screens built from the intent.
     */
    @State
    FlowState mFlowState;
    private boolean mWentToBackgroundDuringPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.SumUpTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        this.setTheme(R.style.SumUpTheme);

        // Injection must come before the mUserModel check below, since that field is null until it
        // is injected.
        CoreState.Instance().inject(this);

        // A logged-out user leaves at once, before any layout is inflated or any screen is opened.
        if (!mUserModel.isLoggedIn()) {
            finish();
            return;
        }

        // Wake the PIN+ reader for affiliate transactions if it is not ready to transmit
        if (mUserModel.isAffiliateTransaction() && CoreState.isPinPlusSelected()
                && !mReaderLibManager.isReadyToTransmit()) {
            mReaderLibManager.cleanAndWakePinPlusDevice();
        }

        OrderModel.Instance().resetServerTransactionDetails();

        // Restoring here, before the null check below, keeps a recreated activity from rebuilding
        // its screens and reopening the first one.
        Icepick.restoreInstanceState(this, savedInstanceState);

        setContentView(R.layout.activity_checkout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        CoreState.Instance().getCheckoutFlowController().setApi(Directive.Api.TRIANGLE);

        if (mFlowState == null) {
            mFlowState = new FlowState();
            String screenRef = fillScreenWithData(getIntent().getExtras());
            // The first screen goes in without adding to the back stack, so pressing back on it
            // ends the activity instead of showing an empty container. A null ref is passed on
            // when the extra is missing or the JSON fails to parse.
            openScreen(screenRef, false);
        }

        // The views are looked up only after setContentView. updateTotalBar depends on
        // mTotalAmountTv being set here.
        findViews();
        updateTotalBar();
    }

    @com.squareup.otto.Subscribe
    public void onOrderUpdated(OrderUpdatedEvent orderUpdatedEvent) {
        updateTotalBar();
    }

    private void updateTotalBar() {
        // Recomputes the amounts from the shared OrderModel each time, so an OrderUpdatedEvent
        // always shows the current total in the order's currency.
        String formattedPrice = LocalMoneyFormatUtils.formatAmount(OrderModel.Instance().calculateAmounts().totalAmount(),
            OrderModel.Instance().getCurrency());
        mTotalAmountTv.setText(formattedPrice);
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment fragment = getFragment(FRAGMENT_TAG);
        if (fragment != null && fragment instanceof CheckoutFragment) {
            ((CheckoutFragment) fragment).handleActivityOnResume();
        }
        // This bus register call in onResume is paired with the unregister call in onPause.
        CoreState.getBus().register(this);

        mLocationManager.startLocationScanning();

        // The flag is cleared only when the failure fragment is showing, and that fragment then
        // re-queries the transaction status. If another fragment is showing, the flag stays set
        // for a later resume.
        if (mWentToBackgroundDuringPayment && fragment != null) {
            if (fragment instanceof TxFailedFragment) {
                mWentToBackgroundDuringPayment = false;
                ((TxFailedFragment) fragment).sendGetTransactionStatusRequestEvent();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment fragment = getFragment(FRAGMENT_TAG);
        if (fragment != null && fragment instanceof CheckoutFragment) {
            ((CheckoutFragment) fragment).handleActivityOnPause();
        }

        // Leaving the app while a card is being read or an Adyen payment is in progress marks the
        // payment as interrupted, for the check in onResume.
        if (fragment != null && (fragment instanceof ReadCardFragment || fragment instanceof AdyenCheckoutFragment)) {
            mWentToBackgroundDuringPayment = true;
        }

        CoreState.getBus().unregister(this);
        mLocationManager.endLocationScanning();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onBackPressed() {
        final Fragment fragment = getFragment(FRAGMENT_TAG);
        // Only a CheckoutFragment can consume the back press. If it doesn't, an affiliate
        // transaction is answered with code 2 ("Transaction aborted") before the normal back
        // handling runs.
        if (fragment != null && fragment instanceof CheckoutFragment) {
            if (((CheckoutFragment) fragment).handleOnBackPressed()) {
                //Back press was handled by fragment - do not pass it to super.
                return;
            }
            if (mUserModel.isAffiliateTransaction()) {
                LoadSumUpPaymentsActivity.sendAffiliateResponse(this, 2, "Transaction aborted", false);
            }
        }
        super.onBackPressed();
    }

    private void findViews() {
        mTotalBarView = findViewById(R.id.order_total_bar);
        mTotalAmountTv = (TextView) findViewById(R.id.right_label);

        mTipBarView = findViewById(R.id.tip_bar);
        // This TextView is the tip_label inside the total bar. updateTipBar writes to a different
        // tip_label, the one inside mTipBarView.
        mTipLabelTv = (TextView) mTotalBarView.findViewById(R.id.tip_label);
    }

    /**
     * Returns the home screen ref that createScreens produced. It returns null when the extra is
     * missing, and also when parsing fails, after handleErrorCase has already shown the failure
     * screen.
     */
    private String fillScreenWithData(Bundle extras) {
        String jsonData;
        if (extras == null || !extras.containsKey(EXTRA_JSON_DATA)) {
            return null;
        }
        jsonData = extras.getString(EXTRA_JSON_DATA);
        try {
            return mFlowState.createScreens(jsonData);
        }
        catch (JsonParsingException e) {
            handleErrorCase("Error parsing json response", e);
        }
        return null;
    }

    @com.squareup.otto.Subscribe
    public void onShowCheckoutScreen(ShowCheckoutScreenEvent event) {
        Directive directive = event.getDirective();
        // Pass-through params are merged into the order before the screen opens, whichever action
        // the directive carries.
        if (directive.getPassThroughParams() != null) {
            OrderModel.Instance().addPassThroughParams(directive.getPassThroughParams());
        }

        switch (directive.getAction()) {
            case OPEN_STATIC_SCREEN:
                openStaticScreen(directive.getScreenRef(), directive.getParamsAsBundle());
                break;
            case OPEN_SCREEN:
                openScreen(directive.getScreenRef());
                break;
            default:
                Log.e(TAG, "Unknown directive action in showCheckoutScreen: " + directive.getAction());
                break;
        }
    }

    @com.squareup.otto.Subscribe
    public void onShowStaticScreen(ShowCheckoutStaticScreenEvent event) {
        openStaticScreen(event.getScreenName(), event.getExtras());
    }

    @com.squareup.otto.Subscribe
    public void onScreensReceived(CheckoutScreensReceivedEvent event) {
        // addScreens merges the received screens and returns their home ref, which is then opened
        // with back-stack history kept.
        String homeRef = mFlowState.addScreens(event.getResult());
        openScreen(homeRef);
    }

    private void openScreen(String screenRef) {
        openScreen(screenRef, true);
    }

    private void openScreen(String screenRef, boolean addToStack) {
        // After finish() the method returns. The skipped screen is not looked up, tracked or
        // shown.
        if (canSkipSuccessScreen(screenRef)) {
            // The affiliate success response (code 1) is sent only when API information was
            // populated. The activity finishes either way.
            if (mUserModel.APIInformation().isApiInformationPopulated()) {
                LoadSumUpPaymentsActivity.sendAffiliateResponse(this, 1, "Transaction successful.", false);
            }
            finish();
            return;
        }
        Fragment fragment = mFlowState.getScreen(screenRef);
        // An unknown ref shows the connection-lost failure screen in place of the missing screen
        // and leaves the title unchanged.
        if (fragment == null) {
            handleErrorCase("Could not create screen for: " + screenRef, null);
            return;
        }
        trackScreen(screenRef);
        String title = mFlowState.getScreenData(screenRef).getTitle();
        setScreenTitle(title);
        showFragment(fragment, addToStack);
    }

    private boolean canSkipSuccessScreen(String screenRef) {
        // Every condition must hold. For example, a transaction whose result is null yields false
        // before the Boolean would be unboxed, and the screen's skippable flag and the order's
        // skip setting are never read.
        return  OrderModel.Instance().getTransaction() != null &&
                OrderModel.Instance().getTransaction().getTxResult() != null &&
                OrderModel.Instance().getTransaction().getTxResult() &&
                mFlowState.getScreenData(screenRef).isSkippable() && OrderModel.Instance().skipSuccessScreen();
    }

    /**
     * Logs the error, tells bus subscribers, and replaces the current screen with the
     * connection-lost failure fragment without adding it to the back stack.
     */
    private void handleErrorCase(String message, Exception e) {
        Log.e(TAG, message, e);
        CoreState.getBus().post(new ScreenErrorEvent());
        Fragment fragment = TxFailedFragment.newInstanceForConnectionLost();
        showFragment(fragment, false);
    }

    private void setScreenTitle(String title) {
        if (title != null) {
            setTitle(title);
        }
    }

    private void openStaticScreen(String className, @Nullable Bundle params) {
        // A null bundle is replaced so that EXTRA_PART_OF_CHECKOUT can always be added for the
        // target screen.
        if (params == null) {
            params = new Bundle();
        }
        params.putBoolean(EXTRA_PART_OF_CHECKOUT, true);

        StaticScreenEntry screenEntry = FlowState.getStaticScreenForRef(className);
        if (screenEntry == null) {
            handleErrorCase("Unknown static screen: " + className, null);
            return;
        }

        // In SDK mode the payment settings screen is refused with a toast, and nothing is tracked
        // or shown.
        if (screenEntry.getActivityClass().equals(PaymentSettingsActivity.class) && CoreState.isSDK()) {
            Toast.makeText(this, R.string.checkout_sdk_no_payment_settings, Toast.LENGTH_LONG).show();
            return;
        }
        trackScreen(className);
        // A fragment entry is shown inside this checkout. An activity entry is started with the
        // same params, and this activity then finishes.
        if (screenEntry.isFragment()) {
            Fragment fragment = Fragment.instantiate(this, screenEntry.getActivityClass().getName(), params);
            if (fragment instanceof TerminalFragment) {
                TerminalFragment f = (TerminalFragment) fragment;
                // The amount, payment type and message passed to onEnter are not used. Any enter
                // starts the cash checkout from the order's current state.
                f.setOnEnterListener(new TerminalFragment.OnEnterListener() {
                    @Override
                    public void onEnter(double amount, int paymentType, String ERROR_RESULT_MSG) {
                        onHandleEnterForCashPayment();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            showFragment(fragment, true);
        } else {
            Intent intent = new Intent(this, screenEntry.getActivityClass());
            intent.putExtras(params);
            startActivity(intent);
            finish();
        }
    }

    private void trackScreen(String name) {
        // For example, "failed_transaction_screen" is tracked as
        // "/checkout/failed_transaction_screen".
        String path = String.format("/checkout/%s", name);
        mTracker.screen(path);
    }

    @com.squareup.otto.Subscribe
    public void onCompleteTransactionReceived(CompleteTransactionEvent event) {
        TransactionStatus txStatus = event.getStatus();
        // A result that carries screens is opened as a new screen set, and its status may be
        // refined from the JSON. Without screens, the receipt or the failure fragment is shown
        // directly.
        if (event.hasScreens()) {
            String json = event.getResultJson();
            onScreensReceived(new CheckoutScreensReceivedEvent(json));
            txStatus = determineTransactionStatusForScreens(txStatus, json);
        } else if (event.isSuccessful()) {
            showReceiptFragment();
            trackScreen(SCREEN_NAME_TX_SUCCESS);
        } else {
            showTransactionFailedFragment(event.getErrorMessage(), event.getStatus(), event.getErrorCode());
            trackScreen(SCREEN_NAME_TX_FAILURE);
        }

        // The checkout timings are recorded only once the status is known. An UNKNOWN status that
        // the JSON didn't resolve records nothing.
        if (txStatus != TransactionStatus.UNKNOWN) {
            mTracker.endFullCheckoutTiming(txStatus);
            mTracker.recordCheckoutReaderTiming(txStatus);
        }
    }

    private void showTransactionFailedFragment(String ERROR_RESULT_MSG, TransactionStatus txStatus, int status) {
        Fragment fragment = TxFailedFragment.newInstance(ERROR_RESULT_MSG, txStatus, status);
        showFragment(fragment, false);
    }

    private void showReceiptFragment() {
        // Requires OrderModel to hold a transaction by this point. The cash handler stores the
        // transaction info before it posts the completion event.
        Fragment fragment = ReceiptFragment.newInstance(OrderModel.Instance().getTransaction().getTxCode());
        showFragment(fragment, false);
    }

    @Override
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, FRAGMENT_TAG, addToBackStack);
    }

    private static TransactionStatus determineTransactionStatusForScreens(TransactionStatus txStatus, String json) {
        // Only an UNKNOWN status is refined. For example, UNKNOWN with JSON containing
        // "successful_receipt_screen" becomes SUCCESSFUL. The success name is checked first, so it
        // wins if both names appear.
        if (txStatus == TransactionStatus.UNKNOWN) {
            if (json.contains(SCREEN_NAME_TX_SUCCESS)) {
                txStatus = TransactionStatus.SUCCESSFUL;
            } else if (json.contains(SCREEN_NAME_TX_FAILURE)) {
                txStatus = TransactionStatus.FAILED;
            }
        }
        return txStatus;
    }

    public void updateTipBar(boolean shouldBeTipped) {
        // The bar shows only when tipping is requested and the computed tip is positive. A tip of
        // 0 hides the bar even when shouldBeTipped is true.
        if (shouldBeTipped && getTipAmount() > 0) {
            String label = getString(R.string.sumup_tipping_tip_added, getFormattedTipAmount());
            mTipBarView.setVisibility(View.VISIBLE);
            TextView leftLabelTv = (TextView) mTipBarView.findViewById(R.id.tip_label);
            leftLabelTv.setText(label);
        } else {
            mTipBarView.setVisibility(View.GONE);
        }
    }

    public void updateTipLabel(boolean shouldBeTipped) {
        // Same rule as updateTipBar, but this one drives the tip label inside the total bar.
        if (shouldBeTipped && getTipAmount() > 0) {
            mTipLabelTv.setVisibility(View.VISIBLE);
            String label = getString(R.string.sumup_tipping_signature_including_tip_hint, getFormattedTipAmount());
            mTipLabelTv.setText(label);
        } else {
            mTipLabelTv.setVisibility(View.GONE);
        }
    }

    private String getFormattedTipAmount() {
        String currency = OrderModel.Instance().getCurrency();
        return LocalMoneyFormatUtils.formatAmount(getTipAmount(), currency);
    }

    private double getTipAmount() {
        return OrderModel.Instance().calculateAmounts().tipAmount();
    }

    /**
     * Builds a CHECKOUT directive for the TRIANGLE API, sets payment type 1 on the order, and
     * posts the request together with a handler for the response.
     */
    protected void onHandleEnterForCashPayment() {
        Directive.Method method = Directive.Method.CHECKOUT;
        Directive.Api api = Directive.Api.TRIANGLE;
        Directive directive = Directive.createForApiCall(api, method);
        OrderModel.Instance().setPaymentType(1);
        CoreState.getBus().post(new SendCheckoutRequestEvent(directive, new CashCheckoutResponseHandler(), null));
    }

    /**
     * The superclass is handed a processing dialog for this activity, which it uses while the
     * request is running.
     */
    private class CashCheckoutResponseHandler extends RpcEventProgressHelper.ResponseProgressHandler<rpcEventCheckout> {

        private CashCheckoutResponseHandler() {
            super(ProgressDialogHelper.getProcessingDialog(CheckoutAPIDrivenPageActivity.this));
        }

        @Override
        public void onSuccess(rpcEventCheckout response) {
            // The IDs and info are stored before the event is posted. That event reaches
            // onCompleteTransactionReceived, which reads the transaction from OrderModel.
            TransactionHelper.storeTransactionIdsForOrder(response);
            TransactionHelper.storeTransactionInfo(response);
            TransactionStatus status = response.getTransactionStatus();
            String json = response.getResultString();
            CoreState.getBus().post(new CompleteTransactionEvent(response.getCheckoutTransactionId(), status, json));
        }

        @Override
        public void onError(rpcEvent errorEvent) {
            // A failed cash request shows the same connection-lost failure screen as a parsing
            // error.
            handleErrorCase("Cash checkout request failed", null);
        }
    }
}
