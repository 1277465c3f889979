/*
 * An immutable event holding one Reason, where each Reason constant maps to an Android string
 * resource id that a receiver resolves into display text.
 */
package com.fenvevo.merchant.print.event;

import com.fenvevo.merchant.R;

/**
 * A receipt could not be printed; the reason carries the message to show.
 */
public class ReceiptPrintingFailedEvent {

    public enum Reason {
        NO_PRINTER(R.string.L10N_Print_Failed_NoPrinter),
        PRINTER_UNREACHABLE(R.string.L10N_Print_Failed_PrinterUnreachable);

        private final int mMessageId;

        Reason(int messageId) {
            mMessageId = messageId;
        }

        /**
         * Returns a resource id, not text, so the receiver resolves it through a Context, for
         * example with getString.
         */
        public int getMessageId() {
            return mMessageId;
        }
    }

    private final Reason mReason;

    /**
     * The reason is stored as given and null is not rejected, so getReason can return null.
     */
    public ReceiptPrintingFailedEvent(Reason reason) {
        mReason = reason;
    }

    public Reason getReason() {
        return mReason;
    }
}
