// Stands in for the Adyen POS library's transaction callbacks (no public artifact): only the
// outcome names the app reports.
package com.adyen.library;

public interface TransactionListener {

    enum CompletedStatus {
        APPROVED,
        DECLINED,
        CANCELLED,
        ERROR
    }
}
