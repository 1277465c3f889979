/*
 * Wraps an Adyen client for logging in, managing paired terminals and running card payments. login
 * registers the client asynchronously and stores it, and later calls select and prepare a paired
 * terminal. A payment runs as createPaymentTask followed by startPayment. Payment callbacks post
 * progress and approval events on the shared bus and hand the final response to the injected
 * AdyenCheckoutHelper. A signature request stores its handler until the UI calls finalizeSignature
 * or abortSignature. A backend cancel flag makes the progress, signature and completion callbacks
 * drop their work, and reset clears it together with the per-payment state while keeping the
 * client.
 */
package com.fenvevo.merchant;

import android.content.Context;
import android.graphics.Bitmap;

import com.adyen.library.TransactionListener;
import com.adyen.library.callbacks.SignatureRequest;
import com.fenvevo.adyen.AdyenClient;
import com.fenvevo.adyen.AdyenCredentials;
import com.fenvevo.adyen.AdyenError;
import com.fenvevo.adyen.AdyenManagerFactory;
import com.fenvevo.adyen.AdyenRegistrationListener;
import com.fenvevo.adyen.AdyenResponse;
import com.fenvevo.adyen.DevicePreparationListener;
import com.fenvevo.adyen.MiuraTerminal;
import com.fenvevo.adyen.PaymentListener;
import com.fenvevo.adyen.PaymentProgressState;
import com.fenvevo.adyen.PaymentRequest;
import com.fenvevo.adyen.PaymentTask;
import com.fenvevo.adyen.SignatureResponseHandler;
import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.events.AdyenTransactionSuccessfulEvent;
import com.fenvevo.merchant.events.AdyenUpdatePaymentProgressEvent;
import com.fenvevo.merchant.helpers.AdyenCheckoutHelper;
import com.fenvevo.merchant.serverdriven.model.Reader;
import com.fenvevo.merchant.util.LogUtils;
import com.fenvevo.merchant.util.OSUtils;

