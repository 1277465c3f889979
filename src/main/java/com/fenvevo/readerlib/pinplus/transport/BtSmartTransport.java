/*
 * Drives a Bluetooth LE link to a PIN+ reader. It connects to GATT, finds the reader's service,
 * writes a wake-up message when the reader reports it is off, bonds with some reader types, turns
 * on notifications for the read characteristic and then reports the transport ready. GATT
 * callbacks arrive on platform threads and post most of their work to a private "BLE-Worker"
 * handler, while the wake and bonding timers run on a handler bound to the thread that built the
 * object. Outgoing data is encoded by the subclass, split into 20-byte chunks and written one
 * chunk at a time; each write is paired with its onCharacteristicWrite callback through a
 * two-party barrier. Incoming chunks go to the CacheManager, and complete messages are decoded and
 * forwarded, with repeated NACKs dropped, while any failure runs a one-shot cleanup and reports a
 * fatal error.
 */
package com.fenvevo.readerlib.pinplus.transport;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.fenvevo.android.logging.Log;
import com.fenvevo.readerlib.CardReaderManager;
import com.fenvevo.readerlib.model.BackendLogEvent;
import com.fenvevo.readerlib.model.ReaderParameters;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.CacheManager;
import com.fenvevo.readerlib.pinplus.model.BaseMessage;
import com.fenvevo.readerlib.pinplus.model.PinPlusParseErrorException;
import com.fenvevo.readerlib.pinplus.util.BluetoothDeviceUtils;
import com.fenvevo.readerlib.pinplus.util.BluetoothUtils;
import com.fenvevo.readerlib.pinplus.util.ChunkUtil;
import com.fenvevo.readerlib.utils.HexUtils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstracting the BLE communication common to PIN plus products
 */
