package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: pairing with the reader is going on.
 */
public class PinPlusBtPairingFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_pairing);
    }

    @Override
    protected boolean isRunning() {
        return true;
    }
}
