/*
 * Shows a single-choice dialog of the Bluetooth devices already bonded to the default adapter,
 * with the stored receipt printer preselected. A row click is handed to
 * BluetoothDeviceClickListener, which saves that device and dismisses the dialog through this
 * object's dialog field. The Clear button goes to ClearClickListener. Both helpers reach back
 * through fragment to extract addresses and refresh the fragment's printer fields.
 */
package app.receipt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.util.AppPreferences;

import dialog.AlertDialogBuilder;
import app.support.DebugLog;

import java.util.ArrayList;
import java.util.List;

import net.tapnail.R;

class BluetoothClickListener implements View.OnClickListener {
    final ReceiptPrinterFragment fragment;

    /**
     * Kept between clicks so a second tap while the dialog is up does not open another one;
     * BluetoothDeviceClickListener also dismisses through it.
     */
    androidx.appcompat.app.AlertDialog dialog;

    BluetoothClickListener(ReceiptPrinterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View arg0) {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter on this device there is nothing to list, so no dialog is
        // shown.
        if (bluetoothAdapter == null) {
            return;
        }

        // Copied into a list so positions stay fixed: the adapter rows, the preselect index i and
        // the click listener all use this same order.
        List<BluetoothDevice> list = new ArrayList<>(bluetoothAdapter.getBondedDevices());
        ListView listView = new ListView(fragment.getActivity());
        LinearLayout linearLayout = new LinearLayout(fragment.getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        String printerSerialNumber = AppPreferences.getReceiptPrinterAddress();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(fragment.getActivity(), android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        int i = 0;
        for (BluetoothDevice device : list) {
            adapter.add(device.getName());
            if (printerSerialNumber != null) {
                // The stored value is compared with the trailing address that extractMacAddress
                // returns, the same form BluetoothDeviceClickListener saves.
                if (printerSerialNumber.equals(fragment.extractMacAddress(device.getAddress()))) {
                    DebugLog.logDebug("ReceiptPrinterFragment", "matching to registered mac address : " + device.getAddress());
                    listView.setItemChecked(i, true);
                }
            }
            i++;
        }

        listView.setOnItemClickListener(new BluetoothDeviceClickListener(this, list));

        linearLayout.addView(listView);
        // Tablets get 700 density-scaled units (density 2.0 gives 1400 px); phones get 95% of
        // screen width, so a width of 1080 gives 1026.
        if (BaseApplication.isTablet) {
            linearLayout.setMinimumWidth((int) (BaseApplication.displayDensity * 700));
        } else {
            linearLayout.setMinimumWidth((int) (BaseApplication.screenWidth * 0.95));
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(fragment.getActivity());
        builder.setTitle(R.string.bluetooth);
        builder.setView(linearLayout);
        builder.setCancelable(true);
        builder.setNeutralButton(R.string.clear, new ClearClickListener(this));
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        if (dialog == null || !dialog.isShowing()) {
            dialog = builder.create();
            dialog.show();
        }
    }
}
