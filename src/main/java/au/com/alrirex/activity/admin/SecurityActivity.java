/*
 * Builds the security settings screen. It covers changing the four-character admin password,
 * emailing the current password on request, choosing the auth method, and choosing which areas
 * need the password. The stored auth method is a child position in the toggle group.
 * ToggleGroupListener and AuthMethodCallback confirm or revert a new choice and coordinate through
 * skipAuthPrompt. Protection checkboxes apply at once when checked and ask for confirmation before
 * being cleared.
 */
package au.com.alrirex.activity.admin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.SmsApiUtil;

import app.support.AppConstants;
import app.support.DebugLog;

import com.google.android.material.button.MaterialButtonToggleGroup;

import ui.ConfirmCallback;
import ui.ConfirmHelper;

import net.tapnail.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecurityActivity extends BaseActivity {

    /**
     * Accepted in place of the stored password by the current-password check in the save handler.
     */
    private static String masterPassword = "YOUR_MASTER_PASSWORD";
    CheckBox accountingCheckBox;
    CheckBox marketingCheckBox;
    CheckBox statsCheckBox;
    CheckBox reportCheckBox;
    CheckBox goodsCheckBox;

    /**
     * Raised before the send thread starts and lowered again if sending fails.
     */
    int resetRequestCount = 0;  // number of password reminders sent; further requests are locked out

    /**
     * Set by AuthMethodCallback before it re-checks the stored button, and cleared by
     * ToggleGroupListener on the next checked event.
     */
    boolean skipAuthPrompt; // set when the auth method selection is restored after a cancelled confirmation

    /**
     * Shared by all five protection checkboxes. Checking applies at once, while unchecking applies
     * only after ConfirmHelper's dialog is confirmed.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checked) {
                applySecurityOption(true, button.getId());
                // show save message
                Toast.makeText(SecurityActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
            } else {
                // confirm
                ConfirmHelper.confirm(new ConfirmCallback() {
                    @Override
                    public void onConfirmed() {
                        applySecurityOption(false, button.getId());
                        Toast.makeText(SecurityActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onCancelled() {
                        // Detaches the listener while re-checking. Otherwise setChecked(true)
                        // would run this listener again, reapplying protection and showing the
                        // saved toast.
                        button.setOnCheckedChangeListener(null);
                        button.setChecked(true);
                        button.setOnCheckedChangeListener(checkChangeListener);
                    }
                }, SecurityActivity.this);
            }
        }
    };

    private void applySecurityOption(boolean set, int buttonId) {
        // Maps a checkbox id to its protection preference, and any other id changes nothing.
        if (buttonId == R.id.cb_accounting) {
            AppPreferences.setPasswordProtectAccounting(set);
        } else if (buttonId == R.id.cb_marketing) {
            AppPreferences.setPasswordProtectMarketing(set);
        } else if (buttonId == R.id.cb_stats) {
            AppPreferences.setPasswordProtectStatistics(set);
        } else if (buttonId == R.id.cb_report) {
            AppPreferences.setPasswordProtectReport(set);
        } else if (buttonId == R.id.cb_goods) {
            AppPreferences.setPasswordProtectGoods(set);
        }
    }

    @Override
    protected void setupContent() {
        setTitle(R.string.security);
        setContentView(R.layout.security);
        // edit text
        final EditText currentPasswordField = (EditText) findViewById(R.id.current_password);
        // The hint presents 0000 as the default password.
        currentPasswordField.setHint(String.format("%s %s", getString(R.string.str_default), "0000"));
        final EditText newPasswordField = (EditText) findViewById(R.id.new_password);
        final EditText newPasswordConfirmField = (EditText) findViewById(R.id.new_password_confirm);
        // save
        findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentPassword = AppPreferences.getAdminPassword();
                String inputCurrentPassword = currentPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = newPasswordConfirmField.getText().toString();

                // The checks run in order. The current entry must match the stored password or
                // masterPassword, then the new entry and its confirmation must be equal, then the
                // new one must be exactly 4 characters. For example, "123" typed twice fails only
                // the length check, while "1234" twice is saved.
                if (!currentPassword.equals(inputCurrentPassword) && !masterPassword.equals(inputCurrentPassword)) {
                    showErrorMessage(R.string.msg_password_wrong);
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    showErrorMessage(R.string.msg_different_confirmation_password);
                } else if (newPassword.length() != 4) {
                    showErrorMessage(R.string.msg_password_validation);
                } else {
                    // password accepted
                    AppPreferences.setAdminPassword(newPassword);
                    Toast.makeText(SecurityActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // forgot password: send the current password to the registered email address
        findViewById(R.id.button_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // if number of attempt is too many, show message
                if (resetRequestCount > 0) {
                    // The counter starts at 0, so this shows once a send is running or has
                    // succeeded. That allows one reminder per activity instance.
                    showErrorMessage(R.string.msg_lock_out);
                } else if (AppPreferences.getGa2() == null) {
                    // if email address is not set, set email address
                    showMessageWithAction(String.format(getString(R.string.msg_request_setup), getString(R.string.email)), new DialogInterface.OnClickListener() {
                        // Opens mail settings so the getGa2 address can be set before another try.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SecurityActivity.this, MailSettingActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Holds one entry whose recipient is the getGa2 address and whose text is the
                    // current admin password. If a JSONException occurs, the array stays empty and
                    // the send still runs.
                    final JSONArray buffer = new JSONArray();
                    try {
                        JSONObject json = new JSONObject();
                        json.put("to", AppPreferences.getGa2());
                        json.put("message", AppPreferences.getAdminPassword());
                        buffer.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // send password to email 2
                    resetRequestCount++;
                    // The counter goes up before the thread starts, so taps during the send are
                    // locked out. The Handler is created on the UI thread, so the result is posted
                    // back there to show dialogs.
                    final Handler handler = new Handler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The blocking send runs on the new thread.
                            final boolean sent = SmsApiUtil.sendMessagesByEmail(buffer, String.format("%s : %s", getString(R.string.password), getString(R.string.app_name)));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sent) {
                                        showAlert(String.format(getString(R.string.msg_sent_to), AppPreferences.getGa2()));
                                    } else {
                                        // A failed send lowers the counter so the user can try
                                        // again.
                                        resetRequestCount--;
                                        showErrorMessage(R.string.msg_network_error);
                                    }
                                }
                            });
                        }
                    }).start();
                }
            };
        });

        // auth method

        MaterialButtonToggleGroup buttonGroup = (MaterialButtonToggleGroup) findViewById(R.id.auth_method_type_segment);

        boolean hasFingerAuth = false;
        DebugLog.logDebugFormatted(tag, "SDKINT %d Finger  permission %d", Build.VERSION.SDK_INT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? checkSelfPermission(Manifest.permission.USE_FINGERPRINT) : -10);
        // Fingerprint counts as available only on API 23 or later with USE_FINGERPRINT granted and
        // hardware detected. Otherwise its button is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
            FingerprintManager fingerPrintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerPrintManager != null) {
                DebugLog.logDebugFormatted(tag, "hardware %b", fingerPrintManager.isHardwareDetected());
                if (fingerPrintManager.isHardwareDetected()) {
                    hasFingerAuth = true;
                }
            } else {
                DebugLog.logDebug(tag, "FingerprintManager : null");
            }
        }

        buttonGroup.findViewById(R.id.auth_type_finger_print).setVisibility(hasFingerAuth ? View.VISIBLE : View.GONE);

        // A stored fingerprint choice falls back to password when fingerprint is unavailable, so
        // the hidden button is not left checked.
        if (AppPreferences.getSecurityAuthMethod() == AppConstants.SECURITY_METHOD_FINGERPRINT && !hasFingerAuth) {
            AppPreferences.setSecurityAuthMethod(AppConstants.SECURITY_METHOD_PASSWORD);
        }

        // The stored method is used as a child index, so the SECURITY_METHOD constants have to
        // follow the button order in the layout.
        int index = buttonGroup.getChildAt(AppPreferences.getSecurityAuthMethod()).getId();
        buttonGroup.check(index);
        // Added after the initial check, so showing the stored method opens no confirmation.
        buttonGroup.addOnButtonCheckedListener(new ToggleGroupListener(this, buttonGroup));

        // protection
        accountingCheckBox = (CheckBox) findViewById(R.id.cb_accounting);
        marketingCheckBox = (CheckBox) findViewById(R.id.cb_marketing);
        statsCheckBox = (CheckBox) findViewById(R.id.cb_stats);
        reportCheckBox = (CheckBox) findViewById(R.id.cb_report);
        goodsCheckBox = (CheckBox) findViewById(R.id.cb_goods);

        if (AppFlavor.isTapPosAny()) {
            // Only the marketing box is hidden. Its stored state is still loaded and its listener
            // still attached.
            marketingCheckBox.setVisibility(View.GONE);
        }

        // set check to checkboxes
        accountingCheckBox.setChecked(AppPreferences.isPasswordProtectAccounting());
        // States are loaded before the listener is attached, so this neither saves anything nor
        // shows a toast.
        marketingCheckBox.setChecked(AppPreferences.isPasswordProtectMarketing());
        statsCheckBox.setChecked(AppPreferences.isPasswordProtectStatistics());
        reportCheckBox.setChecked(AppPreferences.isPasswordProtectReport());
        goodsCheckBox.setChecked(AppPreferences.isPasswordProtectGoods());

        // add change listener
        accountingCheckBox.setOnCheckedChangeListener(checkChangeListener);
        marketingCheckBox.setOnCheckedChangeListener(checkChangeListener);
        statsCheckBox.setOnCheckedChangeListener(checkChangeListener);
        reportCheckBox.setOnCheckedChangeListener(checkChangeListener);
        goodsCheckBox.setOnCheckedChangeListener(checkChangeListener);
    }

}
