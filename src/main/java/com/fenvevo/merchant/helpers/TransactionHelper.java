package com.fenvevo.merchant.helpers;

import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.Transaction;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventCheckout;

/**
 * Keeps what a checkout answer says about the transaction on the current order.
 */
public final class TransactionHelper {

    private TransactionHelper() {
    }

    public static void storeTransactionIdsForOrder(rpcEventCheckout response) {
        if (response.getCheckoutTransactionId() != null) {
            OrderModel.Instance().setTransactionId(response.getCheckoutTransactionId());
        }
    }

    /** The transaction code and outcome: true when successful, false when failed, else unknown. */
    public static void storeTransactionInfo(rpcEventCheckout response) {
        TransactionStatus status = response.getTransactionStatus();
        Boolean result = status == TransactionStatus.SUCCESSFUL ? Boolean.TRUE
                : status == TransactionStatus.FAILED ? Boolean.FALSE : null;
        OrderModel.Instance().setTransaction(new Transaction(response.getTransactionCode(), result));
    }
}
