package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: the firmware is being loaded onto the reader.
 */
public class PinPlusFirmwareUploadOngoingFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_firmware_ongoing);
    }

    @Override
    protected boolean isRunning() {
        return true;
    }
}
