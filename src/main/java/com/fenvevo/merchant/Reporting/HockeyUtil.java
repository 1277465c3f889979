package com.fenvevo.merchant.Reporting;

import android.app.Activity;

import com.fenvevo.merchant.CoreState;

/**
 * In-app update notices. They are shown only when CoreState has update checks on, which it never
 * has in this build.
 */
public final class HockeyUtil {

    private HockeyUtil() {
    }

    public static void showHockeyAppUpdateNofiticationIfApplicable(Activity activity) {
        if (!CoreState.isHockeyUpdates()) {
            return;
        }
    }
}
