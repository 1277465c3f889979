/*
 * Clears the stored Bluetooth printer address and name when the dialog's Clear button is pressed,
 * then refreshes the fragment's fields; the epos choice is left as it is.
 */
package app.receipt;

import android.content.DialogInterface;

import au.com.alrirex.util.AppPreferences;

class ClearClickListener implements android.content.DialogInterface.OnClickListener {

    final BluetoothClickListener clickListener;

    ClearClickListener(BluetoothClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        AppPreferences.setReceiptPrinterAddress(null);
        AppPreferences.setReceiptEspcPrinterName(null);
        clickListener.fragment.updatePrinterNames();
    }
}
