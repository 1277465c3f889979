/*
 * Manages one Bluetooth link to a terminal device through static methods that share a single
 * MessageHandler. connectDevice resolves the device address from the DeviceInfo and tears down any
 * existing link. It then tries up to MAX_CONNECTION_RETRY_COUNT RFCOMM sockets, choosing per
 * attempt between a service-UUID socket and a reflected channel socket from cached UUIDs and
 * stored channel preferences. A connected socket's streams go to the handler, and progress is
 * reported as local broadcasts with the action "terminalConnectionStatus". cancelConnect stops the
 * loop between attempts, and the adapter helpers return false or null, or do nothing, when there
 * is no adapter.
 */
package com.adyen.library.real;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.adyen.adyenpos.generic.DevicePreferences;
import com.adyen.adyenpos.generic.TerminalConnectionStatus;
import com.adyen.library.DeviceInfo;
import com.adyen.library.util.BTUtil;
import com.adyen.library.util.LogDiagnose;
import com.adyen.library.util.Util;
import com.adyen.transport.MessageHandler;
import com.adyen.util.Text;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BtConnection {
    private static final String tag = "adyen-lib-" + BtConnection.class.getSimpleName();
    /**
     * Volatile so a cancel from another thread is seen by the retry loop. It is checked only
     * before each attempt, so a socket connect already in progress runs to its end, and
     * connectDevice resets it, dropping any cancel issued before the call.
     */
    private static volatile boolean cancelConnect = false;
    public static final int MAX_CONNECTION_RETRY_COUNT = 5;
    private static final String uuidNew = "00000000-AD1E-C007-AD1E-C007AD1EC007";
    private static final String uuidOld = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * Shared by every connection; its state drives isActive and isBusy.
     */
    private static final MessageHandler handler = new MessageHandler("Android");
    /**
     * Static and not volatile; it is set after the first getDefaultAdapter call on any thread.
     */
    private static boolean looperAlreadyCalled = false;


    private BtConnection() {
    }

    public static boolean isActive() {
        return handler.b();
    }

    public static boolean isBusy() {
        return handler.b() && handler.c() < 30000;
    }

    public static MessageHandler getHandler() {
        return handler;
    }

    public static void cancelConnect() {
        cancelConnect = true;
    }

    public static void connectDevice(DeviceInfo di, Context context, boolean isRegistering) throws IOException {
        // Holding the class lock serializes connects, so a second caller waits until the first
        // caller's whole retry loop, sleeps included, has finished.
        synchronized (BtConnection.class) {
            cancelConnect = false;
            // Without an adapter the method returns after logging, with no broadcast and no
            // exception.
            if (BtConnection.getDefaultAdapter() == null) {
                LogDiagnose.c(tag, "BluetoothAdapter no found!", true);
                return;
            }

            BtConnection.checkAndEnableBt(context);

            // The result of stopping discovery is only logged, and the connect goes ahead either
            // way.
            if (BtConnection.getDefaultAdapter().isDiscovering()) {
                boolean canceled = BtConnection.getDefaultAdapter().cancelDiscovery();
                if (canceled)
                    LogDiagnose.c(tag, "Cancel bluetooth discovery successful", true);
                else
                    LogDiagnose.c(tag, "Cancel bluetooth discovery failed!", true);
            }

            // Tearing down the old link also costs a fixed 500 ms sleep.
            BtConnection.disconnectDevice();
            BluetoothDevice btDevice = null;
            try {
                // A malformed address makes getRemoteDevice throw IllegalArgumentException, which
                // reaches the outer catch and is reported only by broadcast.
                btDevice = BtConnection.getDefaultAdapter().getRemoteDevice(di.a());
                DevicePreferences dp = new DevicePreferences(context);
                // Once a service discovery failure sets this flag, later attempts use the channel
                // path until an IOException of another kind clears it.
                boolean sdpFailed = false;
                for (int i = 0; i < MAX_CONNECTION_RETRY_COUNT && !cancelConnect; i++) {
                    BluetoothSocket btSocketConnection = null;
                    checkAndEnableBt(context);
                    // The counter is zero-based, so the first attempt is broadcast as 0 and the
                    // last as 4.
                    broadcastRetryCounter(context, i);

                    boolean supportSdp = false;
                    boolean supportUuidNew = false;
                    boolean supportUuidOld = false;

                    try {
                        List<String> uuids = new ArrayList<String>();
                        // A value cached under "<address>_UUIDS" is used when it passes the Text.a
                        // check; otherwise BTUtil queries the device.
                        String cachedUUids = dp.a(btDevice.getAddress() + "_UUIDS");
                        if (!Text.a(cachedUUids)) {
                            uuids.addAll(Util.a(cachedUUids, ","));
                        } else {
                            BTUtil.a(btDevice);
                            uuids = BTUtil.c(btDevice);
                        }

                        if (uuids != null && uuids.size() > 0) {
                            supportUuidNew = uuids.contains(uuidNew);
                            supportUuidOld = uuids.contains(uuidOld);
                            if (supportUuidNew || supportUuidOld) {
                                supportSdp = true;
                            }
                        }
                    } catch (Exception e) {
                        // Lookup errors are only logged and leave all three flags false, so this
                        // attempt takes the channel path unless isRegistering is set.
                        LogDiagnose.a(tag, "", e, true);
                    }
                    try {
                        LogDiagnose.c(tag, String.format("Socket connect attempt: %s, address:%s, name:%s, state:%s, discovering:%s, supportSdp:%s, supportUuidNew:%s, supportUuidOld:%s, sdpFailed:%s, isRegistering:%s", i + 1, btDevice.getAddress(), btDevice.getName(), getDefaultAdapter().getState(), getDefaultAdapter().isDiscovering(), supportSdp, supportUuidNew, supportUuidOld, sdpFailed, isRegistering), true);
                        // channel stays 0 when the socket is bound by UUID
                        int channel = 0;
                        // Selection trace: a list holding uuidNew gives a UUID socket on uuidNew;
                        // a list holding only uuidOld gives a reflected channel socket; no match
                        // while registering gives UUID sockets alternating uuidNew, uuidOld,
                        // uuidNew for attempts 0, 1, 2; any other case, or a failed service
                        // discovery, gives the reflected channel socket.
                        if ((supportSdp || isRegistering) && !sdpFailed) {
                            if (supportUuidNew) {
                                UUID btUuid = UUID.fromString(uuidNew);
                                LogDiagnose.c(tag, String.format("Creating socket binding using UUID: %s", btUuid), true);
                                btSocketConnection = btDevice.createRfcommSocketToServiceRecord(btUuid);
                            } else if (supportUuidOld) {
                                channel = getChannelToConnect(btDevice, dp, 0);
                                // A missing method or failed reflective call is not an
                                // IOException, so it ends all retries through the outer catch.
                                Method mRealMethod = btDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                                LogDiagnose.c(tag, String.format("Creating socket binding using reflecting using channel %s, sdpFailed: %s", channel, sdpFailed), true);
                                btSocketConnection = (BluetoothSocket) mRealMethod.invoke(btDevice, channel);
                            } else {
                                // alternate between the two UUIDs on each attempt
                                UUID btUuid = UUID.fromString(i % 2 == 0 ? uuidNew : uuidOld);
                                LogDiagnose.c(tag, String.format("Creating socket binding using UUID: %s", btUuid), true);
                                btSocketConnection = btDevice.createRfcommSocketToServiceRecord(btUuid);
                            }
                        } else {
                            channel = getChannelToConnect(btDevice, dp, 0);
                            Method mRealMethod = btDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                            LogDiagnose.c(tag, String.format("Creating socket binding using reflecting using channel %s, sdpFailed: %s", channel, sdpFailed), true);
                            btSocketConnection = (BluetoothSocket) mRealMethod.invoke(btDevice, channel);
                        }

                        // connect blocks until the link is up or throws an IOException.
                        btSocketConnection.connect();

                        // on success update channel if it was needed
                        if (channel != 0) {
                            // Only channel-based sockets record state: the channel is marked valid
                            // and saved, so getChannelToConnect returns it on the next connect.
                            dp.a(btDevice.getAddress() + "_INVALID_CHANNEL", false);
                            dp.a(btDevice.getAddress() + "_CURRENT_CHANNEL", channel);
                        }

                        BufferedInputStream inputStream = new BufferedInputStream(btSocketConnection.getInputStream());
                        OutputStream outputStream = btSocketConnection.getOutputStream();
                        // If the handler still reports b() false, nothing is thrown and the loop
                        // sleeps and retries; when this happens on the last attempt, the method
                        // returns without any final broadcast.
                        handler.a(btSocketConnection, inputStream, outputStream, context);
                        if (handler.b()) {
                            broadcastConnectionStatus(context, TerminalConnectionStatus.CONNECTED, null);
                            return;
                        }
                    } catch (IOException ioe) {
                        // a failed service discovery switches the next attempts to the channel fallback
                        if (supportSdp && !Text.a(ioe.getMessage()) && (ioe.getMessage().contains("Service discovery failed") || ioe.getMessage().contains("Unable to start Service Discovery"))) {
                            sdpFailed = true;
                            // With isRegistering cleared, later attempts without SDP support stay
                            // on the channel path even after sdpFailed is cleared again.
                            isRegistering = false;
                        } else {
                            sdpFailed = false;
                        }
                        // broadcast connection status (retrying etc.)
                        broadcastConnectionStatus(context, TerminalConnectionStatus.CONNECTING_FAILED, ioe.getMessage());
                        if (btSocketConnection != null) {
                            try {
                                btSocketConnection.close();
                            } catch (IOException ioe2) {
                                LogDiagnose.a(tag, "Got exception when closing broken socket (expected)", ioe2, true);
                            }
                        }
                        LogDiagnose.a(tag, "problem connecting BT: ", ioe, true);
                        checkAndEnableBt(context);
                        // Only the fifth failure rethrows; the outer catch logs it again and
                        // passes it to the caller, after CONNECTING_FAILED has already been
                        // broadcast here.
                        if (i == BtConnection.MAX_CONNECTION_RETRY_COUNT - 1) {
                            throw ioe;
                        }
                    }
                    Log.i(tag, "Socket was not connected, trying again in 500ms");
                    // The pause follows every failed attempt, including one that did not throw; an
                    // interrupt here jumps to the outer catch.
                    Thread.sleep(500);
                }
            } catch (Exception e) {
                LogDiagnose.a(tag, "problem connecting BT: ", e, true);
                if (e instanceof IOException) {
                    throw (IOException) e;
                }
                // An interrupt ends the retries, and the flag is restored so the caller can still
                // see it.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                // Failures other than IOException are reported only by broadcast, and the caller
                // gets a normal return.
                broadcastConnectionStatus(context, TerminalConnectionStatus.CONNECTING_FAILED, e.getMessage());
            }
        }
    }

    /**
     * Trace: stored 2 marked invalid gives 1, stored 1 marked invalid gives 2, stored 5 marked
     * invalid gives tryNumber, and stored 3 not marked gives 3. connectDevice always passes
     * tryNumber 0, which the zero check then turns into channel 1.
     */
    private static int getChannelToConnect(final BluetoothDevice btDevice, final DevicePreferences dp, final int tryNumber) {
        boolean invalidChannel = dp.c(btDevice.getAddress() + "_INVALID_CHANNEL");
        int restoredChannel = dp.b(btDevice.getAddress() + "_CURRENT_CHANNEL");
        int channel = restoredChannel;

        // the stored channel was marked invalid for the device, so switch to the other channel
        // if it was channel 1 we try channel two, if it was two we try one, in any other case we use the given try number
        if (invalidChannel) {
            if (restoredChannel == 1) {
                channel = 2;
            } else if (restoredChannel == 2) {
                channel = 1;
            } else {
                channel = tryNumber;
            }
        }
        // channel 0 is not usable, fall back to channel 1
        if (channel == 0) {
            channel = 1;
        }
        return channel;
    }

    /**
     * The action and the status extra share the name "terminalConnectionStatus"; the message extra
     * is added only when the message passes the Text.a check, so receivers must allow for its
     * absence.
     */
    private static void broadcastConnectionStatus(final Context context, final TerminalConnectionStatus status, final String errorMessage) {
        Intent intent = new Intent("terminalConnectionStatus");
        intent.putExtra("terminalConnectionStatus", status);
        if (!Text.a(errorMessage)) {
            intent.putExtra("terminalConnectionMessage", errorMessage);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Uses the same action as the status broadcast, with status CONNECTING plus the zero-based
     * attempt index.
     */
    private static void broadcastRetryCounter(final Context context, final int retryCount) {
        Intent intent = new Intent("terminalConnectionStatus");
        intent.putExtra("terminalConnectionStatus", TerminalConnectionStatus.CONNECTING);
        intent.putExtra("terminalConnectionRetryCounter", retryCount);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * When the adapter is off, this blocks for about two seconds inside enable; connectDevice
     * calls it before every attempt and after every failure.
     */
    public static void checkAndEnableBt(final Context context) {
          if (!BtConnection.isOn()) {
            LogDiagnose.c(tag, "Got BT adapter disabled", true);
            BtConnection.enable(context);
          }
    }

    /**
     * The 500 ms pause follows handler.d() even when no link was open.
     */
    public static void disconnectDevice() {
        BtConnection.getHandler().d();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            LogDiagnose.a(tag, "Disconnect sleep interrupted", e, true);
        }
    }

    public static boolean isOn() {
        return getDefaultAdapter() != null ? getDefaultAdapter().isEnabled() : false;
    }

    // prepares a Looper once before fetching the default adapter
    public static BluetoothAdapter getDefaultAdapter() {
        // The flag is static, so only the first thread to get here prepares a Looper; on a thread
        // that already has a Looper, Looper.prepare throws a RuntimeException, which is swallowed.
        if (!BtConnection.looperAlreadyCalled) {
            try {
                Looper.prepare();
            }  catch (RuntimeException re) {
                // ignored
            }
            BtConnection.looperAlreadyCalled = true;
        }
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static boolean isDiscovering() {
        return getDefaultAdapter() != null ? getDefaultAdapter().isDiscovering() : false;
    }

    public static BluetoothDevice getRemoteDevice(String deviceAddress) {
        return getDefaultAdapter() != null ? getDefaultAdapter().getRemoteDevice(deviceAddress) : null;
    }

    /**
     * Returns null, not an empty set, when there is no adapter.
     */
    public static Set<BluetoothDevice> getBondedDevices() {
        return getDefaultAdapter() != null ? getDefaultAdapter().getBondedDevices() : null;
    }

    public static String getAddress() {
        return getDefaultAdapter() != null ? getDefaultAdapter().getAddress() : null;
    }

    /**
     * Any exception from the adapter is logged and not rethrown.
     */
    public static void cancelDiscovery() {
        if (getDefaultAdapter() != null) {
            try {
                getDefaultAdapter().cancelDiscovery();
            } catch (Exception e) {
                LogDiagnose.a(tag, "", e, true);
            }
        }
    }

    /**
     * enable only requests the change, so the fixed 2000 ms sleep gives the adapter time to turn
     * on; an interrupt during the sleep is only logged.
     */
    public static void enable(final Context context) {
        if (getDefaultAdapter() != null) {
            try {
                getDefaultAdapter().enable();
                Thread.sleep(2000);
            } catch (Exception e) {
                LogDiagnose.a(tag, "", e, true);
            }
        }
    }

    /**
     * Like enable, it sleeps a fixed 2000 ms after the request and only logs failures.
     */
    public static void disable(final Context context) {
        if (getDefaultAdapter() != null) {
            try {
                getDefaultAdapter().disable();
                Thread.sleep(2000);
            } catch (Exception e) {
                LogDiagnose.a(tag, "", e, true);
            }
        }
    }
}
