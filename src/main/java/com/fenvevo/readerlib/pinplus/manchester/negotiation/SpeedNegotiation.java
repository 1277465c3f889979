/*
 * A state machine that runs one negotiation at a time and is driven from outside.
 * newNegotiatedPinPlusReaderDevice resets the dividers and sends the first probe. The owner then
 * passes each reader answer to onResponse and each reader error to onError; these either send the
 * next probe or finish. Each processed answer or error is reported through onProcessedMessage
 * before any state change, and the end reaches the callback through onStateChange, onError or
 * onAborted.
 */
package com.fenvevo.readerlib.pinplus.manchester.negotiation;

import android.content.Context;

import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.pinplus.ReaderQualityIndicatorEvent;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.NegotiationParameters;
import com.fenvevo.readerlib.pinplus.manchester.negotiation.model.SpeedNegotiationInfo;
import com.squareup.otto.Bus;

import java.util.Arrays;
import java.util.List;

/**
 * Finds the fastest audio-cable speed a PIN+ reader answers at. Starting at the start dividers,
 * each step sends a probe frame and, when the reader echoes it, moves both dividers one step
 * towards their targets. The negotiation ends (IDLE) at the targets, or at the last dividers the
 * reader answered when a step fails; a failure before any answer is an error.
 */
public class SpeedNegotiation {

    /**
     * NEGOTIATING is the only state in which answers are processed; IDLE covers both not yet
     * started and finished.
     */
    public enum State {
        NEGOTIATING,
        IDLE,
        ABORTED
    }

    public enum Error {
        NO_ANSWER
    }

    public interface Callback {
        void onAborted(PinPlusReaderDevice device, SpeedNegotiationInfo info);

        void onStateChange(PinPlusReaderDevice device, SpeedNegotiationInfo info, State state);

        void onError(PinPlusReaderDevice device, SpeedNegotiationInfo info, Error error);

        void onProcessedMessage(PinPlusReaderDevice readerDevice, SpeedNegotiationInfo info, ReaderQualityIndicatorEvent qualityIndicatorEvent);
    }

    private final Context mContext;
    private final Bus mBus;
    private PinPlusReaderDevice mDevice;
    private NegotiationParameters mNegotiationParameters;
    private Callback mCallback;
    private SpeedNegotiationInfo mInfo;
    /**
     * Starts IDLE, so onResponse, onError and abort do nothing before the first negotiation.
     */
    private State mState = State.IDLE;
    /**
     * Set by the first echoed probe. It decides whether a later failure ends quietly in IDLE or as
     * a NO_ANSWER error.
     */
    private boolean mAnswered;
    /**
     * The dividers of the probe in flight, not yet confirmed; mInfo keeps the last confirmed pair.
     */
    private int mTx;
    private int mRx;

    public SpeedNegotiation(Context context, Bus bus) {
        mContext = context;
        mBus = bus;
    }

    /**
     * Calling this again mid-negotiation replaces the device, callback and dividers. Answers still
     * arriving for an earlier probe are then compared with the new probe frame.
     */
    public void newNegotiatedPinPlusReaderDevice(PinPlusReaderDevice device, ReaderParameters parameters,
                                                 NegotiationParameters negotiationParameters, Callback callback) {
        mDevice = device;
        mNegotiationParameters = negotiationParameters;
        mCallback = callback;
        mTx = negotiationParameters.getTxStart();
        mRx = negotiationParameters.getRxStart();
        mAnswered = false;
        // mInfo starts at the start dividers even though the reader has not answered at them yet.
        mInfo = new SpeedNegotiationInfo(parameters, mTx, mRx);
        device.setParameters(parameters);
        // onStateChange(NEGOTIATING) runs before the first probe is sent.
        setState(State.NEGOTIATING);
        probe();
    }

    private void probe() {
        mDevice.transmit(probeFrame());
    }

    private byte[] probeFrame() {
        // Each divider is cast to one byte, so only its low eight bits go out: tx 300 is sent as
        // 44.
        return new byte[]{PinPlusReaderDevice.CMD_SPEED_PROBE, (byte) mTx, (byte) mRx};
    }

    /** A reader answer: an echo of the probe means the current dividers work. */
    public void onResponse(List<byte[]> responses) {
        if (mState != State.NEGOTIATING) {
            return;
        }
        boolean echoed = false;
        for (byte[] response : responses) {
            // One matching frame among the responses is enough. The frame is rebuilt from the
            // current dividers, so with tx 8 and rx 6 the echo must be exactly {CMD_SPEED_PROBE,
            // 8, 6}.
            echoed |= Arrays.equals(response, probeFrame());
        }
        // Reported before any state change, so the callback sees the result of every probe, failed
        // ones included.
        mCallback.onProcessedMessage(mDevice, mInfo, new ReaderQualityIndicatorEvent(mTx, mRx, echoed));
        if (!echoed) {
            stepFailed();
            return;
        }
        mAnswered = true;
        // Only an echoed pair is copied into mInfo, so after a failure it still holds the last
        // working dividers.
        mInfo.setDividers(mTx, mRx);
        if (mTx == mNegotiationParameters.getTxTarget() && mRx == mNegotiationParameters.getRxTarget()) {
            setState(State.IDLE);
            return;
        }
        // signum moves each divider one step towards its target and holds it once there. Start
        // 10/8 with target 6/6 probes 10/8, 9/7, 8/6, 7/6 and 6/6: five probes in all.
        mTx += Integer.signum(mNegotiationParameters.getTxTarget() - mTx);
        mRx += Integer.signum(mNegotiationParameters.getRxTarget() - mRx);
        probe();
    }

    public void onError(List<byte[]> responses) {
        if (mState != State.NEGOTIATING) {
            return;
        }
        // A reader error counts as a failed probe at the current dividers.
        mCallback.onProcessedMessage(mDevice, mInfo, new ReaderQualityIndicatorEvent(mTx, mRx, false));
        stepFailed();
    }

    private void stepFailed() {
        // With an earlier answer, the negotiation settles on mInfo's dividers through
        // onStateChange(IDLE). With none, the state is set directly, so only onError reports the
        // end.
        if (mAnswered) {
            setState(State.IDLE);
        } else {
            mState = State.IDLE;
            mCallback.onError(mDevice, mInfo, Error.NO_ANSWER);
        }
    }

    public void abort() {
        // Only an active negotiation can be aborted. ABORTED then makes later answers no-ops until
        // a new negotiation starts.
        if (mState == State.NEGOTIATING) {
            mState = State.ABORTED;
            mCallback.onAborted(mDevice, mInfo);
        }
    }

    /**
     * Only the no-answer and abort paths change state without this method, so every other state
     * change reaches onStateChange.
     */
    private void setState(State state) {
        mState = state;
        mCallback.onStateChange(mDevice, mInfo, state);
    }
}
