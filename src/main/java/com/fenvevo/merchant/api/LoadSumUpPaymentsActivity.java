/*
 * onSafeCreate first copies the caller's extras into the OrderModel singleton and the user's
 * APIInformation. It then either hands over to login or posts checkoutScreens, which reads that
 * order. The order is therefore stored before either path runs. Every screen started from here
 * carries FORWARD_RESULT, so the result set by the last screen in the chain reaches the caller.
 * sendAffiliateResponse is the one place that builds that result and clears APIInformation.
 */
package com.fenvevo.merchant.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcActions.rpcActionCheckoutFlow;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity;
import com.fenvevo.merchant.ui.Activities.LoginActivity;
import com.fenvevo.merchant.ui.Activities.SumUpBaseActivity;

import javax.inject.Inject;

/**
 * Where a calling app starts a card payment (startActivityForResult with "total-amount",
 * "currency", "title", "foreign-tx-id", optionally "receipt-email", "receipt-mobilephone",
 * "skip-screen-success", "affiliate-key", "access-token"). It logs the merchant in when needed,
 * then fetches the checkout's first screens and hands over to the server-driven checkout. Each
 * screen it starts forwards the result, which reaches the caller through sendAffiliateResponse:
 * "smp-result-code" (1 success, 2 failed or aborted, 5 invalid token, 6 no connection, 7 location
 * permission denied), "smp-message", "smp-receipt-sent", "smp-tx-code", "smp-foreign-tx-id",
 * "smp-payment-type" (how the sale was paid: "card" or "cash").
 */
public class LoadSumUpPaymentsActivity extends SumUpBaseActivity {

    /**
     * Keys the calling app uses; the total amount must be put as a double.
     */
    public static final String EXTRA_TOTAL_AMOUNT = "total-amount";
    public static final String EXTRA_CURRENCY = "currency";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_FOREIGN_TX_ID = "foreign-tx-id";
    public static final String EXTRA_RECEIPT_EMAIL = "receipt-email";
    public static final String EXTRA_RECEIPT_PHONE = "receipt-mobilephone";
    public static final String EXTRA_SKIP_SUCCESS_SCREEN = "skip-screen-success";
    public static final String EXTRA_AFFILIATE_KEY = "affiliate-key";
    public static final String EXTRA_ACCESS_TOKEN = "access-token";

    public static final String RESULT_CODE = "smp-result-code";
    public static final String RESULT_MESSAGE = "smp-message";
    public static final String RESULT_RECEIPT_SENT = "smp-receipt-sent";
    public static final String RESULT_TX_CODE = "smp-tx-code";
    public static final String RESULT_FOREIGN_TX_ID = "smp-foreign-tx-id";
    public static final String RESULT_PAYMENT_TYPE = "smp-payment-type";

    /**
     * The codes that this screen itself sends.
     */
    public static final int RESULT_CODE_SUCCESS = 1;
    public static final int RESULT_CODE_FAILED = 2;
    public static final int RESULT_CODE_NO_CONNECTION = 6;

    @Inject
    UserModel mUserModel;

    /**
     * Returns the outcome to the app that started the payment and closes the screen; the
     * caller's payment details are dropped afterwards.
     */
    public static void sendAffiliateResponse(Activity activity, int resultCode, String message, boolean receiptSent) {
        // With no activity nothing is sent, and APIInformation is not cleared either.
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(RESULT_CODE, resultCode);
        data.putExtra(RESULT_MESSAGE, message);
        data.putExtra(RESULT_RECEIPT_SENT, receiptSent);
        OrderModel order = OrderModel.Instance();
        // An early failure, such as a checkoutScreens error, has no transaction yet and so sends
        // no smp-tx-code.
        if (order.getTransaction() != null) {
            data.putExtra(RESULT_TX_CODE, order.getTransaction().getTxCode());
        }
        data.putExtra(RESULT_FOREIGN_TX_ID, order.getForeignTransactionId());
        // Any payment type other than PAYMENT_TYPE_CASH is reported as "card".
        data.putExtra(RESULT_PAYMENT_TYPE, order.getPaymentType() == OrderModel.PAYMENT_TYPE_CASH ? "cash" : "card");
        // The same number is both the activity result code and the smp-result-code extra.
        activity.setResult(resultCode, data);
        // The method is static, so the injected field is not available; the user model is fetched
        // from CoreState instead.
        CoreState.Instance().get(UserModel.class).clearAPIInformation();
        activity.finish();
    }

