package com.fenvevo.merchant.reader.bluetooth;

import javax.inject.Inject;

/**
 * Gives the Bluetooth Smart scanners of the reader module.
 */
public class BtSmartScannerFactory {

    @Inject
    public BtSmartScannerFactory() {
    }
}
