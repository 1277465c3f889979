package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.events.PinPlusConnectionResultEvent;
import com.fenvevo.merchant.events.PinPlusResultEvent;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.merchant.managers.PreferencesManager;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The state of one PIN+ setup: reader type and connection mode, the discovery running for it,
 * and connecting to the chosen reader. A connection attempt ends with a PinPlusConnectionResultEvent
 * on the bus, carrying the reader's device info on success; a Bluetooth Smart reader's address
 * (and a PIN+ Air's connection mode) is stored for later connections, and a reader answering on
 * the cable marks the Manchester audio link in use (its speed is negotiated next).
 */
@Singleton
public class PinPlusSetupController implements EventDispatcher.kcEventListener {

    private final String mEventListenerKey = UUID.randomUUID().toString();
    private final ReaderLibManager mReaderLibManager;
    private ReaderType mReaderType;
    private ConnectionMode mConnectionMode;
    private PinPlusBTClassicDiscoveryController mPinPlusBTClassicDiscoveryController;
    private PinPlusBTSmartDiscoveryController mPinPlusBTSmartDiscoveryController;
    private String mConnectingAddress;

    @Inject
    public PinPlusSetupController(ReaderLibManager readerLibManager) {
        mReaderLibManager = readerLibManager;
    }

    public ReaderType getReaderType() {
        return mReaderType;
    }

    public void setReaderType(ReaderType readerType) {
        mReaderType = readerType;
    }

    public ConnectionMode getConnectionMode() {
        return mConnectionMode;
    }

    public void setConnectionMode(ConnectionMode connectionMode) {
        mConnectionMode = connectionMode;
    }

    public PinPlusBTClassicDiscoveryController getPinPlusBTClassicDiscoveryController() {
        return mPinPlusBTClassicDiscoveryController;
    }

    public void setPinPlusBTClassicDiscoveryController(PinPlusBTClassicDiscoveryController controller) {
        mPinPlusBTClassicDiscoveryController = controller;
    }

    public PinPlusBTSmartDiscoveryController getPinPlusBTSmartDiscoveryController() {
        return mPinPlusBTSmartDiscoveryController;
    }

    public void setPinPlusBTSmartDiscoveryController(PinPlusBTSmartDiscoveryController controller) {
        mPinPlusBTSmartDiscoveryController = controller;
    }

    public CardReaderDeviceInfo getCardReaderDeviceInfo() {
        return mReaderLibManager.getCurrentDeviceInfo();
    }

    /** Cable readers that ran the legacy audio firmware (no Manchester coding yet). */
    public boolean isLegacyAudioFirmware() {
        return mConnectionMode == ConnectionMode.CABLE && !CoreState.Instance().getUserPreferences().getPinPlusUsesManchesterLib();
    }

    /**
     * Bluetooth modes scan for readers (the result comes as a PinPlusBluetoothScanResultEvent),
     * except after a firmware update, when the known reader is connected to again; a cable
     * reader is detected on the cable.
     */
    public void startDeviceScan(ReaderType readerType, ConnectionMode connectionMode, boolean isFirmwareUpdateMode) {
        if (connectionMode == ConnectionMode.CABLE || isFirmwareUpdateMode) {
            registerListeners();
            mReaderLibManager.detectCardReader(readerType, connectionMode);
        } else if (connectionMode == ConnectionMode.BLUETOOTH_CLASSIC) {
            mPinPlusBTClassicDiscoveryController.startScan(readerType);
        } else {
            mPinPlusBTSmartDiscoveryController.startScan(readerType);
        }
    }

    public void onBtSmartDeviceSelected(ScannedPinPlusBluetoothDevice scannedDevice) {
        mConnectingAddress = scannedDevice.getAddress();
        registerListeners();
        mReaderLibManager.connectBtSmart(mReaderType, scannedDevice.getAddress());
    }

    /** Pairs with the PIN+ Air; once bonded the classic discovery controller connects to it. */
    public void onBtClassicAirSelected(ScannedPinPlusBluetoothDevice scannedDevice) {
        registerListeners();
        mPinPlusBTClassicDiscoveryController.pair(scannedDevice);
    }

    public void abortBtScan(PinPlusBTSmartDiscoveryController.ScanAbortListener listener) {
        if (mPinPlusBTClassicDiscoveryController != null) {
            mPinPlusBTClassicDiscoveryController.stop();
        }
        if (mPinPlusBTSmartDiscoveryController != null) {
            mPinPlusBTSmartDiscoveryController.abortScan(listener);
        } else {
            listener.onScanAborted();
        }
    }

    public void forgetDevice() {
        mReaderLibManager.forgetDevice();
    }

    /** Stops listening and releases the reader's link. */
    public void destroy() {
        unRegisterListeners();
        mReaderLibManager.disconnect();
    }

    @Override
    public void registerListeners() {
        unRegisterListeners();
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderReadyEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, PinPlusDeviceInfoEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderNotFoundEvent.class);
        mReaderLibManager.addListener(mEventListenerKey, this, CardReaderErrorEvent.class);
    }

    @Override
    public void unRegisterListeners() {
        mReaderLibManager.rmvListener(mEventListenerKey);
    }

    @Override
    public void onEvent(kcEvent event) {
        if (event instanceof CardReaderReadyEvent) {
            ((PinPlusReaderDevice) ((CardReaderReadyEvent) event).getDevice()).deviceInfo();
        } else if (event instanceof PinPlusDeviceInfoEvent) {
            unRegisterListeners();
            storeConnection();
            CoreState.getBus().post(new PinPlusConnectionResultEvent(PinPlusResultEvent.Result.SUCCESS,
                    ((PinPlusDeviceInfoEvent) event).getDeviceInfo()));
        } else if (event instanceof CardReaderNotFoundEvent || event instanceof CardReaderErrorEvent) {
            unRegisterListeners();
            CoreState.getBus().post(new PinPlusConnectionResultEvent(PinPlusResultEvent.Result.FAILURE, null));
        }
    }

    private void storeConnection() {
        PreferencesManager preferences = CoreState.Instance().getUserPreferences();
        if (mConnectionMode == ConnectionMode.BLUETOOTH_SMART && mConnectingAddress != null) {
            if (mReaderType == ReaderType.PINPLUS_AIR) {
                preferences.setPinPlusAirBtSmartAddress(mConnectingAddress);
            } else {
                preferences.setPinPlusGmxBtSmartAddress(mConnectingAddress);
            }
        }
        if (mReaderType == ReaderType.PINPLUS_AIR) {
            preferences.setPinPlusAirConnectionMode(mConnectionMode);
        }
        // a reader that answered on the audio cable talks over the Manchester-coded audio link
        if (mConnectionMode == ConnectionMode.CABLE) {
            preferences.setPinPlusUsesManchesterLib(true);
        }
    }
}
