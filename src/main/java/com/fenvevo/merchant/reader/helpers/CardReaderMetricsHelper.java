package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

/**
 * Card reader metrics of the reader module.
 */
public class CardReaderMetricsHelper {

    @Inject
    public CardReaderMetricsHelper() {
    }
}
