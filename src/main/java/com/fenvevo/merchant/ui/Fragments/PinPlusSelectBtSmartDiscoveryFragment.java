/*
 * Lists the names of readers found by a Bluetooth Smart scan in the shared step layout and hands
 * the tapped reader to the setup activity. The device list travels in the arguments under
 * ARG_DEVICES, which withDevices sets both for this class and for the classic-discovery subclass.
 * onCreateView reads the list into mDevices and showDevices copies the names into the adapter.
 * Subclasses refresh the list through mDevices and showDevices, and override onDeviceSelected to
 * send the choice elsewhere.
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

import java.util.ArrayList;

/**
 * PIN+ setup step: the readers a Bluetooth Smart scan found; choosing one connects to it.
 */
public class PinPlusSelectBtSmartDiscoveryFragment extends PinPlusStepFragment {

    /**
     * Package-visible so the classic-discovery subclass can overwrite the same argument when its
     * list grows.
     */
    static final String ARG_DEVICES = "devices";

    protected ArrayList<ScannedPinPlusBluetoothDevice> mDevices;
    private ArrayAdapter<String> mAdapter;

    public static PinPlusSelectBtSmartDiscoveryFragment newInstance(ArrayList<ScannedPinPlusBluetoothDevice> devices) {
        return withDevices(new PinPlusSelectBtSmartDiscoveryFragment(), devices);
    }

    /**
     * Generic, so each subclass's newInstance gets its own type back without a cast.
     */
    static <T extends PinPlusSelectBtSmartDiscoveryFragment> T withDevices(T fragment, ArrayList<ScannedPinPlusBluetoothDevice> devices) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEVICES, devices);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_choose_reader);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Read on each view creation rather than in onCreate, so a rebuilt view shows whatever
        // list the arguments hold now, including one a subclass stored after an update.
        mDevices = (ArrayList<ScannedPinPlusBluetoothDevice>) getArguments().getSerializable(ARG_DEVICES);
        ListView list = view.findViewById(R.id.pp_step_list);
        list.setVisibility(View.VISIBLE);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        showDevices();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes mDevices directly; this works because showDevices adds
                // exactly one name per device, in list order.
                onDeviceSelected((PinPlusSetupActivity) requireActivity(), mDevices.get(position));
            }
        });
        return view;
    }

    protected void onDeviceSelected(PinPlusSetupActivity setup, ScannedPinPlusBluetoothDevice device) {
        setup.onBtSmartDeviceSelected(device);
    }

    /**
     * Rebuilds the names from scratch each time. It needs mAdapter, so it may run only after
     * onCreateView has created it.
     */
    protected void showDevices() {
        mAdapter.clear();
        for (ScannedPinPlusBluetoothDevice device : mDevices) {
            mAdapter.add(device.getName());
        }
    }
}
