package com.fenvevo.merchant.Models;

/**
 * A transaction's state as the server reports it, plus the app-side outcomes (cancelled in the
 * app, reader and connection failures).
 */
public enum TransactionStatus {
    SUCCESSFUL,
    FAILED,
    PENDING,
    CANCELLED_IN_APP,
    CANCELLED_IN_APP_LOCAL,
    CUSTOMER_ENTRY_CANCELLED,
    SERVER_CONNECTION_LOST,
    READER_ERROR,
    READER_NOT_DETECTED,
    UNEXPECTED_RESPONSE,
    UNKNOWN;

    /** The status for the server's name (any case); a missing or unknown name gives UNKNOWN. */
    public static TransactionStatus fromServerName(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        for (TransactionStatus status : values()) {
            if (status.name().equalsIgnoreCase(name)) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
