/*
 * Drives Bluetooth classic discovery and pairing through one broadcast receiver on the application
 * context. startScan and pair both register it lazily, and stop unregisters it and cancels
 * discovery. Found devices are kept only if they are PIN+ Air readers, once per address.
 * Bond-state changes count only for the address that a pair call is waiting on. The reader type
 * given to the latest startScan is the one later passed to detection.
 */
package com.fenvevo.merchant.controllers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.events.PinPlusBtClassicAirPairingFailedEvent;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bluetooth classic discovery of PIN+ Air readers: every reader found is posted with those found
 * before as a PinPlusBluetoothScanResultEvent (an empty one when discovery ends with none), and
 * the chosen reader is paired; once bonded, the reader is detected on the classic connection.
 */
public class PinPlusBTClassicDiscoveryController {

    private final Context mContext;
    /**
     * Keyed by address in insertion order, so each reader appears once and the posted lists keep
     * the order of discovery.
     */
    private final Map<String, ScannedPinPlusBluetoothDevice> mFound = new LinkedHashMap<>();
    private ReaderType mReaderType;
    private String mPairingAddress;
    /**
     * Lets register and stop check first, so the receiver is registered at most once and only
     * unregistered while registered.
     */
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Unnamed devices are dropped before the scanned wrapper is built; the RSSI falls back
            // to Short.MIN_VALUE when the intent carries none.
            if (BluetoothDevice.ACTION_FOUND.equals(action) && device != null && device.getName() != null) {
                ScannedPinPlusBluetoothDevice scanned = new ScannedPinPlusBluetoothDevice(device,
                        intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                // Each new PIN+ Air posts a fresh copy of everything found so far. For example,
                // after readers A then B the second event holds [A, B], and a repeated broadcast
                // for A posts nothing.
                if (scanned.isAirPin() && !mFound.containsKey(scanned.getAddress())) {
                    mFound.put(scanned.getAddress(), scanned);
                    CoreState.getBus().post(new PinPlusBluetoothScanResultEvent(new ArrayList<>(mFound.values())));
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // An empty list is posted only here, so listeners still get an answer when
                // discovery ends with no match; when readers were found, nothing more is posted.
                if (mFound.isEmpty()) {
                    CoreState.getBus().post(new PinPlusBluetoothScanResultEvent(new ArrayList<ScannedPinPlusBluetoothDevice>()));
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action) && device != null
                    && device.getAddress().equals(mPairingAddress)) {
                // Only broadcasts for the pending address get here; in-between states such as
                // bonding leave mPairingAddress set, so the final broadcast still matches.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                if (state == BluetoothDevice.BOND_BONDED) {
                    // Clearing the address first means later bond broadcasts for this device are
                    // ignored.
                    mPairingAddress = null;
                    CoreState.Instance().get(ReaderLibManager.class).detectCardReader(mReaderType, ConnectionMode.BLUETOOTH_CLASSIC);
                } else if (state == BluetoothDevice.BOND_NONE) {
                    mPairingAddress = null;
                    CoreState.getBus().post(new PinPlusBtClassicAirPairingFailedEvent());
                }
            }
        }
    };

    public PinPlusBTClassicDiscoveryController(Context context) {
        // The application context is kept, so registering and unregistering always use the same
        // context whichever component built the controller.
        mContext = context.getApplicationContext();
    }

    public void startScan(ReaderType readerType) {
        mReaderType = readerType;
        // Cleared before discovery starts, so readers from an earlier scan are not merged into the
        // new lists.
        mFound.clear();
        register();
        BluetoothAdapter.getDefaultAdapter().startDiscovery();
    }

    public void pair(ScannedPinPlusBluetoothDevice scannedDevice) {
        register();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Discovery is cancelled first, since a running discovery slows down bonding and
        // connecting.
        adapter.cancelDiscovery();
        BluetoothDevice device = adapter.getRemoteDevice(scannedDevice.getAddress());
        // An already bonded reader goes straight to detection, because no bond-state broadcast
        // would come for it.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            CoreState.Instance().get(ReaderLibManager.class).detectCardReader(mReaderType, ConnectionMode.BLUETOOTH_CLASSIC);
            return;
        }
        // Set before createBond so the broadcast it triggers matches in the receiver.
        mPairingAddress = scannedDevice.getAddress();
        // False means no bonding request was started and no broadcast will follow, so the failure
        // is posted right here.
        if (!device.createBond()) {
            mPairingAddress = null;
            CoreState.getBus().post(new PinPlusBtClassicAirPairingFailedEvent());
        }
    }

    /** Stops discovery and listening. */
    public void stop() {
        if (mRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mRegistered = false;
            // Discovery is cancelled only inside this branch, so stop does nothing at all when the
            // receiver was never registered.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    private void register() {
        if (!mRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
            mRegistered = true;
        }
    }
}
