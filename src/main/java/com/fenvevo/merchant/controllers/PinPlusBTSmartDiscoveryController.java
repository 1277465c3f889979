/*
 * Runs a timed Bluetooth Smart scan through one shared instance. startScan stops any running scan,
 * resets the results and schedules mScanEnd after SCAN_PERIOD_MS. The scan callback moves each
 * result onto the main-looper handler before onFound reads mScanner and writes mFound. mScanEnd
 * then stops the scan and posts all matches in one event.
 */
package com.fenvevo.merchant.controllers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.events.PinPlusBluetoothScanResultEvent;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Scans for PIN+ readers over Bluetooth Smart for SCAN_PERIOD_MS and posts the readers of the
 * asked type that answered (a PIN+ Air or a PIN+ by its advertised name) as a
 * PinPlusBluetoothScanResultEvent.
 */
public class PinPlusBTSmartDiscoveryController {

    public interface ScanAbortListener {
        void onScanAborted();
    }

    /**
     * Length of each scan in milliseconds; the result event comes once this time has passed, even
     * when no scanner was available.
     */
    static final long SCAN_PERIOD_MS = 5000;

    private static PinPlusBTSmartDiscoveryController sInstance;

    public static synchronized PinPlusBTSmartDiscoveryController getInstance() {
        if (sInstance == null) {
            sInstance = new PinPlusBTSmartDiscoveryController();
        }
        return sInstance;
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, ScannedPinPlusBluetoothDevice> mFound = new LinkedHashMap<>();
    private BluetoothLeScanner mScanner;
    private ReaderType mReaderType;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFound(result.getDevice(), result.getRssi());
                }
            });
        }
    };

    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            CoreState.getBus().post(new PinPlusBluetoothScanResultEvent(new ArrayList<>(mFound.values())));
        }
    };

    public void startScan(ReaderType readerType) {
        stopScan();
        mReaderType = readerType;
        mFound.clear();
        // With no scanner (for example when Bluetooth is off) nothing is scanned, but mScanEnd is
        // still scheduled, so an empty result gets posted.
        mScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (mScanner != null) {
            mScanner.startScan(mScanCallback);
        }
        mHandler.postDelayed(mScanEnd, SCAN_PERIOD_MS);
    }

    public void abortScan(ScanAbortListener listener) {
        stopScan();
        // The listener runs after stopping, and no result event follows because mScanEnd was
        // removed.
        listener.onScanAborted();
    }

    private void stopScan() {
        // Removing mScanEnd first keeps an aborted or restarted scan from posting a stale result.
        mHandler.removeCallbacks(mScanEnd);
        if (mScanner != null) {
            mScanner.stopScan(mScanCallback);
            mScanner = null;
        }
    }

    private void onFound(BluetoothDevice device, int rssi) {
        // A null mScanner means the scan already stopped, so results still queued on the handler
        // are dropped.
        if (mScanner == null || device.getName() == null) {
            return;
        }
        ScannedPinPlusBluetoothDevice scanned = new ScannedPinPlusBluetoothDevice(device, rssi);
        // A name starting with PIN+ in any case, such as "pin+ 123", qualifies, and so does any
        // reader passing the Air check.
        boolean pinPlus = scanned.getName().toUpperCase(Locale.ROOT).startsWith("PIN+") || scanned.isAirPin();
        // Air readers are kept only when scanning for PINPLUS_AIR, and other readers only
        // otherwise. A repeat of an address replaces the entry with the newer RSSI but keeps its
        // place.
        if (pinPlus && scanned.isAirPin() == (mReaderType == ReaderType.PINPLUS_AIR)) {
            mFound.put(scanned.getAddress(), scanned);
        }
    }
}