@TargetApi(18) // TODO: is there a need to have api18 selected?
abstract class BtSmartTransport extends BluetoothGattCallback implements
                                                CacheManager.MessageCompleteListener, PinPlusTransport {

    /**
     * Message codes for the worker handler. Each GATT step posted with one of these is handled by
     * BtSmartCommunicationCallback, so GATT calls and power-state handling run on that single
     * worker thread in posting order.
     */
    private static final int MSG_CONNECTED = 10;
    private static final int MSG_SERVICES_DISCOVERED = 20;
    private static final int MSG_NOTIFY_POWER_STATE_CHANGED = 40;
    private static final int MSG_WRITE_DATA = 50;

    /**
     * UUID of the standard Client Characteristic Configuration descriptor. Writing it on the read
     * characteristic is the step whose success marks the transport ready in onDescriptorWrite.
     */
    private static final String CLIENT_CHARACTERISTIC_CONFIG
            = "00002902-0000-1000-8000-00805f9b34fb";

    // BLE limits transmission to 20bytes per message
    private static final int CHUNK_SIZE = 20;

    // Real device power states
    private static final int DEVICE_POWER_STATE_OFF = 0x30;
    private static final int DEVICE_POWER_STATE_ON = 0x31;

    /**
     * The unsecured variants are handled like the secured ones with two exceptions: an Air reader
     * in OFF_UNSECURED gets the longer wake timeout, and ON_UNSECURED never leads to bonding.
     */
    private static final int DEVICE_POWER_STATE_OFF_UNSECURED = 0x33;
    private static final int DEVICE_POWER_STATE_ON_UNSECURED = 0x34;

    /**
     * Time allowed between writing the wake-up message and the reader reporting that it is on. If
     * onDevicePoweredOn has not cleared the timeout handler by then, the transport fails.
     */
    private static final int WAKEUP_TIMEOUT_MS = 3000;
    private static final int WAKEUP_TIMEOUT_AIR_UNSECURED_MS = 5000;

    /**
     * Pairs the sending thread with onCharacteristicWrite. Each side calls await once per chunk,
     * so the next chunk is posted only after the write callback for the current one has arrived.
     * The field is volatile because cleanBt swaps in a one-party barrier that other threads must
     * see.
     */
    private volatile CyclicBarrier mWriteBarrier = new CyclicBarrier(2);

    final TransportListener mTransportListener;
    final ReaderParameters mReaderParameters;

    // inherited classes
    BluetoothGattCharacteristic mWakeCharacteristic;

    /**
     * These characteristics are not assigned in this class and stay null until a subclass sets
     * them. A null read or write characteristic makes setCharacteristicNotification or a chunk
     * write fail the transport.
     */
    BluetoothGattCharacteristic mPowerStateCharacteristic;

    /**
     * Notifications from this characteristic are fed to the CacheManager. onDeviceBonded also
     * treats null here as a sign that service discovery has not run yet.
     */
    BluetoothGattCharacteristic mReadCharacteristic;

    /**
     * Only write callbacks for this characteristic join the write barrier; writes to the wake
     * characteristic do not.
     */
    BluetoothGattCharacteristic mWriteCharacteristic;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * created the transport. It runs both the wake timeout and the delayed bond check, and every
     * removeCallbacksAndMessages(null) call on it cancels both.
     */
    final Handler mTimeoutHandler;

    /**
     * Reset at the start of each send and given every read notification; it is not assigned in
     * this class.
     */
    CacheManager mCacheManager;

    /**
     * First byte of the latest power-state notification. It is null until one arrives and null
     * again after cleanBt, and it is unboxed when compared with the int constants.
     */
    private Byte mPowerState;

    BluetoothGatt mBluetoothGatt;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Holds BluetoothProfile states: CONNECTING when connect starts, whatever
     * onConnectionStateChange reports, and DISCONNECTING once disconnect is requested, which keeps
     * disconnect from calling the GATT twice.
     */
    private int mConnectionState;

    protected final Context mContext;

    /**
     * Becomes true only when the descriptor write on the read characteristic succeeds, and false
     * again in cleanBt. Both isConnected and the power-state handling depend on it.
     */
    private boolean mIsTransportReady;

    /**
     * Never reset, so cleanBt runs at most once for each instance and the transport cannot be
     * reused after cleanup.
     */
    private AtomicBoolean mIsCleanupInProgress = new AtomicBoolean();

    /**
     * Set by shouldForwardMessage on the first NACK and cleared at the start of each sendData. It
     * stops the chunk loop and makes later NACKs be dropped.
     */
    private boolean mNackReceived;

    /**
     * Construction time, used only to log how long it took to reach sendTransportReady.
     */
    private final long mStartTime;

    private BroadcastReceiver mBluetoothBondingStateReceiver;

    private Handler mBTSmartHandler;

    /**
     * Starts the whole connection sequence. The worker thread must exist before connect because
     * GATT callbacks post to it, and the receiver is registered before connecting. prepare() runs
     * before connect, so subclass setup is done before any callback can arrive. The result of
     * connect is ignored, so with no adapter or no address nothing further happens.
     */
    public BtSmartTransport(Context context, TransportListener listener, ReaderParameters
            readerParameters) {

        final HandlerThread thread = new HandlerThread("BLE-Worker");
        thread.start();
        mBTSmartHandler = new Handler(thread.getLooper(), new BtSmartCommunicationCallback());

        mContext = context;
        mTransportListener = listener;
        mReaderParameters = readerParameters;
        mTimeoutHandler = new Handler();

        prepare();

        initBondingStateReceiver();

        mStartTime = System.currentTimeMillis();

        initializeBluetooth();

        final String address = mReaderParameters.getAddress();
        connect(address);
    }

    /**
     * Subclass hooks. onPinPlusServiceFound receives the first service that matches
     * getPinPlusServiceUUUIDs in list order, getWakeUpMessage supplies the bytes written to the
     * wake characteristic, and prepare runs once in the constructor before connecting.
     */
    protected abstract void onPinPlusServiceFound(BluetoothGattService pinPlusGattService);

    protected abstract byte[] getWakeUpMessage();

    protected abstract List<UUID> getPinPlusServiceUUUIDs();

    abstract void prepare();

    /**
     * decode and encodeData return their input unchanged by default. Subclasses can override them:
     * encodeData runs before chunking and decode runs on each complete incoming message.
     */
    protected byte[] decode(byte[] data) {
        // by default we don't do anything
        return data;
    }

    /**
     * Encode the data according to the current protocol
     */
    protected byte[] encodeData(byte[] data) {
        return data;
    }

    /**
     * After device gets powered on
     */
    private void onDevicePoweredOn() {
        // Only the secured ON state of an Air or pin-light reader goes through bonding. Every
        // other case, including ON_UNSECURED, clears the wake timeout and enables read
        // notifications at once. Example: an Air reader that reports secured ON waits 2000 ms,
        // then either starts bonding or, if already bonded, calls onDeviceBonded.
        if (mPowerState == DEVICE_POWER_STATE_ON) {
            // Security is turned on, start pairing first
            if (mReaderParameters.getReaderType() == ReaderType.PINPLUS_AIR
                    || mReaderParameters.isPinLight()) {

                // Clears the pending wake timeout, along with anything else posted to this
                // handler, before scheduling the bond check.
                mTimeoutHandler.removeCallbacksAndMessages(null);

                // trigger the pairing 2 seconds later
                mTimeoutHandler.postDelayed(new Runnable() {
                    public void run() {
                        // Runs on the timeout handler's thread. An unbonded device starts
                        // createBond and the result arrives later in the bond receiver, while an
                        // already bonded device goes straight on.
                        final BluetoothDevice bluetoothDevice = mBluetoothGatt.getDevice();
                        final int bondState = bluetoothDevice.getBondState();
                        Log.d("Bond state " + BluetoothUtils.getBondStateString(bondState));

                        if (bondState != BluetoothDevice.BOND_BONDED) {
                            bondDevice(bluetoothDevice);
                        } else {
                            BtSmartTransport.this.onDeviceBonded();
                        }
                    }
                }, 2000);

            } else {
                mTimeoutHandler.removeCallbacksAndMessages(null);

                enableReadNotifications();
            }
        } else {
            mTimeoutHandler.removeCallbacksAndMessages(null);

            enableReadNotifications();
        }
    }

    private void initBondingStateReceiver() {
        mBluetoothBondingStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                final Bundle extra = intent.getExtras();
                switch (action) {
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        final BluetoothDevice bluetoothDevice = extra
                                .getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        // Only bond changes for the reader's own address are acted on; the address
                        // comparison ignores case.
                        if (!bluetoothDevice.getAddress()
                                .equalsIgnoreCase(mReaderParameters.getAddress())) {
                            break;
                        }
                        final int previousBondState =
                                extra.getInt(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE);
                        final int bondState = extra.getInt(BluetoothDevice.EXTRA_BOND_STATE);
                        final String deviceName = bluetoothDevice.getName();

                        Log.d(deviceName + ": Bond state changed from "
                                + BluetoothUtils.getBondStateString(previousBondState) + " to "
                                + BluetoothUtils.getBondStateString(bondState));

                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING:
                                Log.d("Bonding to " + bluetoothDevice.getName());

                                // The init timeout is cancelled while pairing is under way;
                                // onDeviceBonded installs it again.
                                mTransportListener.cancelInitTimeout();

                                break;
                            case BluetoothDevice.BOND_BONDED:
                                Log.e("BONDING SUCCESSFUL");
                                onDeviceBonded();
                                break;
                            case BluetoothDevice.BOND_NONE:
                                // A drop from BONDING to NONE means pairing failed and fails the
                                // transport, while losing an existing bond starts a new bond
                                // instead.
                                if (previousBondState == BluetoothDevice.BOND_BONDING) {
                                    Log.w("Bonding failed with " + bluetoothDevice.getName());

                                    BtSmartTransport.this.onBondingFailed();
                                } else if (previousBondState == BluetoothDevice.BOND_BONDED) {
                                    bondDevice(bluetoothDevice);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        Log.w("Unhandled action " + action);
                        break;
                }
            }
        };

        // The filter also lists adapter-state, discovery and scan-mode actions, but these reach
        // the default branch and are only logged; ACTION_STATE_CHANGED is added twice.
        final IntentFilter intentFilter = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBluetoothBondingStateReceiver, intentFilter);
    }

    private void onBondingFailed() {
        onCommunicationFailed();
    }

    @TargetApi(19)
    private void bondDevice(BluetoothDevice bluetoothDevice) {
        // A false result is only logged and no failure is reported, so the flow then waits on the
        // bond receiver or on the timeouts.
        boolean result = BluetoothDeviceUtils.createBond(bluetoothDevice);

        if (!result) {
            Log.e("Error while bonding!");
        }
    }

    /**
     * Re-arms the init timeout that BOND_BONDING cancelled. If bonding finished before services
     * were discovered, the read characteristic is still null, so discovery is started again
     * through onDeviceConnected.
     */
    private void onDeviceBonded() {
        mTransportListener.installInitTimeout();
        if (mReadCharacteristic != null) {
            enableReadNotifications();
        } else {
            Log.w("Bonding triggered before service discovery"
                    + ", triggering services discovery again");
            onDeviceConnected();
        }
    }

    void enableReadNotifications() {
        setCharacteristicNotification(mReadCharacteristic, true);
    }

    /**
     * Looks up the default adapter only once. connect and the GATT helpers treat a null adapter as
     * not initialised.
     */
    private boolean initializeBluetooth() {
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                Log.e("Unable to initialize Bluetooth adapter");
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        // Ready means more than connected: the GATT handle exists, the profile state is connected
        // and the descriptor write on the read characteristic has succeeded.
        return mBluetoothGatt != null
                && mConnectionState == BluetoothProfile.STATE_CONNECTED
                && mIsTransportReady;
    }

    /**
     * autoConnect is false, so the platform makes a direct connection attempt. Each instance
     * connects at most once, and a second call with an existing GATT throws. The outcome is
     * reported through onConnectionStateChange.
     */
    private boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }

        if (mBluetoothGatt != null) {
            throw new RuntimeException("BluetoothGATT not null");
        } else {
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                Log.w("Device not found. Unable to connect.");
                onCommunicationFailed();
                return false;
            }
            // We want to directly connect to the device, so we are setting the
            // autoConnect
            // parameter to false.
            mConnectionState = BluetoothProfile.STATE_CONNECTING;
            Log.v("Connect to Gatt of " + device);
            mBluetoothGatt = device.connectGatt(mContext, false, this);

            return true;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d("onConnectionStateChange(): " + BluetoothUtils.getBluetoothGattStateString(newState));

        // The status argument is not checked; only the new state decides what happens. A
        // disconnect at any point, even before the transport is ready, cleans up and tells the
        // listener.
        mConnectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // The GATT handle from this callback is the same one that connectGatt returned.
            mBluetoothGatt = gatt;

            onDeviceConnected();

        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            cleanup();
            mTransportListener.onTransportDisconnected();
        }
    }

    protected void onDeviceConnected() {
        // Service discovery is started on the worker thread rather than inside the callback.
        mBTSmartHandler.obtainMessage(MSG_CONNECTED, mBluetoothGatt).sendToTarget();
    }

    @Override
    public void sendData(byte[] data) {
        synchronized (this) { // Ensuring there is only one send operation at any given time
            mNackReceived = false;

            if (this.isConnected()) {

                // Clears partly received data before the new request goes out.
                mCacheManager.reset();

                final byte[] encodedData = encodeData(data);

                final List<byte[]> chunks = ChunkUtil.chunk(encodedData, CHUNK_SIZE);

                for (int index = 0; index < chunks.size(); index++) {
                    // The connection is checked again before each chunk. A disconnect mid-message
                    // fails the transport, while a NACK simply stops sending and skips
                    // onMessageSent.
                    if (!this.isConnected()) {
                        onCommunicationFailed();
                        return;
                    } else if (mNackReceived) {
                        return;
                    }

                    long start = System.currentTimeMillis();

                    // Paces long messages. Example: for 12 chunks the loop sleeps 10 ms before the
                    // chunks at index 5 and 10, and it waits on the barrier after posting every
                    // chunk.
                    if (index > 0 && index % 5 == 0) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mBTSmartHandler.obtainMessage(MSG_WRITE_DATA, chunks.get(index)).sendToTarget();

                    // Wait for onCharacteristicWrite callback
                    writeBarrierAwait();

                    long end = System.currentTimeMillis();
                }


                // Reached only when every chunk was written. It reports the encoded bytes as hex,
                // not the caller's original data.
                mTransportListener.onMessageSent(HexUtils.bsToString(encodedData, false));
            } else {
                onCommunicationFailed();
            }
        }
    }

    /**
     * Blocks until the other party arrives. If cleanBt resets the barrier while a thread waits
     * here, BrokenBarrierException is caught and onCommunicationFailed runs; cleanup is a no-op by
     * then, but the listener still gets onFatalTransportError.
     */
    private void writeBarrierAwait() {
        try {
            // chunk sent, await onCharacteristicWrite()
            mWriteBarrier.await();
        } catch (InterruptedException e) {
            Log.e("Thread await interrupted: ", e);
            onCommunicationFailed();
        } catch (BrokenBarrierException e) {
            Log.e("Barrier broken: ", e);
            onCommunicationFailed();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        // A failed write fails the transport first, and cleanBt then installs a one-party barrier,
        // so the await below returns at once. The wake-up write also ends up in this callback,
        // which is why only the write characteristic joins the barrier.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("Wrote characteristic successfully: " + HexUtils.bsToString(
                    characteristic.getValue(), false));
        } else {
            Log.e("Error writing characteristic! Status code "
                    + BluetoothUtils.getGattOperationStateString(status));
            onCommunicationFailed();
        }

        // ensures that only the write characteristics calls the barrier.
        if (characteristic.equals(mWriteCharacteristic)) {
            writeBarrierAwait();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        Log.d("onCharacteristicChanged: "
                + HexUtils.bsToString(characteristic.getValue(), false));

        // Power-state notifications go to the worker thread. The characteristic object itself is
        // passed along, and its value is read there when the message is handled.
        if (characteristic.equals(mPowerStateCharacteristic)) {
            mBTSmartHandler.obtainMessage(MSG_NOTIFY_POWER_STATE_CHANGED, characteristic)
                    .sendToTarget();
        } else if (characteristic.equals(mReadCharacteristic)) {
            // Read notifications are appended directly on the callback thread, without going
            // through the worker.
            mCacheManager.addChunk(characteristic.getValue());
        }
    }

    void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                       boolean enabled) {
        // Two steps are needed: setCharacteristicNotification only turns on local delivery, and
        // writing the configuration descriptor asks the reader to send notifications. The write
        // completes in onDescriptorWrite.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BluetoothAdapter not initialized");
            onCommunicationFailed();
            return;
        }

        // A missing characteristic is reported to the backend log before the transport fails.
        if (characteristic == null) {
            Log.w("Characteristic can not be null");

            final JSONObject eventDetails = new JSONObject();

            try {
                eventDetails.put("android_ bt_transport", "characteristic_null");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            CardReaderManager.getInstance().logToBackend(new BackendLogEvent(eventDetails));

            onCommunicationFailed();
            return;
        }

        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
        if (enabled) {
            Log.v("Enabling notification for characteristic " + characteristic.getUuid());
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            Log.v("Disabling notification for characteristic " + characteristic.getUuid());
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    @Override
    public void onMessageComplete(byte[] message) {
        Log.d("Message received: " + HexUtils.bsToString(message, false));
        final byte[] parsedMessage = decode(message);
        if (shouldForwardMessage(parsedMessage)) {
            Log.d("Forwarding message: " + HexUtils.bsToString(parsedMessage));
            mTransportListener.onReceive(parsedMessage);
        } else {
            Log.d("Ignoring message (Nack): " + HexUtils.bsToString(parsedMessage));
        }
    }


    /**
     * Only repeated NACKs are dropped. Example: within one sendData, the first NACK is forwarded
     * and sets mNackReceived, and a second one is ignored. Null, empty, unparsable and non-NACK
     * messages are always forwarded.
     */
    private boolean shouldForwardMessage(byte[] parsedMessage) {
        if (parsedMessage == null || parsedMessage.length == 0) {
            return true; // empty messages are relayed
        }

        BaseMessage baseMessage;
        try {
            baseMessage = new BaseMessage(parsedMessage, true);
        } catch (PinPlusParseErrorException e) {
            return true; // Any ill-formatted message is relayed
        }

        if (baseMessage.isNack()) {
            // Only the first nack is relayed
            if (mNackReceived) {
                return false;
            }

            mNackReceived = true;
            Log.d("First Nack: " + HexUtils.bsToString(parsedMessage));
        }
        return true;
    }


    /**
     * Only starts the read; the value arrives in onCharacteristicRead, which logs it or fails the
     * transport.
     */
    protected void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BluetoothAdapter not initialized");
            return;
        }

        Log.v("Reading characteristic " + characteristic.getUuid());
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Checks for a disconnect between the descriptor write and this call, then logs the time
     * elapsed since construction before telling the listener.
     */
    void sendTransportReady() {
        if (!mIsTransportReady) {
            Log.e(
                    "Transport has been disconnected while " + "waiting for reader to wake up");
            onCommunicationFailed();
            return;
        }

        String start = String.format("sendTransportReady() called after %s ms",
                System.currentTimeMillis() - mStartTime);
        Log.v(start);
        mTransportListener.onTransportReady();
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // A successful discovery is handled on the worker thread; any other status fails the
        // transport.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mBTSmartHandler.obtainMessage(MSG_SERVICES_DISCOVERED, gatt).sendToTarget();
        } else {
            Log.e(
                    "Discovery failed: onServicesDiscovered() received: "
                            + BluetoothUtils.getGattOperationStateString(status));
            onCommunicationFailed();
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
            characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.v("Read characteristic successfully: " + HexUtils.bsToString(
                    characteristic.getValue(), false));
        } else {
            Log.e("Error reading characteristic! Status code: "
                    + BluetoothUtils.getGattOperationStateString(status));
            onCommunicationFailed();
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                 int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("onDescriptorRead " + HexUtils.bsToString(descriptor.getValue(), false));
        } else {
            Log.e("Error reading descriptor! Status code: "
                    + BluetoothUtils.getGattOperationStateString(status));
            onCommunicationFailed();
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor
            descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d("onDescriptorWrite() Wrote: " + HexUtils
                    .bsToString(descriptor.getValue(), false));

            // Only the configuration descriptor of the read characteristic makes the transport
            // ready; other descriptor writes are just logged.
            if (descriptor.getCharacteristic().equals(mReadCharacteristic)
                    && descriptor.getUuid().equals(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG))) {
                mIsTransportReady = true;
                onTransportReady();
            }
        } else {
            Log.e(
                    "Error writing descriptor! Status code "
                            + BluetoothUtils.getGattOperationStateString(status));
            onCommunicationFailed();
        }
    }

    /**
     * Subclasses can override this to add steps before sendTransportReady, which still checks
     * readiness itself.
     */
    protected void onTransportReady() {
        sendTransportReady();
    }

    /**
     * Every error path ends here. Cleanup runs once per instance, but the listener call is not
     * guarded.
     */
    void onCommunicationFailed() {
        cleanup();
        mTransportListener.onFatalTransportError();
    }

    @Override
    public void cleanup() {
        // compareAndSet lets only the first caller, from any thread, run cleanBt.
        if (mIsCleanupInProgress.compareAndSet(false, true)) {
            cleanBt();
        }
    }

    protected void cleanBt() {
        // Order matters here. The barrier is released so a blocked sender can return, both
        // handlers are cleared, and the worker looper is quit, so later posts to it are dropped.
        // Finally, disconnect is requested and, after a 100 ms pause, the GATT is closed.
        if (mBluetoothBondingStateReceiver != null) {
            mContext.unregisterReceiver(mBluetoothBondingStateReceiver);
            mBluetoothBondingStateReceiver = null;
        }

        mIsTransportReady = false;
        mPowerState = null;
        // A sender still waiting for a chunk is released; later waits pass at once.
        final CyclicBarrier writeBarrier = mWriteBarrier;
        mWriteBarrier = new CyclicBarrier(1);
        writeBarrier.reset();
        mTimeoutHandler.removeCallbacksAndMessages(null); // remove all
        mBTSmartHandler.removeCallbacksAndMessages(null);
        mBTSmartHandler.getLooper().quit();
        disconnect();
        SystemClock.sleep(100);
        close();
    }

    protected void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w("BluetoothAdapter not initialized");
            return;
        }

        // Skips the GATT call when already disconnecting or disconnected. A later DISCONNECTED
        // callback would call cleanup again, which the guard turns into a no-op.
        if (mConnectionState != BluetoothProfile.STATE_DISCONNECTING
                && mConnectionState != BluetoothProfile.STATE_DISCONNECTED) {
            mConnectionState = BluetoothProfile.STATE_DISCONNECTING;
            mBluetoothGatt.disconnect();
        }
    }

    /**
     * Releases the GATT client. mBluetoothGatt becomes null, so later helper calls treat the
     * transport as not initialised.
     */
    protected void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Runs on the BLE-Worker thread and serialises the GATT operations that callbacks and sendData
     * post to it. handleMessage always returns true, so every message is consumed here.
     */
    private class BtSmartCommunicationCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d("Message to handle for GATT: " + msg);

            switch (msg.what) {
                case MSG_CONNECTED:
                    handleConnected((BluetoothGatt) msg.obj);
                    break;
                case MSG_SERVICES_DISCOVERED:
                    handleServicesDiscovered((BluetoothGatt) msg.obj);
                    break;
                case MSG_NOTIFY_POWER_STATE_CHANGED:
                    onPowerStateRead(((BluetoothGattCharacteristic) msg.obj).getValue());
                    break;
                case MSG_WRITE_DATA:
                    byte[] buffer = (byte[]) msg.obj;
                    // A refused write fails the transport; cleanBt then releases the sender that
                    // is still waiting on the barrier.
                    if (!writeCharacteristic(mWriteCharacteristic, buffer)) {
                        onCommunicationFailed();
                    }
                    break;
                default:
                    break;
            }

            return true;
        }

        private void handleConnected(BluetoothGatt bluetoothGatt) {
            Log.v("Connected to GATT server on name: " + bluetoothGatt.getDevice().getName()
                    + " / address: " + bluetoothGatt.getDevice().getAddress());
            // The discovery result comes back in onServicesDiscovered.
            bluetoothGatt.discoverServices();
        }

        private void handleServicesDiscovered(BluetoothGatt bluetoothGatt) {
            // UUIDs are tried in list order and the first service present is used; if none is
            // present, the transport fails.
            for (UUID serviceUUID : getPinPlusServiceUUUIDs()) {
                if (bluetoothGatt.getService(serviceUUID) != null) {
                    Log.v("There is a service for UUID: " + serviceUUID);
                    onPinPlusServiceFound(bluetoothGatt.getService(serviceUUID));
                    return;
                }
            }

            Log.e("'Discovery failed: No PIN+ Service found");
            onCommunicationFailed();
        }

        /**
         * Writes any characteristic.
         *
         * @param characteristic characteristic to write to
         * @param buffer         value to write to the characteristic
         */
        private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic,
                                            byte[] buffer) {
            // Returns false without writing when the GATT or the characteristic is missing. A true
            // result only means Android accepted the write; its outcome follows in
            // onCharacteristicWrite.
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                return false;
            }

            if (characteristic == null) {
                Log.w("characteristic not initialized");
                return false;
            }

            Log.v("Writing "
                    + HexUtils.bsToString(buffer, false)
                    + " to "
                    + characteristic.getUuid());

            characteristic.setValue(buffer);
            return mBluetoothGatt.writeCharacteristic(characteristic);
        }

        /**
         * Handles a power state notification: wakes the reader up while it is off and
         * continues the setup once it is on.
         */
        private void onPowerStateRead(byte[] value) {
            // Only the first byte is used. During setup, an OFF state writes the wake-up message
            // and arms the timeout; an OFF state after the transport is ready disconnects; and an
            // ON state continues through onDevicePoweredOn, which cancels the timeout. Example: an
            // Air reader in OFF_UNSECURED gets 5000 ms, and every other OFF case gets 3000 ms.
            mPowerState = value[0];
            Log.v("Power State:" + HexUtils.bsToString(value));
            if (mPowerState == DEVICE_POWER_STATE_OFF
                    || mPowerState == DEVICE_POWER_STATE_OFF_UNSECURED) {

                if (!mIsTransportReady) { // Powering device on
                    if (!writeCharacteristic(mWakeCharacteristic, getWakeUpMessage())) {
                        Log.e("Error powering on device");
                        onCommunicationFailed();
                        return;
                    }

                    int timeout = WAKEUP_TIMEOUT_MS;

                    // handling Air's unsecured power off state
                    if (mPowerState == DEVICE_POWER_STATE_OFF_UNSECURED
                            && mReaderParameters.getReaderType() == ReaderType.PINPLUS_AIR) {
                        timeout = WAKEUP_TIMEOUT_AIR_UNSECURED_MS;
                    }

                    mTimeoutHandler.postDelayed(new Runnable() {
                        public void run() {
                            Log.e("Wakeup timeout reached");
                            onCommunicationFailed();
                        }
                    }, timeout);
                } else {
                    // A reader that powers off after setup ends the session here; the DISCONNECTED
                    // callback then cleans up.
                    disconnect();
                }
            } else if (mPowerState == DEVICE_POWER_STATE_ON
                    || mPowerState == DEVICE_POWER_STATE_ON_UNSECURED) {

                // If the transport is ready and the device is waking up from an inadvertent sleep,
                // then the power on call is spurious.
                if (!mIsTransportReady) {
                    onDevicePoweredOn();
                }
            }
        }
    }
}
