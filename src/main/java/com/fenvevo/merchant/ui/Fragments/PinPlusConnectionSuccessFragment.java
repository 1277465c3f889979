package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: the reader is connected; shows its firmware version (argument
 * "firmware_version"); done ends the setup.
 */
public class PinPlusConnectionSuccessFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getString(R.string.pp_setup_success, getArguments() == null ? null : getArguments().getString("firmware_version"));
    }

    @Override
    protected int getActionText() {
        return R.string.pp_setup_done;
    }

    @Override
    protected void onAction(PinPlusSetupActivity setup) {
        setup.onSetupSuccessful();
    }
}
