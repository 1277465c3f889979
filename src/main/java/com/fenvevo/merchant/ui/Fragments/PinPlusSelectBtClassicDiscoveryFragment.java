package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.helpers.ScannedPinPlusBluetoothDevice;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

import java.util.ArrayList;

/**
 * PIN+ setup step: the PIN+ Air readers Bluetooth classic discovery found so far (the list grows
 * while discovery runs); choosing one pairs with it.
 */
public class PinPlusSelectBtClassicDiscoveryFragment extends PinPlusSelectBtSmartDiscoveryFragment {

    public static PinPlusSelectBtClassicDiscoveryFragment newInstance(ArrayList<ScannedPinPlusBluetoothDevice> devices) {
        return withDevices(new PinPlusSelectBtClassicDiscoveryFragment(), devices);
    }

    public void onDeviceListUpdated(ArrayList<ScannedPinPlusBluetoothDevice> devices) {
        mDevices = devices;
        getArguments().putSerializable(ARG_DEVICES, devices);
        if (getView() != null) {
            showDevices();
        }
    }

    @Override
    protected void onDeviceSelected(PinPlusSetupActivity setup, ScannedPinPlusBluetoothDevice device) {
        setup.onBtClassicAirSelected(device);
    }
}
