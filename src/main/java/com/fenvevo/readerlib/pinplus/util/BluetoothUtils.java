/*
 * Turns the integer codes of the Android Bluetooth framework into readable names for log lines.
 * Each method switches over the framework's own constants, and any value it does not list still
 * comes out with its raw number, so the log never loses it.
 */
package com.fenvevo.readerlib.pinplus.util;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

/** Names of Bluetooth states and GATT results, for the log. */
public final class BluetoothUtils {

    /**
     * Holds static methods only, so it cannot be made.
     */
    private BluetoothUtils() {
    }

    public static String getBondStateString(int bondState) {
        switch (bondState) {
            case BluetoothDevice.BOND_NONE:
                return "BOND_NONE";
            case BluetoothDevice.BOND_BONDING:
                return "BOND_BONDING";
            case BluetoothDevice.BOND_BONDED:
                return "BOND_BONDED";
            default:
                // An unlisted value such as 99 gives "UNKNOWN (99)" rather than failing.
                return "UNKNOWN (" + bondState + ")";
        }
    }

    /**
     * Reads connection states from BluetoothProfile, as passed to a GATT connection-state
     * callback.
     */
    public static String getBluetoothGattStateString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                return "UNKNOWN (" + state + ")";
        }
    }

    /**
     * Only the common GATT results are named here; any other status, whether a success or an error
     * code, falls to the default.
     */
    public static String getGattOperationStateString(int status) {
        switch (status) {
            case BluetoothGatt.GATT_SUCCESS:
                return "GATT_SUCCESS";
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return "GATT_READ_NOT_PERMITTED";
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return "GATT_WRITE_NOT_PERMITTED";
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return "GATT_INSUFFICIENT_AUTHENTICATION";
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return "GATT_INSUFFICIENT_ENCRYPTION";
            case BluetoothGatt.GATT_FAILURE:
                return "GATT_FAILURE";
            default:
                // The wording differs from the two methods above: 99 gives "GATT status 99".
                return "GATT status " + status;
        }
    }
}
