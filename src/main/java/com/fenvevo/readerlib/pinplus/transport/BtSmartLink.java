/*
 * Links a PinPlusReaderDevice to the Bluetooth Smart transport. The device calls transmit, the
 * transport calls back through TransportListener, and this class forwards the results to its own
 * Listener. Use it in this order: construct, connect, wait for onLinkReady, then transmit; frames
 * sent before ready are dropped. Each transport callback is reposted to the main-looper handler,
 * and mReady and mClosed are checked there. close and lost share one teardown, and mClosed lets
 * onLinkLost fire at most once.
 */
package com.fenvevo.readerlib.pinplus.transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.model.BaseMessage;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;

import java.util.Collections;
import java.util.List;

/**
 * The Bluetooth Smart link to a PIN+ reader over PinPlusBtSmartTransport: each frame goes out as
 * one PIN+ message, each message from the reader comes back as one frame. Listener calls arrive
 * on the main thread; a connection that is not ready within CONNECT_TIMEOUT_MS counts as lost.
 */
public class BtSmartLink implements PinPlusReaderDevice.Link, PinPlusTransport.TransportListener {

    /**
     * Counted from connect, and again from each installInitTimeout call by the transport; when it
     * runs out, the link is lost.
     */
    static final long CONNECT_TIMEOUT_MS = 10000;

    public interface Listener {
        void onLinkReady(BtSmartLink link);

        void onFrames(BtSmartLink link, List<byte[]> frames);

        void onLinkLost(BtSmartLink link);
    }

    private final Context mContext;
    private final ReaderParameters mParameters;
    private final Listener mListener;
    /**
     * Runs the timeout, the loss notice and every reposted transport callback, so listener calls
     * arrive on the main thread in the order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PinPlusTransport mTransport;
    /**
     * True between onTransportReady and close; it gates both sending and the delivery of received
     * frames.
     */
    private boolean mReady;
    /**
     * Never cleared once set, so after close a second connect cannot make this link ready again.
     */
    private boolean mClosed;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            lost();
        }
    };

    /**
     * Kept apart from mTimeout so that cancelInitTimeout removes only the timeout and never a
     * pending loss.
     */
    private final Runnable mLost = new Runnable() {
        @Override
        public void run() {
            lost();
        }
    };

    public BtSmartLink(Context context, ReaderType readerType, String address, Listener listener) {
        mContext = context;
        // Fixed at construction: BLUETOOTH_SMART with the given type and address; the audio flags
        // stay false.
        mParameters = new ReaderParameters.Builder().setConnectionMode(ConnectionMode.BLUETOOTH_SMART)
                .setReaderType(readerType).setAddress(address).create();
        mListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    /** Runs on the main thread (the transport keeps its timeouts on the thread that makes it). */
    public void connect() {
        // The timeout is armed before the transport exists, so a transport that never reports
        // ready still ends in onLinkLost.
        installInitTimeout();
        mTransport = new PinPlusBtSmartTransport(mContext, this, mParameters);
    }

    /** Blocks until the reader has taken the whole frame. */
    @Override
    public void transmit(byte[] frame) {
        // Frames sent before ready or after close are dropped without notice. Each frame that goes
        // out gets BaseMessage's two-byte length header.
        if (mReady && !mClosed) {
            mTransport.sendData(BaseMessage.toMessage(frame));
        }
    }

    /** Ends the link; no listener call follows. */
    public void close() {
        mClosed = true;
        mReady = false;
        // Removing all callbacks cancels the timeout, a pending loss and any reposted frames, so
        // nothing reaches the listener after close.
        mHandler.removeCallbacksAndMessages(null);
        if (mTransport != null) {
            mTransport.cleanup();
        }
    }

    @Override
    public void installInitTimeout() {
        // Removing first keeps at most one timeout pending and restarts the countdown.
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, CONNECT_TIMEOUT_MS);
    }

    @Override
    public void cancelInitTimeout() {
        mHandler.removeCallbacks(mTimeout);
    }

    @Override
    public void onTransportReady() {
        // Readiness is set on the main thread; if close runs before this does, the link stays
        // closed and no onLinkReady follows.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mClosed) {
                    mHandler.removeCallbacks(mTimeout);
                    mReady = true;
                    mListener.onLinkReady(BtSmartLink.this);
                }
            }
        });
    }

    @Override
    public void onReceive(byte[] message) {
        final byte[] frame;
        try {
            // Strict parsing rejects any message whose length differs from its header, and such
            // data is discarded without a listener call.
            frame = new BaseMessage(message, true).getPayload();
        } catch (PinPlusParseErrorException e) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because close may have run between receipt and
                // delivery.
                if (mReady && !mClosed) {
                    mListener.onFrames(BtSmartLink.this, Collections.singletonList(frame));
                }
            }
        });
    }

    @Override
    public void onMessageSent(String message) {
    }

    @Override
    public void onTransportDisconnected() {
        // A disconnect and a fatal error post the same mLost, and either one leads to a single
        // onLinkLost.
        mHandler.post(mLost);
    }

    @Override
    public void onFatalTransportError() {
        mHandler.post(mLost);
    }

    private void lost() {
        if (mClosed) {
            return;
        }
        // Teardown comes before the listener call, so the listener sees a closed link. If a
        // timeout and a disconnect both fire, the mClosed check stops the second one.
        close();
        mListener.onLinkLost(this);
    }
}
