package com.fenvevo.readerlib.pinplus;

/**
 * How one exchange with the reader went: the dividers used and whether the reader answered
 * correctly.
 */
public class ReaderQualityIndicatorEvent {

    private final int mTxDivider;
    private final int mRxDivider;
    private final boolean mSuccessful;

    public ReaderQualityIndicatorEvent(int txDivider, int rxDivider, boolean successful) {
        mTxDivider = txDivider;
        mRxDivider = rxDivider;
        mSuccessful = successful;
    }

    public int getTxDivider() {
        return mTxDivider;
    }

    public int getRxDivider() {
        return mRxDivider;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }
}
