/*
 * Settings screen for the receipt printer that loads and saves connection type, model, language,
 * paper width and the chosen printer through AppPreferences, and scans for epos printers.
 * ReceiptPrinterPermissions calls startPrinterSearch once permissions are held; that method starts
 * Finder and schedules run every three seconds on a single-thread scheduler. Each run posts its
 * result to handler, where printerList is rebuilt. The epos field opens a dialog over a snapshot
 * of printerList, while the escp field opens the bonded Bluetooth list. Picking a printer of one
 * kind clears the stored other kind, changes end in updatePrinterNames, and scans stop on pause,
 * on a connection-type change and on view destruction.
 */
package app.receipt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;
import com.google.android.material.button.MaterialButtonToggleGroup;

import base.BaseFragment;
import dialog.AlertDialogBuilder;
import app.dialog.ErrorDialogs;
import app.support.AppConstants;
import app.support.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.tapnail.R;

public class ReceiptPrinterFragment extends BaseFragment implements Runnable {

    private static final String TAG = "ReceiptPrinterFragment";

    MaterialButtonToggleGroup connectionTypeGroup;

    Spinner modelSpinner;
    Spinner languageSpinner;
    MaterialButtonToggleGroup paperWidthGroup;
    private EditText eposPrinterInput;
    private EditText escpPrinterInput;
    EditText deviceAddressInput;

    // -- for epos Printer --
    ArrayList<HashMap<String, String>> printerList = null;
    /**
     * Created with the fragment; run posts to it so printerList is changed on the handler's thread
     * rather than on the scheduler's.
     */
    Handler handler = new Handler();
    /**
     * Null before onCreateView and after onDestroyView; startPrinterSearch does nothing while it
     * is null.
     */
    ScheduledExecutorService scheduler;
    /**
     * Handle of the current periodic scan, or null when no scan is scheduled.
     */
    ScheduledFuture<?> scanFuture;

    /**
     * Returns the last 17 characters, so a 17-character address such as AA:BB:CC:DD:EE:FF comes
     * back whole and a longer string keeps only that tail; null or empty gives null.
     */
    final String extractMacAddress(String fullName) {
        if (StringUtil.isEmpty(fullName)) {
            return null;
        }
        return fullName.substring(fullName.length() - 17);
    }

