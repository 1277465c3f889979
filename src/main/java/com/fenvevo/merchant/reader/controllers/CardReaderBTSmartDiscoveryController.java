package com.fenvevo.merchant.reader.controllers;

import javax.inject.Inject;

/**
 * Discovery of Bluetooth Smart card readers in the reader module.
 */
public class CardReaderBTSmartDiscoveryController {

    @Inject
    public CardReaderBTSmartDiscoveryController() {
    }
}
