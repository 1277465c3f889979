/*
 * Shows the server's read-card screen and starts the card payment once a card reader can be used.
 * On resume, if the reader manager is already ready to transmit, it posts a
 * SendCheckoutRequestEvent with the current device info. Otherwise it detects the reader and waits
 * for the reader's device info before posting the same request. The mCheckoutSent flag keeps this
 * to one request per fragment, and CardCheckoutResponseHandler turns the gateway's answer into a
 * CompleteTransactionEvent on the bus. The screen's buttons post their directives as
 * ShowCheckoutScreenEvent.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.emv.rpcEventEmvServerResponse;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.events.CompleteTransactionEvent;
import com.fenvevo.merchant.events.SendCheckoutRequestEvent;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.helpers.TransactionHelper;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Params;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's "read card" screen: asks for the card and, once the card reader is ready, sends
 * the card checkout to the transaction gateway; the outcome completes the transaction. The
 * screen's buttons (e.g. pay another way) run their directives.
 */
public class ReadCardFragment extends CheckoutFragment {

    private static final String ARG_SCREEN = "screen";

    /**
     * Filled by the inject call in the constructor, so it is set before any lifecycle method uses
     * it.
     */
    @Inject
    ReaderLibManager mReaderLibManager;

    private Screen mScreenData;
    /**
     * Set when the checkout request is posted and never cleared, so a later resume or a late
     * device-info event cannot send a second request.
     */
    private boolean mCheckoutSent;
    /**
     * One random key per fragment instance, so rmvListener removes only the listeners this
     * fragment added to the shared reader manager.
     */
    private final String mReaderListenerKey = java.util.UUID.randomUUID().toString();

