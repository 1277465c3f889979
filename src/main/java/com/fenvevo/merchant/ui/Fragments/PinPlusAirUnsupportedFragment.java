package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: this phone has no Bluetooth Smart, which the PIN+ Air needs.
 */
public class PinPlusAirUnsupportedFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_air_unsupported);
    }

    @Override
    protected int getActionText() {
        return R.string.pp_setup_close;
    }

    @Override
    protected void onAction(PinPlusSetupActivity setup) {
        setup.onBackPressed();
    }}
