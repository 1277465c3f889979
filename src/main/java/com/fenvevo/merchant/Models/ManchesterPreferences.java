/*
 * Immutable holder of the receive and transmit dividers and the voice-recognition choice that a
 * speed negotiation settled on.
 */
package com.fenvevo.merchant.Models;

/**
 * The audio-cable (Manchester) link settings a speed negotiation found for this phone.
 */
public class ManchesterPreferences {

    private final int mRxDivider;
    private final int mTxDivider;
    private final boolean mUseVoiceRecognitionMode;

    /**
     * No range check is made; the values are kept exactly as passed.
     */
    public ManchesterPreferences(int rxDivider, int txDivider, boolean useVoiceRecognitionMode) {
        mRxDivider = rxDivider;
        mTxDivider = txDivider;
        mUseVoiceRecognitionMode = useVoiceRecognitionMode;
    }

    public int getRxDivider() {
        return mRxDivider;
    }

    public int getTxDivider() {
        return mTxDivider;
    }

    public boolean isUseVoiceRecognitionMode() {
        return mUseVoiceRecognitionMode;
    }
}
