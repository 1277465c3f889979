package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

/**
 * Bluetooth access of the reader module.
 */
public class BluetoothHelper {

    @Inject
    public BluetoothHelper() {
    }
}
