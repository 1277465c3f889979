package com.fenvevo.merchant.reader.helpers;

import javax.inject.Inject;

/**
 * Follows the Bluetooth adapter's state for the reader module.
 */
public class BluetoothStateChangeHelper {

    @Inject
    public BluetoothStateChangeHelper() {
    }
}
