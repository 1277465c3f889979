/*
 * Presenter between a payment screen and the terminal library: the screen calls the lifecycle
 * methods and the presenter answers through AdyenCheckoutUI. On resume it checks Bluetooth, then
 * for a paired default terminal, prepares that terminal and asks the helper to open the checkout;
 * the prepared event on the bus then starts the payment task. Progress, success and completion
 * come back as bus events while the presenter is registered. mTransactionRunning spans from a
 * successful preparation to CompleteTransactionEvent and stops resumes from starting a second
 * payment.
 */
package com.fenvevo.merchant.presenter;

import com.fenvevo.adyen.AdyenError;
import com.fenvevo.adyen.DevicePreparationListener;
import com.fenvevo.adyen.MiuraTerminal;
import com.fenvevo.adyen.PaymentProgressState;
import com.fenvevo.adyen.PaymentRequest;
import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.events.AdyenCheckoutPreparedEvent;
import com.fenvevo.merchant.events.AdyenTransactionSuccessfulEvent;
import com.fenvevo.merchant.events.AdyenUpdatePaymentProgressEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.helpers.AdyenCheckoutHelper;
import com.fenvevo.merchant.serverdriven.model.Reader;
import com.fenvevo.merchant.util.OSUtils;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Drives a terminal (Adyen/Miura) payment for its screen: checks Bluetooth and the default
 * terminal, prepares it, opens the checkout on the gateway and then runs the payment on the
 * terminal, passing the progress to the screen.
 */
public class AdyenCheckoutPresenter {

    public interface AdyenCheckoutUI {
        void requestBluetoothPermission();

        void showNoDeviceFound(String readerId);

        void startDeviceSetup();

        void showPrepareDevice();

        void showPaymentStarting();

        void updatePaymentProgress(PaymentProgressState paymentProgressState);

        void showPaymentSuccessful();
    }

    private final AdyenCheckoutUI mUI;
    /**
     * The server's reader list, handed to the library each time the view attaches.
     */
    private final List<Reader> mReaders;
    private final AdyenLibManager mAdyenLibManager;
    private final AdyenCheckoutHelper mAdyenCheckoutHelper;
    private boolean mTransactionRunning;

    public AdyenCheckoutPresenter(AdyenCheckoutUI ui, List<Reader> readers) {
        mUI = ui;
        mReaders = readers;
        // Both collaborators come from CoreState's object graph, so CoreState must exist before
        // the presenter is built.
        mAdyenLibManager = CoreState.Instance().get(AdyenLibManager.class);
        mAdyenCheckoutHelper = CoreState.Instance().get(AdyenCheckoutHelper.class);
    }

    public void onViewAttached() {
        // The @Subscribe methods below receive events only between this registration and
        // onViewDetached.
        CoreState.getBus().register(this);
        mAdyenLibManager.setReaders(mReaders);
    }

    public void onViewDetached() {
        CoreState.getBus().unregister(this);
    }

    /** Starts (or retries) the payment unless one is already running. */
    public void onViewResumed() {
        // Resuming after a dialog or another screen must not restart a payment that is already
        // under way.
        if (mTransactionRunning) {
            return;
        }
        if (!OSUtils.isBluetoothEnabled()) {
            mUI.requestBluetoothPermission();
            return;
        }
        List<MiuraTerminal> paired = mAdyenLibManager.getPairedDevices();
        // No paired terminal, or no default one chosen, sends the merchant to setup instead of
        // preparing a device.
        if (paired == null || paired.isEmpty() || mAdyenLibManager.getAddressDefaultDevice() == null) {
            mUI.startDeviceSetup();
            return;
        }
        mUI.showPrepareDevice();
        mAdyenLibManager.prepareDevice(mAdyenLibManager.getAddressDefaultDevice(), new DevicePreparationListener() {
            @Override
            public void onDone() {
                // Set only once the terminal is ready, so a failed preparation leaves the flag
                // false and the next resume tries again.
                mTransactionRunning = true;
                mUI.showPaymentStarting();
                mAdyenCheckoutHelper.prepareCheckout();
            }

            @Override
            public void onError(AdyenError adyenError) {
                // The running flag stays false here, so the next onViewResumed repeats the whole
                // check and preparation.
                mUI.showNoDeviceFound(mAdyenLibManager.getNameDefaultDevice());
            }
        });
    }

    public void onViewPaused() {
    }

    public boolean isTransactionRunning() {
        return mTransactionRunning;
    }

    /** The payment is being cancelled on the server; the terminal's task is stopped. */
    public void setCancelWithBackend() {
        // Marks the cancel as a backend one before cancelling the task, so the mark is already in
        // place when the task is cancelled.
        mAdyenLibManager.setCancelWithBackend();
        mAdyenLibManager.cancelPaymentTask();
    }

    public void resetCancel() {
        mAdyenLibManager.resetCancel();
    }

    /** The terminal could not be reached and the merchant gave up: the payment ends unprocessed. */
    public void onDevicePreparationFailed() {
        // Only a status is sent, with no response object; while registered, this presenter's own
        // onTransactionComplete also receives it and clears the running flag.
        CoreState.getBus().post(new CompleteTransactionEvent(null, TransactionStatus.READER_NOT_DETECTED));
    }

    @Subscribe
    public void onCheckoutPrepared(AdyenCheckoutPreparedEvent event) {
        OrderModel order = OrderModel.Instance();
        // The total becomes minor units by rounding, not truncation: 19.99 * 100 is
        // 1998.9999999999998 as a double, which Math.round makes 1999 where a cast would give
        // 1998.
        long minorUnits = Math.round(order.calculateAmounts().totalAmount() * 100);
        // The order's current transaction id, which TransactionHelper stores from a checkout
        // answer, goes with the amount and currency.
        mAdyenLibManager.createPaymentTask(new PaymentRequest(minorUnits, order.getCurrency(), order.getTransactionId()));
        mAdyenLibManager.startPayment();
    }

    @Subscribe
    public void onPaymentProgress(AdyenUpdatePaymentProgressEvent event) {
        mUI.updatePaymentProgress(event.getPaymentProgressState());
    }

    @Subscribe
    public void onPaymentSuccessful(AdyenTransactionSuccessfulEvent event) {
        mUI.showPaymentSuccessful();
    }

    @Subscribe
    public void onTransactionComplete(CompleteTransactionEvent event) {
        // Clears the flag and resets the library for every outcome, including the
        // READER_NOT_DETECTED completion posted above.
        mTransactionRunning = false;
        mAdyenLibManager.reset();
    }
}