import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class AdyenLibManager {
    
    /**
     * Extra data from the signature screen, attached to the completion response sent to the
     * helper; it stays null when no signature was confirmed.
     */
    private JSONObject mSignatureData;
    /**
     * Set only by a successful login, so methods that dereference it without a check need login to
     * have completed first.
     */
    private AdyenClient mAdyenClient;
    /**
     * Stored by onSignatureRequested and used by finalizeSignature and abortSignature, which
     * therefore must run after a signature request.
     */
    private SignatureResponseHandler mSignatureResponseHandler;
    /**
     * Created by createPaymentTask, which must precede startPayment; reset sets it back to null.
     */
    private PaymentTask mPaymentTask;
    private Context mContext;
    /**
     * When true, later callbacks of the running payment cancel the task or skip forwarding the
     * result.
     */
    private boolean mWasCancelledWithBackend;
    /**
     * Readers passed to the signature screen, supplied through setReaders.
     */
    private List<Reader> mReaders;
    
    @Inject
    AdyenCheckoutHelper mAdyenCheckoutHelper;
    
    /**
     * The constructor injects its own fields through the CoreState graph, so CoreState must be
     * initialised first. When Dagger builds this class, the helper field is injected a second time
     * afterwards.
     */
    @Inject
    public AdyenLibManager() {
        CoreState.Instance().inject(this);
        mContext = CoreState.Instance().getContext();
    }
    
    public void login(AdyenCredentials credentials, final LoginCompleteListener listener) {
        // Registration runs asynchronously: onRegistered leads to listener.onSuccess and the error
        // callback to listener.onError.
        AdyenManagerFactory.registerAsync(CoreState.Instance().getAdyenEnvironment(), mContext, credentials, new AdyenRegistrationListener() {
            @Override
            public void onRegistered(AdyenClient adyenClient) {
                // The merchant flag makes the CoreState constructor register the Adyen library on
                // a later start; the Bluetooth state receiver is enabled alongside it.
                CoreState.Instance().getUserPreferences().setAdyenMerchant(true);
                OSUtils.setAdyenBluetoothStateReceiver(mContext, true);
                mAdyenClient = adyenClient;
                listener.onSuccess();
            }
    
            @Override
            public void onError(AdyenError error)
            {
                Log.e(error.toString());
                // The backend log is a hash-delimited record. Example: status 401 with message X
                // gives the Adyen log prefix followed by #loginError#status#401#message#X.
                LogUtils.sendLogToBackend(LogUtils.ADYEN_LOG + "#loginError#status#" + error.getStatus() + "#message#" + error.getMessage());
                listener.onError();
            }
        });
    }
    
    /**
     * Works without a prior login: the client logout is skipped, but the merchant flag and the
     * Bluetooth receiver are turned off in every case.
     */
    public void logout() {
        if (mAdyenClient != null) {
            mAdyenClient.logout(mContext);
        }
        CoreState.Instance().getUserPreferences().setAdyenMerchant(false);
        OSUtils.setAdyenBluetoothStateReceiver(mContext, false);
    }
    
    /**
     * Returns null, not an empty list, before login.
     */
    public List<MiuraTerminal> getPairedDevices() {
        if (mAdyenClient != null) {
            return mAdyenClient.getPairedDevices();
        }
        return null;
    }
    
    public String getAddressDefaultDevice() {
        return mAdyenClient.getAddressDefaultDevice();
    }
    
    /**
     * Scans the paired terminals for the one whose address equals the default device address and
     * returns its name, or null when none matches.
     */
    public String getNameDefaultDevice() {
        for (MiuraTerminal terminal : getPairedDevices()) {
            if (terminal.getAddress().equals(getAddressDefaultDevice())) {
                return terminal.getName();
            }
        }
        
        return null;
    }
    
    public void setDefaultDevice(String address, AdyenClient.DefaultDeviceSelectionListener listener) {
        mAdyenClient.setDefaultDevice(address, listener);
    }
    
    public void prepareDevice(String address, DevicePreparationListener listener) {
        mAdyenClient.prepareDevice(address, listener);
    }
    
    /**
     * The task is bound to the default device address read at this moment, so changing the default
     * later does not affect a task already created.
     */
    public void createPaymentTask(PaymentRequest paymentRequest) {
        mPaymentTask = mAdyenClient.createPaymentTask(paymentRequest, getAddressDefaultDevice());
    }
    
    public void startPayment() {
        mPaymentTask.startAsync(new PaymentListener() {
    
            @Override
            public void onPaymentComplete(AdyenResponse adyenResponse) {
                new StringBuilder().append("onPaymentComplete() ").append(adyenResponse);
                
                // After a backend cancel, the result is only logged and the helper receives
                // nothing.
                if (mWasCancelledWithBackend) {
                    LogUtils.sendLogToBackend(LogUtils.ADYEN_LOG + "#alreadyCancelled#onPaymentComplete#status#" + adyenResponse.getStatus() + "#msg#" + adyenResponse.getMessage());
                    return;
                }

                // Exact, case-sensitive comparison with APPROVED; the helper still receives every
                // status further down.
                if (adyenResponse.getStatus().equals("APPROVED")) {
                    CoreState.getBus().post(new AdyenTransactionSuccessfulEvent());
                }
                
                // An authorization error logs the merchant out before the response is forwarded.
                if (isNotAuthorizedError(adyenResponse) || isForceError(adyenResponse)) {
                    logout();
                }
                
                // mSignatureData is whatever finalizeSignature stored, or null if no signature was
                // confirmed.
                mAdyenCheckoutHelper.sendTxGwAdyenResponseRequest(adyenResponse, mSignatureData);
            }
    
            @Override
            public void onPaymentProgressStateChanged(PaymentProgressState paymentProgressState) {
                // Each progress update after a backend cancel cancels the task again instead of
                // posting a progress event.
                if (mWasCancelledWithBackend) {
                    mPaymentTask.cancel();
                    LogUtils.sendLogToBackend(LogUtils.ADYEN_LOG + "#alreadyCancelled#onPaymentProgressStateChanged#" + paymentProgressState);
                    return;
                }
                
                new StringBuilder().append("onPaymentProgressStateChanged() ").append(paymentProgressState);
                CoreState.getBus().post(new AdyenUpdatePaymentProgressEvent(paymentProgressState));
            }
            
            @Override
            public void onSignatureRequested(final SignatureResponseHandler signatureResponseHandler, final SignatureRequest request) {
                new StringBuilder().append("onSignatureRequested() ").append(request);
                
                // A signature request after a backend cancel cancels the task and returns before
                // the screen is shown.
                if (mWasCancelledWithBackend) {
                    mPaymentTask.cancel();
                    LogUtils.sendLogToBackend(LogUtils.ADYEN_LOG + "#alreadyCancelled#onSignatureRequested");
                    return;
                }
                
                // Stored so the signature screen's outcome can later be returned through
                // finalizeSignature or abortSignature.
                mSignatureResponseHandler = signatureResponseHandler;
                
                mAdyenCheckoutHelper.showSignatureScreen(request, mReaders, mContext);
            }
    
            @Override
            public void onError(AdyenError adyenError) {
                Log.e("Error during the payment: " + adyenError.getMessage());
                mAdyenCheckoutHelper.sendTxGwAdyenResponseRequest(
                        new AdyenResponse(TransactionListener.CompletedStatus.ERROR.toString(),
                                          adyenError.getMessage(),
                                          -1, null),
                        null);
            }
        });
    }
    
    public void clearPairedMiuraDevices() {
        mAdyenClient.clearPairedMiuraDevices();
    }
    
    /**
     * Example: status ERROR with message Not Authorized gives true; any status without ERROR gives
     * false whatever the message.
     */
    private boolean isNotAuthorizedError(AdyenResponse adyenResponse) {
            return adyenResponse.getStatus().contains("ERROR") &&
                    (adyenResponse.getMessage().contains("Starting tx") ||
                     adyenResponse.getMessage().contains("Not Authorized"));
    }
    
    private boolean isForceError(AdyenResponse adyenResponse) {
        return false;
    }
    
    /**
     * Confirms the signature to the library first, then stores the data that the completion
     * callback attaches. It needs a prior onSignatureRequested, because the handler is null
     * otherwise.
     */
    public void finalizeSignature(Bitmap bitmap, JSONObject signatureData) {
        mSignatureResponseHandler.confirmSignature(bitmap);
        mSignatureData = signatureData;
    }
    
    public void abortSignature() {
        mSignatureResponseHandler.abortSignature();
    }
    
    /**
     * Does nothing when no task has been created or after reset.
     */
    public void cancelPaymentTask() {
        if (mPaymentTask != null) {
            mPaymentTask.cancel();
        }
    }
    
    public void resetCancel() {
        mWasCancelledWithBackend = false;
    }
    
    /**
     * Set when the backend cancels the payment; the callbacks of the running payment check it.
     */
    public void setCancelWithBackend() {
        mWasCancelledWithBackend = true;
    }
    
    public boolean wasCancelledWithBackend() {
        return mWasCancelledWithBackend;
    }
    
    public void setReaders(List<Reader> readers) {
        mReaders = readers;
    }
    
    /**
     * Clears the cancel flag and all per-payment fields but keeps the client, so the login
     * survives.
     */
    public void reset() {
        resetCancel();
        resetPaymentData();
    }
    
    private void resetPaymentData()
    {
        mSignatureResponseHandler = null;
        mSignatureData = null;
        mPaymentTask = null;
        mReaders = null;
    }
    
    /**
     * Receives the outcome of login, one method for success and one for failure.
     */
    public interface LoginCompleteListener {
    
        public void onSuccess();
        public void onError();
        
    }
    
}