    /**
     * Refreshes all three fields from AppPreferences after a stored printer change; an empty or
     * missing name shows the not_selected text, while the address field shows the stored epos
     * address as it is.
     */
    final void updatePrinterNames() {
        String name = AppPreferences.getReceiptEposPrinterName();
        DebugLog.logDebugFormatted(TAG, "epos printer name %s", name);
        eposPrinterInput.setText(StringUtil.isEmpty(name) ? getString(R.string.not_selected) : name);

        name = AppPreferences.getReceiptEspcPrinterName();
        DebugLog.logDebugFormatted(TAG, "escp printer name %s", name);
        escpPrinterInput.setText(StringUtil.isEmpty(name) ? getString(R.string.not_selected) : name);
        deviceAddressInput.setText(AppPreferences.getReceiptEposPrinterAddress());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = rootView = inflater.inflate(R.layout.receipt_printer_setting, container, false);

        connectionTypeGroup = v.findViewById(R.id.segment_connection_type);
        int connectionType = AppPreferences.getReceiptPrinterConnectionType();
        // A stored 0 means LAN; any other value shows Bluetooth.
        connectionTypeGroup.check(connectionType == 0 ? R.id.radio_lan : R.id.radio_buluetooth);
        connectionTypeGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // The group also reports the previous button being unchecked; only the newly checked
            // button acts.
            if (!isChecked) {
                return;
            }
            // The running scan belongs to the old type, so it is stopped before the new type is
            // saved and a new scan starts.
            stopPrinterSearch();
            if (connectionTypeGroup.getCheckedButtonId() == R.id.radio_lan) {
                AppPreferences.setReceiptPrinterConnectionType(0); // TCP
            } else {
                AppPreferences.setReceiptPrinterConnectionType(1); // Bluetooth
            }
            // Goes through the permission check rather than straight to startPrinterSearch, so a
            // missing permission is requested first.
            ReceiptPrinterPermissions.checkPermissionsAndScan(this);
        });

        // -- receipt printer(epson) --
        modelSpinner = v.findViewById(R.id.model);
        languageSpinner = v.findViewById(R.id.language);
        paperWidthGroup = v.findViewById(R.id.segment_paper_width);
        ArrayAdapter<String> aAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textview, AppConstants.PRINTER_MODELS);
        aAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(aAdapter);
        // Preselects the first model equal to the stored one; with no match the spinner keeps its
        // default first row.
        for (int i = 0; i < AppConstants.PRINTER_MODELS.length; i++) {
            // set current value
            if (AppConstants.PRINTER_MODELS[i].equals(AppPreferences.getReceiptPrinterModel())) {
                modelSpinner.setSelection(i);
                break;
            }
        }
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setReceiptPrinterModel(AppConstants.PRINTER_MODELS[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The spinner position is the stored language code (0 for the alphabet entry, 1 for
        // Japanese), so this array order must match the stored codes.
        String[] languages = new String[]{getString(R.string.alphabet), getString(R.string.japanese)};
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_textview, languages);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        languageSpinner.setSelection(AppPreferences.getReceiptPrinterLanguageCode());
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AppPreferences.setReceiptPrinterLanguageCode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A stored 0 shows 58mm; any other value shows 80mm.
        paperWidthGroup.check(AppPreferences.getReceiptPaperWidthCode() == 0 ? R.id.radio_58mm : R.id.radio_80mm);
        paperWidthGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (!isChecked) {
                return;
            }
            int idx = checkedId == R.id.radio_58mm ? 0 : 1; // 0 -> 58mm, 1 -> 80mm
            AppPreferences.setReceiptPaperWidthCode(idx);
        });

        // -- epos printer --
        eposPrinterInput = v.findViewById(R.id.epos_printer);
        // Not typeable and not focusable, so a tap only opens the picker dialog.
        eposPrinterInput.setInputType(InputType.TYPE_NULL);
        eposPrinterInput.setFocusable(false);
        eposPrinterInput.setOnClickListener(eposPrinterClickListener);
        String name = AppPreferences.getReceiptEposPrinterName();
        DebugLog.logDebugFormatted(TAG, "epos printer name %s", name);
        eposPrinterInput.setText(StringUtil.isEmpty(name) ? getString(R.string.not_selected) : name);
        // Made here together with the scheduler, so both exist before onResume can start a scan.
        printerList = new ArrayList<>();
        scheduler = Executors.newSingleThreadScheduledExecutor();

        // -- escp printer --
        escpPrinterInput = v.findViewById(R.id.escp_printer);
        // Same read-only setup; a tap opens the bonded Bluetooth list from BluetoothClickListener.
        escpPrinterInput.setInputType(InputType.TYPE_NULL);
        escpPrinterInput.setFocusable(false);
        escpPrinterInput.setOnClickListener(escpPrinterClickListener);
        name = AppPreferences.getReceiptEspcPrinterName();
        DebugLog.logDebugFormatted(TAG, "escp printer name %s", name);
        escpPrinterInput.setText(StringUtil.isEmpty(name) ? getString(R.string.not_selected) : name);

        v.findViewById(R.id.supported_printer_link).setOnClickListener(view -> {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitle(R.string.epson_printer);
            // Lists every supported model name joined by slashes.
            builder.setMessage(StringUtil.join(AppConstants.PRINTER_MODELS, " / "));
            builder.setCancelable(true);
            builder.setNeutralButton(R.string.ok, null);
            builder.create().show();
        });

        deviceAddressInput = v.findViewById(R.id.device_address);
        deviceAddressInput.setText(AppPreferences.getReceiptEposPrinterAddress());
        v.findViewById(R.id.save_device_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is ignored, so nothing stored changes.
                if (StringUtil.isBlankInput(deviceAddressInput)) {
                    return;
                }
                String address = deviceAddressInput.getText().toString();
                AppPreferences.setReceiptEposPrinterAddress(address);
                // A typed address has no discovered name, so the not_available text is stored as
                // its name, and the Bluetooth printer is cleared as it is for a list pick.
                AppPreferences.setReceiptEposPrinterName(getString(R.string.not_available));
                AppPreferences.setReceiptPrinterAddress(null);
                AppPreferences.setReceiptEspcPrinterName(null);
                updatePrinterNames();
                Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
            }
        });

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume starts the scan again.
        stopPrinterSearch();
    }

    /**
     * Restarts scanning for the selected connection type; the earlier scan is stopped and
     * printerList emptied first, so stale results are not mixed in.
     */
    void startPrinterSearch() {
        // The scheduler is gone after onDestroyView or not yet made, so no scan can be scheduled.
        if (scheduler == null) {
            return;
        }
        DebugLog.logDebug(TAG, "find start,,,");
        stopPrinterSearch();
        printerList.clear();

        // 257: TCP, 258: Bluetooth
        int connectType = 257;
        // Uses the checked button, not the stored preference, to choose the type.
        if (connectionTypeGroup.getCheckedButtonId() == R.id.radio_lan) {
            connectType = 257;
        } else {
            connectType = 258;
        }

        try {
            switch (connectType) {
                case 257:
                    DebugLog.logDebug(TAG, "tcp finder start,,,");
                    // The TCP search gets a host address string, while the Bluetooth case below
                    // passes null instead.
                    Finder.start(getActivity().getBaseContext(), 257, "255.255.255.255");
                    break;
                case 258:
                    DebugLog.logDebug(TAG, "bt finder start,,,");
                    Finder.start(getActivity().getBaseContext(), 258, null);
                    break;
                default:
                    DebugLog.logDebug(TAG, "default finder start,,,");
                    Finder.start(getActivity().getBaseContext(), 257, "255.255.255.255");
                    break;
            }
        } catch (Exception e) {
            // On a start failure an error dialog is shown and no polling is scheduled, so
            // scanFuture stays null.
            ErrorDialogs.showException(e, "start", getActivity());
            return;
        }

        long delay = 0L;
        long interval = 3 * 1000L;
        // run is called at once and then 3000 ms after each call finishes, since
        // scheduleWithFixedDelay measures from the end of the previous run.
        scanFuture = scheduler.scheduleWithFixedDelay(this, delay, interval, TimeUnit.MILLISECONDS);
    }

    void stopPrinterSearch() {
        // Finder.stop is retried as long as it throws status 7; success or any other status ends
        // the loop.
        while (true) {
            try {
                Finder.stop();
            } catch (EpsonIoException e) {
                if (e.getStatus() == 7) {
                    continue;
                }
            }
            break;
        }
        if (scanFuture != null) {
            // Passing false lets a run already in progress finish instead of being interrupted.
            scanFuture.cancel(false);
            // Polls in 3-second sleeps until the future reports done; an interrupt or other
            // exception leaves the loop early.
            while (!scanFuture.isDone()) {
                try {
                    Thread.sleep(3 * 1000);
                } catch (Exception e) {
                    break;
                }
            }
            // Cleared so a later stop skips this block and a later start stores a fresh handle.
            scanFuture = null;
        }
        DebugLog.logDebug(TAG, "find stopped");
    }

    void showPermissionRequired() {
        Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the scheduler on its own thread; it fetches the current Finder results and hands
     * them to handler, so printerList is updated on the handler's thread.
     */
    @Override
    public synchronized void run() {
        try {
            DeviceInfo[] list = Finder.getDeviceInfoList(0);
            class PrinterListUpdater extends Thread {
                DeviceInfo[] list;

                public PrinterListUpdater(DeviceInfo[] list) {
                    this.list = list;
                }

                @Override
                public void run() {
                    DebugLog.logDebug(TAG, "run");
                    // A null result empties the list if it held entries.
                    if (list == null) {
                        if (printerList.size() > 0) {
                            DebugLog.logDebug(TAG, "list null");
                            printerList.clear();
                        }
                    } else {
                        // The list is rebuilt only when the device count changes and a same count
                        // keeps the old entries; for example, 2 cached and 3 found clears the list
                        // and adds 3.
                        if (list.length != printerList.size()) {
                            DebugLog.logDebug(TAG, "list.len != printerList.size");
                            printerList.clear();

                            for (int i = 0; i < list.length; i++) {
                                String printerName = list[i].getPrinterName();
                                String deviceName = list[i].getDeviceName();

                                // Each entry uses the keys printerName and printerAddress, which
                                // the epos dialog reads; the address is the device name from
                                // Finder.
                                HashMap<String, String> listItem = new HashMap<String, String>();
                                listItem.put("printerName", printerName);
                                listItem.put("printerAddress", deviceName);

                                printerList.add(listItem);
                            }
                        }
                    }
                }
            }

            // Though a Thread subclass, it is posted as a Runnable, so its run executes on the
            // handler's thread and no new thread starts.
            handler.post(new PrinterListUpdater(list));
        } catch (EpsonIoException e) {
            e.printStackTrace();
            DebugLog.logDebug(TAG, e.getMessage());
            DebugLog.logDebugFormatted(TAG, "error status : %d ex : %d %d %d %d %d", e.getStatus(), 6, 7, 1, 5, 255);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a single-choice dialog of the scanned epos printers with the stored one preselected; a
     * pick stores that printer and clears the Bluetooth one, and Clear removes only the epos
     * choice.
     */
    View.OnClickListener eposPrinterClickListener = new View.OnClickListener() {
        // Kept across taps so a tap while the dialog is up does not open a second one; the row
        // listener dismisses through it.
        androidx.appcompat.app.AlertDialog dialog;

        @Override
        public void onClick(View arg0) {
            ListView listView = new ListView(getActivity());
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            String printerSerialNumber = AppPreferences.getReceiptEposPrinterAddress();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice);
            listView.setAdapter(adapter);
            DebugLog.logDebugFormatted(TAG, "printerList size %d", printerList.size());
            // Copied so the poller rebuilding printerList while the dialog is open cannot shift or
            // empty the rows being clicked.
            final ArrayList<HashMap<String, String>> shownPrinters = new ArrayList<>(printerList);
            int i = 0;
            // Adapter rows are added in shownPrinters order, so a row position is also the
            // shownPrinters index used on click. A printer with no name is shown by its address.
            for (HashMap<String, String> printer : shownPrinters) {
                String name = printer.get("printerName");
                DebugLog.logDebugFormatted(TAG, "printer name %s", name);
                if (StringUtil.isEmpty(name)) {
                    adapter.add(printer.get("printerAddress"));
                } else {
                    adapter.add(printer.get("printerName"));
                }
                // Preselection compares the stored epos address with each entry's printerAddress,
                // and i tracks the row position.
                String mac = printer.get("printerAddress");
                if (printerSerialNumber != null) {
                    if (printerSerialNumber.equals(mac)) {
                        DebugLog.logDebug(TAG, "matching to registered mac address : " + mac);
                        listView.setItemChecked(i, true);
                    }
                }
                i++;
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DebugLog.logDebugFormatted(TAG, "item selected %d", position);
                    // For a printer shown by its address the stored name is empty or null, and
                    // updatePrinterNames then shows not_selected.
                    HashMap<String, String> printer = shownPrinters.get(position);
                    String printerName = printer.get("printerName");
                    AppPreferences.setReceiptEposPrinterAddress(printer.get("printerAddress"));
                    AppPreferences.setReceiptEposPrinterName(printerName);
                    // Clears the Bluetooth printer so only the epos choice remains stored.
                    AppPreferences.setReceiptPrinterAddress(null);
                    AppPreferences.setReceiptEspcPrinterName(null);
                    updatePrinterNames();
                    dialog.dismiss();
                }
            });

            linearLayout.addView(listView);
            // Same width rule as the Bluetooth dialog: 700 density-scaled units on tablets, 95% of
            // screen width on phones.
            if (BaseApplication.isTablet) {
                linearLayout.setMinimumWidth((int) (BaseApplication.displayDensity * 700));
            } else {
                linearLayout.setMinimumWidth((int) (BaseApplication.screenWidth * 0.95));
            }
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setTitle(R.string.printer);
            builder.setView(linearLayout);
            builder.setCancelable(true);
            builder.setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Removes only the epos choice; the stored Bluetooth printer is kept.
                    AppPreferences.setReceiptEposPrinterAddress(null);
                    AppPreferences.setReceiptEposPrinterName(null);
                    updatePrinterNames();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            // If a dialog is already showing it stays, and the list just built is not shown.
            if (dialog == null || !dialog.isShowing()) {
                dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * Passes this fragment so the listener can read its activity and call extractMacAddress and
     * updatePrinterNames.
     */
    View.OnClickListener escpPrinterClickListener = new BluetoothClickListener(this);

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper ignores other request codes; it starts the scan if the grants pass
        // PermissionUtils.verifyPermissions and otherwise shows the permission toast.
        ReceiptPrinterPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onDestroyView() {
        // The scan is stopped before the scheduler shuts down, and the scheduler is nulled so
        // startPrinterSearch does nothing from here on.
        stopPrinterSearch();
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a scan again, or asks for permissions first when they are missing.
        ReceiptPrinterPermissions.checkPermissionsAndScan(this);
    }
}
