/*
 * Step shown after a failed firmware update. Its first button calls the setup activity's
 * retryUpdate to start the update again, and its second button closes the setup the way a back
 * press would.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: the firmware update failed; it can be tried again.
 */
public class PinPlusFirmwareUploadFailedFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_firmware_failed);
    }

    @Override
    protected int getActionText() {
        return R.string.pp_setup_try_again;
    }

    @Override
    protected void onAction(PinPlusSetupActivity setup) {
        setup.retryUpdate();
    }
    @Override
    protected int getSecondActionText() {
        return R.string.pp_setup_close;
    }

    /**
     * Goes through onBackPressed, so the activity's own back handling decides how the setup ends.
     */
    @Override
    protected void onSecondAction(PinPlusSetupActivity setup) {
        setup.onBackPressed();
    }}
