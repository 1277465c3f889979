package com.fenvevo.readerlib.pinplus.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The Bluetooth Smart (GATT) link to a PIN+ reader: frames go out as writes to the reader's
 * write characteristic, its answers come back as notifications. Listener calls arrive on the
 * main thread; a connection that is not ready within CONNECT_TIMEOUT_MS counts as lost.
 */
public class BtSmartLink extends BluetoothGattCallback implements PinPlusReaderDevice.Link {

    public static final UUID SERVICE_UUID = UUID.fromString("0000fe50-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fe51-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fe52-0000-1000-8000-00805f9b34fb");
    static final long CONNECT_TIMEOUT_MS = 10000;

    public interface Listener {
        void onLinkReady(BtSmartLink link);

        void onFrames(BtSmartLink link, List<byte[]> frames);

        void onLinkLost(BtSmartLink link);
    }

    private final Context mContext;
    private final String mAddress;
    private final Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWrite;
    private boolean mReady;
    private boolean mClosed;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mReady) {
                lost();
            }
        }
    };

    public BtSmartLink(Context context, String address, Listener listener) {
        mContext = context;
        mAddress = address;
        mListener = listener;
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean isReady() {
        return mReady;
    }

    public void connect() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
        mHandler.postDelayed(mTimeout, CONNECT_TIMEOUT_MS);
        mGatt = device.connectGatt(mContext, false, this);
    }

    @Override
    public void transmit(byte[] frame) {
        if (!mReady || mClosed) {
            return;
        }
        mWrite.setValue(frame);
        mGatt.writeCharacteristic(mWrite);
    }

    /** Ends the link; no listener call follows. */
    public void close() {
        mClosed = true;
        mReady = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            post(new Runnable() {
                @Override
                public void run() {
                    lost();
                }
            });
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (status != BluetoothGatt.GATT_SUCCESS || service == null
                || service.getCharacteristic(WRITE_CHARACTERISTIC_UUID) == null
                || service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID) == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    lost();
                }
            });
            return;
        }
        mWrite = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        gatt.setCharacteristicNotification(service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID), true);
        post(new Runnable() {
            @Override
            public void run() {
                if (mClosed) {
                    return;
                }
                mHandler.removeCallbacks(mTimeout);
                mReady = true;
                mListener.onLinkReady(BtSmartLink.this);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (!NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
            return;
        }
        final byte[] frame = characteristic.getValue().clone();
        post(new Runnable() {
            @Override
            public void run() {
                if (mReady && !mClosed) {
                    mListener.onFrames(BtSmartLink.this, Collections.singletonList(frame));
                }
            }
        });
    }

    private void lost() {
        if (mClosed) {
            return;
        }
        close();
        mListener.onLinkLost(this);
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
