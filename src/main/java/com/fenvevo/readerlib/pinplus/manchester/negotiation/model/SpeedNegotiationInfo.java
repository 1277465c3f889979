/*
 * Mutable holder for the reader parameters of one negotiation and its current tx and rx dividers.
 * SpeedNegotiation creates it with the start dividers and calls setDividers after each echoed
 * probe. Between steps it therefore holds the last pair the reader answered at, or the start pair
 * before any answer.
 */
package com.fenvevo.readerlib.pinplus.manchester.negotiation.model;

import com.fenvevo.readerlib.model.ReaderParameters;

/**
 * Where a speed negotiation stands: the last dividers the reader answered at, and the
 * parameters it runs with.
 */
public class SpeedNegotiationInfo {

    private final ReaderParameters mParameters;
    private int mTxDivider;
    private int mRxDivider;

    public SpeedNegotiationInfo(ReaderParameters parameters, int txDivider, int rxDivider) {
        mParameters = parameters;
        mTxDivider = txDivider;
        mRxDivider = rxDivider;
    }

    public ReaderParameters getParameters() {
        return mParameters;
    }

    public int getTxDivider() {
        return mTxDivider;
    }

    public int getRxDivider() {
        return mRxDivider;
    }

    public void setDividers(int txDivider, int rxDivider) {
        mTxDivider = txDivider;
        mRxDivider = rxDivider;
    }

    @Override
    public String toString() {
        // Only the dividers are printed, not the parameters.
        return "SpeedNegotiationInfo{tx=" + mTxDivider + ", rx=" + mRxDivider + "}";
    }
}
