package com.fenvevo.merchant.reader.controllers;

import javax.inject.Inject;

/**
 * Firmware updates of the card reader in the reader module.
 */
public class CardReaderFirmwareUpdateController {

    @Inject
    public CardReaderFirmwareUpdateController() {
    }
}
