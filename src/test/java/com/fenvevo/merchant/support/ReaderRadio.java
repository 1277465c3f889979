/*
 * Plays the phone's Bluetooth side for card reader tests through Robolectric's Bluetooth shadows,
 * and runs the firmware server on the port from AppConstants.FIRMWARE_SERVER_URL. inRange installs
 * a GATT connection interceptor on the reader's device, so each connection the app opens runs
 * connect. connect builds the PIN+ service and wraps the app's own GATT callback. The wrapper
 * forwards every event to the app and turns writes into reader input, answering with notifications
 * on the read and power characteristics. The terminal helpers instead fake Bluetooth classic
 * discovery and bonding through system broadcasts.
 */
package com.fenvevo.merchant.support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.fenvevo.readerlib.pinplus.transport.PinPlusBtSmartTransport;

import net.tapnail.host.firmware.FirmwareServer;
import net.tapnail.host.LocalHttpServer;
import net.tapnail.host.reader.PinPlusReaderStandIn;

import org.robolectric.shadows.ShadowBluetoothGatt;

import android.content.Intent;

import net.tapnail.host.terminal.MiuraTerminalDevice;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import app.support.AppConstants;

/**
 * The phone's Bluetooth radio for the card reader tests (Robolectric's Bluetooth shadows): puts
 * the stand-in PIN+ reader in reach of a Bluetooth Smart scan and carries the bytes between the
 * app's GATT connection and the reader; also starts the firmware server replacement.
 */
public final class ReaderRadio {

    /**
     * Added to each characteristic as its client configuration descriptor; the app writes it to
     * subscribe, and onDescriptorWrite below checks which characteristic it belongs to.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Created once per process and shared by every test that calls firmwareServer.
     */
    private static FirmwareServer firmware;

    private ReaderRadio() {
    }

    /** The firmware server, listening where AppConstants.FIRMWARE_SERVER_URL points. */
    public static synchronized FirmwareServer firmwareServer() throws Exception {
        // Only the first call builds the server and binds the HTTP listener, mounted at the root
        // path; later calls reuse it.
        if (firmware == null) {
            firmware = new FirmwareServer();
            new LocalHttpServer(URI.create(AppConstants.FIRMWARE_SERVER_URL).getPort()).mount("/", firmware).start();
        }
        // Runs on every call, including the first, so each test starts from a cleared server.
        firmware.clear();
        return firmware;
    }

    /** The reader answers connections from now on, and every running scan sees it. */
    public static void inRange(final PinPlusReaderStandIn reader) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice is keyed by address, so the shadow set up here belongs to the same
        // device the app later connects to.
        BluetoothDevice device = adapter.getRemoteDevice(reader.address);
        shadowOf(device).setName(reader.name);
        // Each connectGatt on this device from now on runs connect with the new BluetoothGatt.
        shadowOf(device).setGattConnectionInterceptor(gatt -> connect(reader, gatt));
        // Only scans already registered get the result; a scan started later never sees the reader
        // unless inRange is called again.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            // Reported with RSSI -60, no scan record and timestamp 0.
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -60, 0));
        }
    }

    private static void connect(final PinPlusReaderStandIn reader, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        // The write characteristic gets no local reference, because every write that is not a wake
        // write is passed to the reader.
        BluetoothGattService service = new BluetoothGattService(PinPlusBtSmartTransport.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(service, PinPlusBtSmartTransport.WRITE_CHARACTERISTIC_UUID);
        final BluetoothGattCharacteristic read = characteristic(service, PinPlusBtSmartTransport.READ_CHARACTERISTIC_UUID);
        final BluetoothGattCharacteristic wake = characteristic(service, PinPlusBtSmartTransport.WAKE_CHARACTERISTIC_UUID);
        final BluetoothGattCharacteristic power = characteristic(service, PinPlusBtSmartTransport.POWER_STATE_CHARACTERISTIC_UUID);
        shadow.addDiscoverableService(service);
        // Notifications are allowed only on read and power, the two characteristics the reader
        // answers on.
        shadow.allowCharacteristicNotification(read);
        shadow.allowCharacteristicNotification(power);
        // The app's callback is captured before it is replaced; the wrapper forwards to it first
        // in each event and then adds the reader's reaction.
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
                // once its power state is subscribed to, the reader tells it
                if (descriptor.getCharacteristic() == power) {
                    notifyPowerState(g);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                app.onCharacteristicWrite(g, written, status);
                // A wake write wakes the reader and reports its power state, and is never handed
                // to receiveChunk.
                if (written == wake) {
                    reader.wake();
                    notifyPowerState(g);
                    return;
                }
                // Each chunk the reader returns becomes a separate notification; the read
                // characteristic's value is overwritten before each one, so the app must consume
                // it inside onCharacteristicChanged.
                for (byte[] chunk : reader.receiveChunk(written.getValue())) {
                    read.setValue(chunk);
                    app.onCharacteristicChanged(g, read);
                }
                // Checked after the chunks are delivered, so the app sees the last answer and then
                // a disconnect with status GATT_SUCCESS.
                if (reader.isDropped()) {
                    app.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                }
            }

            private void notifyPowerState(BluetoothGatt g) {
                // The power state travels as a single byte.
                power.setValue(new byte[]{reader.powerState()});
                app.onCharacteristicChanged(g, power);
            }
        });
        // Reports the connection, which reaches the app through the wrapper's
        // onConnectionStateChange.
        shadow.notifyConnection(reader.address);
    }

    /** A characteristic the app can write and subscribe to. */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid) {
        // Every characteristic, read included, gets both the write and the notify property, so the
        // app may write to or subscribe to any of them.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** A running Bluetooth classic discovery finds the terminal; it accepts pairing. */
    public static void terminalInRange(MiuraTerminalDevice terminal) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(terminal.address);
        shadowOf(device).setName(terminal.name);
        // Marks a createBond request on this device as successful; the bond itself only completes
        // in confirmPairing.
        shadowOf(device).setCreatedBond(true);
        // EXTRA_RSSI is put as a short, the type the platform uses for this extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
    }

    /** The merchant confirms the pairing on the terminal: the phone and the terminal are bonded. */
    public static void confirmPairing(MiuraTerminalDevice terminal) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(terminal.address);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The current bonded set is copied and extended, so devices bonded earlier stay bonded.
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        // The broadcast reports a move from BONDING to BONDED, matching the pairing that
        // terminalInRange started.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
    }
}
