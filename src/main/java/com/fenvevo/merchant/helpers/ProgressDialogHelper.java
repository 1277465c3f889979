/*
 * Static factory for the blocking progress dialog shown while an rpc call runs; the class holds no
 * state.
 */
package com.fenvevo.merchant.helpers;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.R;

public final class ProgressDialogHelper {

    /**
     * Private so the class cannot be instantiated; it only offers static methods.
     */
    private ProgressDialogHelper() {
    }

    /** A non-cancelable "Processing…" dialog with a spinner; not yet shown. */
    public static Dialog getProcessingDialog(Context context) {
        // setCancelable(false) stops back presses and outside taps from closing it, so only code
        // can dismiss it, as ResponseProgressHandler does when the answer arrives.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.sumup_processing)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();
    }
}
