package com.fenvevo.readerlib.pinplus.manchester.negotiation.model;

/**
 * Start and target dividers of a speed negotiation (a smaller divider is a faster link).
 */
public class NegotiationParameters {

    private final int mTxStart;
    private final int mRxStart;
    private final int mTxTarget;
    private final int mRxTarget;

    public NegotiationParameters(int txStart, int rxStart, int txTarget, int rxTarget) {
        mTxStart = txStart;
        mRxStart = rxStart;
        mTxTarget = txTarget;
        mRxTarget = rxTarget;
    }

    public int getTxStart() {
        return mTxStart;
    }

    public int getRxStart() {
        return mRxStart;
    }

    public int getTxTarget() {
        return mTxTarget;
    }

    public int getRxTarget() {
        return mRxTarget;
    }
}
