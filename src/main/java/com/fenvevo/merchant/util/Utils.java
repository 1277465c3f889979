/*
 * Assorted app helpers: email check, masking of long numbers, session teardown and alert dialogs.
 * clearState and logout reach shared state held elsewhere: the OrderModel singleton, the UserModel
 * kept by CoreState and the user preferences. logout runs the same teardown as clearState and then
 * also drops the stored password. The dialog helpers build their dialog and show it immediately.
 */
package com.fenvevo.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;

public final class Utils {

    private Utils() {
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Replaces every character but the last visibleDigits with '*'. For example
     * ("4111111111111111", 4) gives "************1111".
     */
    public static String maskNumber(String number, int visibleDigits) {
        if (number == null) {
            return null;
        }
        // Math.max keeps the mask count at zero when visibleDigits is at least the length, so
        // ("123", 4) returns "123" unchanged.
        int masked = Math.max(0, number.length() - visibleDigits);
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < masked; i++) {
            sb.append('*');
        }
        sb.append(number.substring(masked));
        return sb.toString();
    }

    /** Drops the order and the session state, as before a new login. */
    public static void clearState() {
        OrderModel.Instance().resetTransactionDetails();
        // The result is dereferenced without a null check, so CoreState must already hold a
        // UserModel when this runs.
        UserModel userModel = CoreState.Instance().get(UserModel.class);
        userModel.reset();
        userModel.clearAccessToken();
    }

    public static void logout() {
        clearState();
        // Beyond clearState, logout also sets the stored password in the user preferences to null.
        CoreState.Instance().getUserPreferences().setPassword(null);
    }

    public static void showMessage(Context context, String message) {
        showMessage(context, message, null, null);
    }

    /**
     * A dialog with the message and an OK button; onDismiss, when given, runs once it closes.
     */
    public static void showMessage(Context context, String message, String title, final Runnable onDismiss) {
        // A finishing activity cannot host a new dialog, so the message is dropped; in that case
        // onDismiss never runs.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.sumup_ok, null);
        if (title != null) {
            builder.setTitle(title);
        }
        AlertDialog dialog = builder.create();
        // A dismiss listener covers every way the dialog closes (OK, back or a touch outside), not
        // only the button.
        if (onDismiss != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    onDismiss.run();
                }
            });
        }
        dialog.show();
    }

    public static void showServerMaintenanceDialog(Context context) {
        // The four-argument form is used so that the maintenance title is shown; nothing runs when
        // the dialog closes.
        showMessage(context, context.getString(R.string.sumup_server_maintenance_message),
                context.getString(R.string.sumup_server_maintenance_title), null);
    }

    /**
     * Asks whether a phone number that did not validate for the country should be used anyway;
     * the positive button runs onConfirm.
     */
    public static void showPhoneNumberConfimationDialog(Context context, String phoneNumber, String countryCode,
                                                        String countryName, DialogInterface.OnClickListener onConfirm) {
        // phoneNumber and countryName fill the two format arguments of the confirm message in that
        // order. Cancel only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.sumup_receipt_phone_confirm_title)
                .setMessage(context.getString(R.string.sumup_receipt_phone_confirm_message, phoneNumber, countryName))
                .setPositiveButton(R.string.sumup_ok, onConfirm)
                .setNegativeButton(R.string.L10N_Cancel, null)
                .show();
    }

    /** A TextWatcher that only needs afterTextChanged. */
    public abstract static class AfterTextChangedOnlyTextWatcher implements TextWatcher {
        /**
         * Both callbacks are empty, so a subclass implements only afterTextChanged, which stays
         * abstract.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
