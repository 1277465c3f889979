package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: the reader did not answer on the cable: turn the volume up and try again.
 */
public class PinPlusVolumeFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_volume);
    }

    @Override
    protected int getActionText() {
        return R.string.pp_setup_try_again;
    }

    @Override
    protected void onAction(PinPlusSetupActivity setup) {
        setup.handleConnectionRequest();
    }}
