package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

/**
 * Card reader helpers of the reader module.
 */
public class CardReaderHelper {

    @Inject
    public CardReaderHelper() {
    }
}
