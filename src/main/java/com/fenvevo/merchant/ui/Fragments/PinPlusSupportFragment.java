/*
 * Step shown when connecting keeps failing. Try again calls handleConnectionRequest to start over,
 * and the second button closes the setup through onBackPressed, so the activity's back handling
 * ends it.
 */
package com.fenvevo.merchant.ui.Fragments;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * PIN+ setup step: still no reader: try once more, or leave and contact support.
 */
public class PinPlusSupportFragment extends PinPlusStepFragment {

    @Override
    protected CharSequence getMessage() {
        return getText(R.string.pp_setup_support);
    }

    @Override
    protected int getActionText() {
        return R.string.pp_setup_try_again;
    }

    @Override
    protected void onAction(PinPlusSetupActivity setup) {
        setup.handleConnectionRequest();
    }
    @Override
    protected int getSecondActionText() {
        return R.string.pp_setup_close;
    }

    @Override
    protected void onSecondAction(PinPlusSetupActivity setup) {
        // The same close path that the unsupported and firmware steps use.
        setup.onBackPressed();
    }}
