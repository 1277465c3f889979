package com.fenvevo.merchant.helpers;

/**
 * Why a transaction is cancelled, as sent to the server.
 */
public enum EmvCancelReason {
    UNKNOWN,
    CANCELLATION_BY_USER
}
