/*
 * Device and platform checks: a cached device description, Bluetooth and Bluetooth LE
 * availability, and whether contacts can be picked. It also opens the dialler with the support
 * number and keeps one app-wide receiver that logs Bluetooth on/off changes to the backend. The
 * description and the receiver live in static fields shared by all callers.
 */
package com.fenvevo.merchant.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

public final class OSUtils {

    private static String sDeviceDescription;
    private static BroadcastReceiver sAdyenBluetoothStateReceiver;

    private OSUtils() {
    }

    public static void initialize() {
        // Maker, model and Android release joined into one line, built once and kept.
        sDeviceDescription = Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getDeviceDescription() {
        // A lazy fallback, so callers need not call initialize first.
        if (sDeviceDescription == null) {
            initialize();
        }
        return sDeviceDescription;
    }

    public static boolean isBTLECapable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which reads here as
        // disabled.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isContactPickerAvailable(Context context) {
        Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        return pick.resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the dialler with the merchant's support number. */
    public static void startIntentDialAction(Activity activity) {
        String number = CoreState.Instance().get(UserModel.class).getSupportPhoneNumber();
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // With no app to handle the intent, startActivity would throw ActivityNotFoundException,
        // so nothing happens instead.
        if (dial.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(dial);
        }
    }

    /**
     * Registers (or with false unregisters) a receiver that sends Bluetooth on/off changes to the
     * backend log while an Adyen terminal is in use.
     */
    public static synchronized void setAdyenBluetoothStateReceiver(Context context, boolean register) {
        // The application context keeps the registration apart from the calling activity's
        // lifetime, and register and unregister must use the same context.
        Context app = context.getApplicationContext();
        // The static field allows one registration; a second register call, or an unregister with
        // none held, does nothing, and synchronized keeps two threads from both registering.
        if (register && sAdyenBluetoothStateReceiver == null) {
            sAdyenBluetoothStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // The extra holds the new adapter state, e.g. BluetoothAdapter.STATE_ON logs
                    // as "#adyen#bluetooth_state#12"; ERROR is logged when the extra is missing.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    LogUtils.sendLogToBackend(LogUtils.ADYEN_LOG + "#bluetooth_state#" + state);
                }
            };
            app.registerReceiver(sAdyenBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        } else if (!register && sAdyenBluetoothStateReceiver != null) {
            try {
                app.unregisterReceiver(sAdyenBluetoothStateReceiver);
            } catch (IllegalArgumentException e) {
                Log.w("Bluetooth state receiver was not registered", e);
            }
            sAdyenBluetoothStateReceiver = null;
        }
    }
}
