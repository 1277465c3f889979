/*
 * Saves the tapped bonded Bluetooth device as the receipt printer and clears any stored epos
 * printer, so only one printer kind is stored at a time.
 */
package app.receipt;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import au.com.alrirex.util.AppPreferences;

import app.support.DebugLog;

import java.util.List;

class BluetoothDeviceClickListener implements AdapterView.OnItemClickListener {

    final BluetoothClickListener clickListener;
    final List devices;

    BluetoothDeviceClickListener(BluetoothClickListener clickListener, List devices) {
        this.clickListener = clickListener;
        this.devices = devices;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.logDebugFormatted("ReceiptPrinterFragment", "item selected %d", position);
        // Position indexes the same list the dialog rows were built from, so the tapped row and
        // the device match.
        BluetoothDevice device = (BluetoothDevice) devices.get(position);
        AppPreferences.setReceiptPrinterAddress(clickListener.fragment.extractMacAddress(device.getAddress()));
        AppPreferences.setReceiptEspcPrinterName(device.getName());
        AppPreferences.setReceiptEposPrinterAddress(null);
        AppPreferences.setReceiptEposPrinterName(null);
        clickListener.fragment.updatePrinterNames();
        // Relies on BluetoothClickListener having set dialog before the list was shown.
        clickListener.dialog.dismiss();
    }
}
