// The project's wrapper over the Adyen terminal SDK (com.adyen.*; here the Miura terminals are the
// stand-ins in stubs/net/tapnail/host/terminal): a registered Adyen client. Its terminals are the
// Miura terminals paired with the phone over Bluetooth; preparing one runs the key exchange with
// it, and the first terminal prepared becomes the default one payments run on. The default is
// kept in the client's preferences.
package com.fenvevo.adyen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvevo.merchant.util.MiuraBluetoothDeviceUtils;

import net.tapnail.host.terminal.MiuraTerminalDevice;

import java.util.ArrayList;
import java.util.List;

public class AdyenClient {

    public interface DefaultDeviceSelectionListener {
        void onDefaultDeviceSelected();

        void onError(AdyenError error);
    }

    private static final String PREFS = "adyen_client";
    private static final String KEY_DEFAULT_ADDRESS = "default_terminal";

    private final SharedPreferences mPreferences;
    private boolean mLoggedIn = true;

    AdyenClient(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void logout(Context context) {
        mLoggedIn = false;
    }

    public boolean isLoggedIn() {
        return mLoggedIn;
    }

    /** The Miura terminals bonded with the phone, as an ArrayList. */
    public List<MiuraTerminal> getPairedDevices() {
        ArrayList<MiuraTerminal> terminals = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || adapter.getBondedDevices() == null) {
            return terminals;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (MiuraBluetoothDeviceUtils.isMiuraDevice(device)) {
                terminals.add(new MiuraTerminal(device.getName(), device.getAddress(), MiuraBluetoothDeviceUtils.getTerminalType(device)));
            }
        }
        return terminals;
    }

    public String getAddressDefaultDevice() {
        return mPreferences.getString(KEY_DEFAULT_ADDRESS, null);
    }

    public void setDefaultDevice(String address, DefaultDeviceSelectionListener listener) {
        for (MiuraTerminal terminal : getPairedDevices()) {
            if (terminal.getAddress().equals(address)) {
                mPreferences.edit().putString(KEY_DEFAULT_ADDRESS, address).apply();
                listener.onDefaultDeviceSelected();
                return;
            }
        }
        listener.onError(new AdyenError(AdyenError.Status.TERMINAL_ERROR, "Terminal " + address + " is not paired"));
    }

    public void prepareDevice(String address, DevicePreparationListener listener) {
        MiuraTerminalDevice terminal = MiuraTerminalDevice.find(address);
        if (terminal == null || !terminal.prepare()) {
            listener.onError(new AdyenError(AdyenError.Status.BTLE_ERROR, "Terminal " + address + " not reachable"));
            return;
        }
        if (getAddressDefaultDevice() == null) {
            mPreferences.edit().putString(KEY_DEFAULT_ADDRESS, address).apply();
        }
        listener.onDone();
    }

    public PaymentTask createPaymentTask(PaymentRequest request, String terminalAddress) {
        return new PaymentTask(request, terminalAddress);
    }

    /** Forgets the default terminal (the Bluetooth bonds are the phone's). */
    public void clearPairedMiuraDevices() {
        mPreferences.edit().remove(KEY_DEFAULT_ADDRESS).apply();
    }
}
