package com.fenvevo.readerlib.pinplus.transport;

import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.pinplus.CacheManager;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth Smart transport of PIN+ readers: one GATT service with a wake characteristic
 * (written to switch the reader on), a power state characteristic (notifies the reader's power
 * state), a read characteristic (notifies the reader's message chunks) and a write characteristic
 * (takes the app's message chunks).
 */
public class PinPlusBtSmartTransport extends BtSmartTransport {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fe50-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fe51-0000-1000-8000-00805f9b34fb");
    public static final UUID READ_CHARACTERISTIC_UUID = UUID.fromString("0000fe52-0000-1000-8000-00805f9b34fb");
    public static final UUID WAKE_CHARACTERISTIC_UUID = UUID.fromString("0000fe53-0000-1000-8000-00805f9b34fb");
    public static final UUID POWER_STATE_CHARACTERISTIC_UUID = UUID.fromString("0000fe54-0000-1000-8000-00805f9b34fb");

    private static final byte WAKE_UP = 0x01;

    /** Connects at once; must run on a thread with a Looper. */
    PinPlusBtSmartTransport(Context context, TransportListener listener, ReaderParameters readerParameters) {
        super(context, listener, readerParameters);
    }

    @Override
    void prepare() {
        mCacheManager = new CacheManager(this);
    }

    @Override
    protected byte[] getWakeUpMessage() {
        return new byte[]{WAKE_UP};
    }

    @Override
    protected List<UUID> getPinPlusServiceUUUIDs() {
        return Collections.singletonList(SERVICE_UUID);
    }

    /** The reader tells its power state once its notifications are on; setup goes on from there. */
    @Override
    protected void onPinPlusServiceFound(BluetoothGattService pinPlusGattService) {
        mWakeCharacteristic = pinPlusGattService.getCharacteristic(WAKE_CHARACTERISTIC_UUID);
        mPowerStateCharacteristic = pinPlusGattService.getCharacteristic(POWER_STATE_CHARACTERISTIC_UUID);
        mReadCharacteristic = pinPlusGattService.getCharacteristic(READ_CHARACTERISTIC_UUID);
        mWriteCharacteristic = pinPlusGattService.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        setCharacteristicNotification(mPowerStateCharacteristic, true);
    }
}