    public static ReadCardFragment newInstance(Screen screen) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screen);
        ReadCardFragment fragment = new ReadCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ReadCardFragment() {
        // Injecting in the constructor means a fragment the system recreates through the
        // no-argument constructor also gets mReaderLibManager.
        CoreState.Instance().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenData = (Screen) getArguments().getSerializable(ARG_SCREEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; for example, a density of 2.0 gives 32 px of padding on each
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(getActivity());
        message.setTextSize(18);
        // Falls back to the app's own insert-card text when the server screen has no message.
        message.setText(mScreenData.getMessage() != null ? mScreenData.getMessage() : getString(R.string.sumup_checkout_insert_card));
        layout.addView(message);

        for (final ButtonData buttonData : mScreenData.getButtons()) {
            Button button = new Button(getActivity());
            button.setText(buttonData.getName());
            // A disabled button still gets a listener, but the listener cannot fire while the
            // button is disabled.
            button.setEnabled(!buttonData.isDisabled());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonData.getDirective() != null) {
                        CoreState.getBus().post(new ShowCheckoutScreenEvent(buttonData.getDirective()));
                    }
                }
            });
            layout.addView(button);
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both branches test mCheckoutSent, so once the request has gone out, a later resume
        // neither sends again nor starts a new detection.
        if (!mCheckoutSent && mReaderLibManager.isReadyToTransmit()) {
            mCheckoutSent = true;
            CoreState.getBus().post(new SendCheckoutRequestEvent(new CardCheckoutResponseHandler(), new Params(),
                    mReaderLibManager.getCurrentDeviceInfo()));
        } else if (!mCheckoutSent) {
            detectPinPlusReader();
        }
    }

    /**
     * The merchant's card reader is detected on its connection; once it told its device info the
     * card checkout goes out with it. A reader that is not found ends the payment unprocessed.
     */
    private void detectPinPlusReader() {
        EventDispatcher.kcEventListener listener = new EventDispatcher.kcEventListener() {
            @Override
            public void registerListeners() {
            }

            @Override
            public void unRegisterListeners() {
                mReaderLibManager.rmvListener(mReaderListenerKey);
            }

            @Override
            public void onEvent(kcEvent event) {
                // A ready reader is asked for its device info, and the listener stays registered
                // so the resulting PinPlusDeviceInfoEvent still reaches it. The cast expects the
                // ready device to be a PIN+ reader.
                if (event instanceof CardReaderReadyEvent) {
                    ((PinPlusReaderDevice) ((CardReaderReadyEvent) event).getDevice()).deviceInfo();
                    return;
                }
                // Every other event (device info, not found or error) ends detection, so the
                // listeners are removed before acting on it.
                unRegisterListeners();
                if (event instanceof PinPlusDeviceInfoEvent && !mCheckoutSent) {
                    mCheckoutSent = true;
                    CoreState.getBus().post(new SendCheckoutRequestEvent(new CardCheckoutResponseHandler(), new Params(),
                            ((PinPlusDeviceInfoEvent) event).getDeviceInfo()));
                } else if (!mCheckoutSent) {
                    // A missing or failing reader before any checkout completes the transaction as
                    // READER_NOT_DETECTED, with no transaction id.
                    CoreState.getBus().post(new CompleteTransactionEvent(null, TransactionStatus.READER_NOT_DETECTED));
                }
            }
        };
        // All four event types share one key, so the single rmvListener call in
        // unRegisterListeners or onDestroy drops all of them. They are registered before detection
        // starts, so no event raised by detectCardReader can arrive before a listener exists.
        mReaderLibManager.addListener(mReaderListenerKey, listener, CardReaderReadyEvent.class);
        mReaderLibManager.addListener(mReaderListenerKey, listener, PinPlusDeviceInfoEvent.class);
        mReaderLibManager.addListener(mReaderListenerKey, listener, CardReaderNotFoundEvent.class);
        mReaderLibManager.addListener(mReaderListenerKey, listener, CardReaderErrorEvent.class);
        mReaderLibManager.detectCardReader(CoreState.getReaderType(), CoreState.getConnectionMode());
    }

    @Override
    public void onDestroy() {
        // Removes listeners that are still registered when detection never finished, so the
        // manager stops calling into a destroyed fragment.
        mReaderLibManager.rmvListener(mReaderListenerKey);
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return mScreenData.getTitle();
    }

    /**
     * Static, so it holds no reference to the fragment and can still finish after the fragment is
     * gone; it reports only through TransactionHelper and the bus.
     */
    private static class CardCheckoutResponseHandler extends RpcEventProgressHelper.ResponseHandler<rpcEventEmvServerResponse> {

        @Override
        public void onSuccess(rpcEventEmvServerResponse response) {
            // The ids and transaction info are stored before the event is posted, so whoever
            // handles CompleteTransactionEvent finds them already saved.
            TransactionHelper.storeTransactionIdsForOrder(response);
            TransactionHelper.storeTransactionInfo(response);
            CoreState.getBus().post(new CompleteTransactionEvent(response.getCheckoutTransactionId(),
                    response.getTransactionStatus(), response.getResultString()));
        }

        /** A lost connection leaves the outcome open (the failure screen polls for it). */
        @Override
        public void onError(rpcEvent event) {
            // A network I/O failure completes with SERVER_CONNECTION_LOST and the event's
            // transaction id rather than FAILED, so the outcome stays open and can be looked up by
            // that id.
            if (event.isIOError()) {
                CoreState.getBus().post(new CompleteTransactionEvent(event.getTransactionId(), TransactionStatus.SERVER_CONNECTION_LOST));
                return;
            }
            // Any other error completes as FAILED, with a JSON result holding the two fields, for
            // example {"error_code":..., "error_message":...}.
            JSONObject error = new JSONObject();
            try {
                error.put("error_code", event.getErrorCode());
                error.put("error_message", event.getErrorMessage());
            } catch (JSONException e) {
                // JSONObject.put throws only for a null name or a NaN or infinite number, so this
                // is turned into an unchecked error rather than a payment outcome.
                throw new IllegalStateException(e);
            }
            CoreState.getBus().post(new CompleteTransactionEvent(event.getTransactionId(), TransactionStatus.FAILED, error.toString()));
        }

        /** The error is shown by the failure screen. */
        @Override
        public void showErrorMessage(rpcEvent event) {
        }
    }
}
