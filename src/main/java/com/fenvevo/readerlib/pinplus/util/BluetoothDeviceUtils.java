package com.fenvevo.readerlib.pinplus.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;

public final class BluetoothDeviceUtils {

    private BluetoothDeviceUtils() {
    }

    /** Starts pairing; the outcome comes as ACTION_BOND_STATE_CHANGED. False if it cannot start. */
    @TargetApi(19)
    public static boolean createBond(BluetoothDevice device) {
        return device.createBond();
    }
}
