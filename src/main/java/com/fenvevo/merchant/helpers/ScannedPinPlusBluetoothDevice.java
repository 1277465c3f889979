package com.fenvevo.merchant.helpers;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;
import java.util.Locale;

/**
 * A PIN+ reader seen in a Bluetooth scan: its name, address and signal strength. Readers of the
 * Air model advertise a name starting with "PIN+ Air" (or "AIR").
 */
public class ScannedPinPlusBluetoothDevice implements Serializable {

    private final String mName;
    private final String mAddress;
    private final int mRssi;

    public ScannedPinPlusBluetoothDevice(String name, String address, int rssi) {
        mName = name;
        mAddress = address;
        mRssi = rssi;
    }

    public ScannedPinPlusBluetoothDevice(BluetoothDevice device, int rssi) {
        this(device.getName(), device.getAddress(), rssi);
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getRssi() {
        return mRssi;
    }

    public boolean isAirPin() {
        return mName != null && (mName.startsWith("PIN+ Air") || mName.toUpperCase(Locale.ROOT).startsWith("AIR"));
    }
}
