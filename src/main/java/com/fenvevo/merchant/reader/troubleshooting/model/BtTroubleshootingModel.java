package com.fenvevo.merchant.reader.troubleshooting.model;

import javax.inject.Inject;

/**
 * State of the Bluetooth troubleshooting in the reader module.
 */
public class BtTroubleshootingModel {

    @Inject
    public BtTroubleshootingModel() {
    }
}