    @Override
    protected boolean requiresAccessToken() {
        return false;
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        // Must come before mUserModel is read below.
        CoreState.Instance().inject(this);

        Bundle extras = getIntent().getExtras();
        // Without a total amount the extras are ignored and the order already in OrderModel is
        // used.
        if (extras != null && extras.containsKey(EXTRA_TOTAL_AMOUNT)) {
            takeOrder(extras);
        }

        if (!mUserModel.isLoggedIn()) {
            Intent login = new Intent(this, LoginActivity.class);
            login.putExtra("isAffiliate", true);
            // Like LoginActivity's own affiliate start: the login leaves the history once it
            // hands over, so the caller gets the result and not the login screen back.
            login.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(login);
            // Finishing right after the start lets the forwarded result skip this screen.
            finish();
            return;
        }

        // The handler overload turns listeners off, so only CheckoutScreensHandler sees this
        // answer.
        rpcManager.Instance().postAction(rpcActionCheckoutFlow.checkoutScreens(), new CheckoutScreensHandler());
    }

    private void takeOrder(Bundle extras) {
        OrderModel order = OrderModel.Instance();
        // Bundle.getDouble gives 0.0 when the value was put with another type, such as an int.
        order.setOrder(extras.getDouble(EXTRA_TOTAL_AMOUNT), extras.getString(EXTRA_CURRENCY), extras.getString(EXTRA_TITLE));
        order.setForeignTransactionId(extras.getString(EXTRA_FOREIGN_TX_ID));
        order.setCustomerEmail(extras.getString(EXTRA_RECEIPT_EMAIL));
        order.setCustomerPhone(extras.getString(EXTRA_RECEIPT_PHONE));
        // Missing means the success screen is shown.
        order.setSkipSuccessScreen(extras.getBoolean(EXTRA_SKIP_SUCCESS_SCREEN, false));

        UserModel.APIInformation info = mUserModel.APIInformation();
        info.setApiInformationPopulated(true);
        info.setCallbackType(UserModel.APIInformation.TYPE_ACTIVITY_FOR_RESULT);
        // The code the other screens can read from APIInformation when they report a failure.
        info.setFailedResultCode(RESULT_CODE_FAILED);
        info.setCurrency(extras.getString(EXTRA_CURRENCY));
        info.setForeignTransactionId(extras.getString(EXTRA_FOREIGN_TX_ID));
        // Only given values are stored, so a missing extra leaves whatever APIInformation already
        // held.
        if (extras.getString(EXTRA_RECEIPT_EMAIL) != null) {
            info.setReceiptEmailAddress(extras.getString(EXTRA_RECEIPT_EMAIL));
        }
        if (extras.getString(EXTRA_RECEIPT_PHONE) != null) {
            info.setReceiptPhoneNumber(extras.getString(EXTRA_RECEIPT_PHONE));
        }
        if (extras.getString(EXTRA_AFFILIATE_KEY) != null) {
            info.setAffiliateKey(extras.getString(EXTRA_AFFILIATE_KEY));
        }
        if (extras.getString(EXTRA_ACCESS_TOKEN) != null) {
            info.setAccessToken(extras.getString(EXTRA_ACCESS_TOKEN));
        }
    }

    private class CheckoutScreensHandler extends RpcEventProgressHelper.ResponseHandler<rpcEventCheckout> {

        @Override
        public void onSuccess(rpcEventCheckout event) {
            // A response that arrives after the screen began closing is dropped.
            if (isFinishing()) {
                return;
            }
            Intent checkout = new Intent(LoadSumUpPaymentsActivity.this, CheckoutAPIDrivenPageActivity.class);
            // The result's JSON text; it is null when the answer had no result.
            checkout.putExtra(CheckoutAPIDrivenPageActivity.EXTRA_JSON_DATA, event.getResultString());
            // Lets the checkout screen's setResult reach the caller, since this screen finishes at
            // once.
            checkout.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(checkout);
            finish();
        }

        @Override
        public void onError(rpcEvent event) {
            // A connection failure gives 6 and any server error gives 2; the message is the
            // server's, or the I/O text set by rpcManager.
            sendAffiliateResponse(LoadSumUpPaymentsActivity.this,
                    event.isIOError() ? RESULT_CODE_NO_CONNECTION : RESULT_CODE_FAILED,
                    event.getErrorMessage(), false);
        }
    }
}
