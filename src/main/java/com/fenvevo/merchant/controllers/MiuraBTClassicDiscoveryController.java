/*
 * One receiver drives the pairing: startScan registers it for device-found, bond-state and
 * discovery-finished broadcasts and starts discovery, and the receiver picks the first Miura
 * device, bonds with it and waits for the bond to settle. Every outcome passes through end, which
 * unregisters and then tells the listener of success or failure.
 */
package com.fenvevo.merchant.controllers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvevo.adyen.MiuraTerminal;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.util.MiuraBluetoothDeviceUtils;

/**
 * Finds a Miura terminal by Bluetooth classic discovery and pairs with it: the first Miura
 * terminal found is bonded; the user confirms the pairing on the terminal.
 */
public class MiuraBTClassicDiscoveryController {

    public interface PairingStateListener {
        void onPairingSuccessful(BluetoothDevice bluetoothDevice);

        void onPairingConfirmationPending(MiuraTerminal.Type deviceType);

        void onPairingFailed();
    }

    private PairingStateListener mListener;
    private BluetoothDevice mPairingDevice;
    /**
     * Guards unregisterReceiver, which throws for a receiver not registered, so finish can be
     * called repeatedly.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Only the first Miura device is taken; later found broadcasts are ignored once
                // mPairingDevice is set.
                if (mPairingDevice == null && device != null && MiuraBluetoothDeviceUtils.isMiuraDevice(device)) {
                    mPairingDevice = device;
                    // mPairingDevice is set before cancelling, so the discovery-finished broadcast
                    // that follows is not read as a failure.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    mListener.onPairingConfirmationPending(MiuraBluetoothDeviceUtils.getTerminalType(device));
                    // When bonding does not start, the current bond state decides: already bonded
                    // is success, anything else failure.
                    if (!device.createBond()) {
                        end(device.getBondState() == BluetoothDevice.BOND_BONDED);
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                if (mPairingDevice != null && device != null && mPairingDevice.getAddress().equals(device.getAddress())) {
                    // BOND_BONDING is ignored, so the scan waits while the user confirms on the
                    // terminal.
                    int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                    if (state == BluetoothDevice.BOND_BONDED) {
                        end(true);
                    } else if (state == BluetoothDevice.BOND_NONE) {
                        end(false);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Discovery ending with no Miura device found means failure.
                if (mPairingDevice == null) {
                    end(false);
                }
            }
        }
    };

    public void startScan(PairingStateListener listener) {
        // Ends any earlier scan first so the receiver is never registered twice; the old listener
        // gets no call.
        finish();
        mListener = listener;
        mPairingDevice = null;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getContext().registerReceiver(mReceiver, filter);
        mRegistered = true;
        // If discovery cannot start, failure is reported at once.
        if (!BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
            end(false);
        }
    }

    /** Stops discovery and listening; no listener call follows. */
    public void finish() {
        if (mRegistered) {
            getContext().unregisterReceiver(mReceiver);
            mRegistered = false;
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    private void end(boolean paired) {
        BluetoothDevice device = mPairingDevice;
        PairingStateListener listener = mListener;
        finish();
        if (paired) {
            listener.onPairingSuccessful(device);
        } else {
            listener.onPairingFailed();
        }
    }

    private Context getContext() {
        return CoreState.Instance().getContext();
    }
}
