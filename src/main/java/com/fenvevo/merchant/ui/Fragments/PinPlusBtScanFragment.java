/*
 * Scanning step with the progress indicator on and no buttons, so the user can only wait until the
 * setup activity shows the next step.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: looking for readers over Bluetooth.
 */
public class PinPlusBtScanFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_scanning);
    }

    @Override
    protected boolean isRunning() {
        return true;
    }
}
