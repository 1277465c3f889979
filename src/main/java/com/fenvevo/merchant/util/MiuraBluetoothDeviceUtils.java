package com.fenvevo.merchant.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fenvevo.adyen.MiuraTerminal;

import java.lang.reflect.InvocationTargetException;

/**
 * Bluetooth helpers for Miura terminals: which devices are Miura terminals and of what type, and
 * unpairing one.
 */
public final class MiuraBluetoothDeviceUtils {

    private static final String MIURA_NAME_PREFIX = "Miura-";

    private MiuraBluetoothDeviceUtils() {
    }

    public static BluetoothDevice getBluetoothDeviceByAddress(String address) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** A Miura terminal advertises itself as "Miura-<serial>"; the serial tells the model. */
    public static boolean isMiuraDevice(BluetoothDevice device) {
        return device.getName() != null && device.getName().startsWith(MIURA_NAME_PREFIX);
    }

    public static MiuraTerminal.Type getTerminalType(BluetoothDevice device) {
        String serial = device.getName().substring(MIURA_NAME_PREFIX.length());
        return serial.startsWith("010") ? MiuraTerminal.Type.M010 : MiuraTerminal.Type.M007;
    }

    /** Unpairs the device; the platform only offers this as a hidden method. */
    public static boolean removeBond(BluetoothDevice device) {
        try {
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            return false;
        }
    }
}
