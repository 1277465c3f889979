package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: connecting to the reader on the audio cable.
 */
public class PinPlusConnectCableFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_connect_cable);
    }

    @Override
    protected boolean isRunning() {
        return true;
    }
}
