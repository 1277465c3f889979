/*
 * Login helpers that read the stored credentials from the user preferences held by CoreState, plus
 * the dialog shown when a login fails.
 */
package com.fenvevo.merchant.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.managers.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public final class LoginUtils {

    private LoginUtils() {
    }

    public static boolean isEmailAddressStored() {
        String email = CoreState.Instance().getUserPreferences().getEmailAddress();
        return email != null && !email.isEmpty();
    }

    /** True when both an email and a password hash are stored. */
    public static boolean canLogInImmediately() {
        PreferencesManager pm = CoreState.Instance().getUserPreferences();
        // A null hash fails this check; an empty string still counts as stored.
        return isEmailAddressStored() && pm.getHashedPassword() != null;
    }

    /** Suggests the stored email address in the login field. */
    public static ArrayAdapter<String> getEmailAddressAdapter(Context context) {
        // Holds zero or one address, so the dropdown is empty when none is stored.
        List<String> emails = new ArrayList<>();
        if (isEmailAddressStored()) {
            emails.add(CoreState.Instance().getUserPreferences().getEmailAddress());
        }
        return new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, emails);
    }

    public static void showLoginFailedDialog(Activity activity, DialogInterface.OnClickListener onClickListener) {
        // A dialog on a finishing activity can fail to attach its window, so it is skipped.
        if (activity.isFinishing()) {
            return;
        }
        // Not cancelable, so only the OK button closes it, and that press reaches onClickListener.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.sumup_login_failed)
                .setPositiveButton(R.string.sumup_ok, onClickListener)
                .setCancelable(false)
                .show();
    }
}
