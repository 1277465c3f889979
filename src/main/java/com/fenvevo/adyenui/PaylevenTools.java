package com.fenvevo.adyenui;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvevo.merchant.ui.Views.IndeterminateCircularProgress;

/**
 * Fills the terminal payment's progress area: a spinner while the terminal is prepared, and the
 * current payment step with a spinner while the payment runs.
 */
public final class PaylevenTools {

    private PaylevenTools() {
    }

    public static void showDevicePreparation(Activity activity, ViewGroup container) {
        if (activity == null || container == null) {
            return;
        }
        container.removeAllViews();
        container.addView(new IndeterminateCircularProgress(activity));
    }

    public static void showPaymentProgressAnimation(Activity activity, ViewGroup container, String paymentProgressState) {
        if (activity == null || container == null) {
            return;
        }
        container.removeAllViews();
        container.addView(new IndeterminateCircularProgress(activity));
        TextView step = new TextView(activity);
        step.setGravity(Gravity.CENTER);
        step.setText(paymentProgressState.replace('_', ' '));
        container.addView(step);
    }
}
