/*
 * Manages the Google account used for sending email and the three cc-myself options, each of which
 * writes straight to AppPreferences. Sign-in first clears any stored token and then hands off to
 * AccountsPermission, with permission results routed back through onRequestPermissionsResult.
 * chooseAccount launches the system account chooser (request 1601). Its result stores the account
 * name and calls requestAuthToken, which asks AccountManager for a gmail.send OAuth token.
 * TokenCallback either launches an intent the user must complete (request 1993, whose OK result
 * retries the request) or stores the token. AppPreferences keeps the account name (Ga2) and the
 * token, and accountField mirrors the name.
 */
package au.com.alrirex.activity.admin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import app.support.DebugLog;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.StringUtil;

import net.tapnail.R;

public class MailSettingActivity extends BaseActivity {
    private AccountManager accountManager;
    EditText accountField;

    @Override
    protected void applyTitle() {
        super.applyTitle();
    }

    @Override
    protected void setupContent() {
        setTitle(R.string.email);
        setContentView(R.layout.mail_setting);
        // account
        accountField = (EditText) findViewById(R.id.account);
        // Removing the key listener makes the field read-only for the keyboard, so only code sets
        // the account name shown.
        accountField.setKeyListener(null);
        if (!StringUtil.isEmpty(AppPreferences.getGa2()))
            accountField.setText(AppPreferences.getGa2());

        // requestAuthToken uses this field, so it must be set before any activity result can
        // arrive.
        accountManager = AccountManager.get(this);

        // option
        CheckBox checkBox = (CheckBox) findViewById(R.id.reminder_cc_myself);
        checkBox.setChecked(AppPreferences.isReminderCcMyself());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean flag) {
                AppPreferences.setReminderCcMyself(flag);
            }
        });
        checkBox = (CheckBox) findViewById(R.id.receipt_cc_myself);
        checkBox.setChecked(AppPreferences.isReceiptCcMyself());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean flag) {
                AppPreferences.setReceiptCcMyself(flag);
            }
        });
        checkBox = (CheckBox) findViewById(R.id.confirmation_cc_myself);
        checkBox.setChecked(AppPreferences.isConfirmationCcMyself());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean flag) {
                AppPreferences.setConfirmationCcMyself(flag);
            }
        });

        // button
        View button = findViewById(R.id.sign_in_with_google);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The old token is invalidated before a new sign-in starts, so a stale token is
                // not kept alongside a newly chosen account.
                clearAccount();
                AccountsPermission.requestPermission(MailSettingActivity.this);
            }
        });
        View clearOauthBtn = findViewById(R.id.clear_account);
        clearOauthBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAccount();
            }
        });
    }

    // clear
    private void clearAccount() {
        // Only acts when a token is stored. Invalidating it in AccountManager's cache makes the
        // next getAuthToken fetch a fresh token instead of returning the old one. When no token is
        // stored, the field and the account name are left as they are.
        if (AppPreferences.getGmailOauthToken() != null) {
            AccountManager accountManager = AccountManager.get(this);
            accountManager.invalidateAuthToken("com.google", AppPreferences.getGmailOauthToken());
            DebugLog.logDebug("ranjapp", "invalidating token............");
            accountField.setText(null);
            AppPreferences.setGmailOauthToken(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.logDebugFormatted("MailSettingActivity", "onActivityResult : %d %d", requestCode, resultCode);

        if (resultCode == RESULT_OK) {
            // 1993 is the request code TokenCallback uses when AccountManager hands back an
            // intent. Once the user completes it, the token request is simply retried.
            if (requestCode == 1993) {    // res from getAuthToken
                requestAuthToken();
            } else if (requestCode == 1601) { // res from chooseAccount
                // return from account chooser
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                AppPreferences.setGa2(accountName);
                DebugLog.logDebugFormatted("MailSettingActivity", "Will request token for %s", accountName);
                accountField.setText(accountName);
                showProgress();
                // Any earlier token is invalidated first, which also blanks the field when a token
                // existed. On success, TokenCallback writes the account name back into the field.
                clearAccount();
                requestAuthToken();
            }
        } else {    // cancellation
            // Any non-OK result for either request code drops the token, the shown name and the
            // stored account name, and ends the progress display.
            clearAccount();
            if (accountField != null) {
                accountField.setText(null);
            }

            hideProgress();
            AppPreferences.setGa2(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String [] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AccountsPermission.onPermissionResult(this, requestCode, grantResults);
    }

    /*
	 * actions
	 */
    void chooseAccount() {
        String[] accountTypes = {"com.google"};
        // The chooser is limited to Google accounts. alwaysPromptForAccount is false, so the
        // chooser may skip its prompt when it can pick an account by itself.
        Intent intent = AccountManager.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        startActivityForResult(intent, 1601);
    }

    // after choose account or if account id exists, start request
    private void requestAuthToken() {
        String accountName = AppPreferences.getGa2();

        Account[] accounts = accountManager.getAccountsByType("com.google");
        Account account = null;
        // The stored name is matched against the Google accounts currently on the device. If none
        // matches, account stays null.
        for (Account acct : accounts) {
            if (acct.name.equals(accountName)) {
                account = acct;
                break;
            }
        }
        // When the account is no longer on the device, the user is sent to the sync settings and
        // the stored name is cleared, so the next attempt starts from account selection.
        if (null == account) {
            Toast.makeText(MailSettingActivity.this, getString(R.string.msg_mandate_register_common, getString(R.string.account)),
                    Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
            startActivity(intent);

            AppPreferences.setGa2(null);
            return;
        }

        DebugLog.logDebugFormatted("MailSettingActivity", "getAuthToken for %s", account.name);
        // The Handler is created on the thread that calls this method, which is the main thread
        // when the call comes from onActivityResult. The callback is delivered through that
        // Handler, so the UI calls in TokenCallback run on that thread.
        accountManager.getAuthToken(account,
                "oauth2:https://www.googleapis.com/auth/gmail.send",
                null, this, new TokenCallback(), new Handler(new TokenErrorCallback())
        );
    }

    private class TokenCallback implements AccountManagerCallback<Bundle> {

        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            Bundle bundle;
            try {
                DebugLog.logDebug("MailSettingActivity", "OnTokenAcquired : run");
                // getResult throws if the request was cancelled or failed. The catch below turns
                // that into an error message and clears the account.
                bundle = future.getResult();

                Intent launch = (Intent) bundle.get(AccountManager.KEY_INTENT);
                DebugLog.logDebugFormatted("MailSettingActivity", "launch null ? %b", launch == null);
                // A returned intent means the user still has to act before a token exists. Its
                // result comes back to onActivityResult as request 1993.
                if (launch != null) {
                    startActivityForResult(launch, 1993);
                } else {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    DebugLog.logDebug("MailSettingActivity", "Getting new token");
                    AppPreferences.setGmailOauthToken(token);
                    accountField.setText(AppPreferences.getGa2());
                    hideProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, the error toast, clearAccount and the blanked field return the
                // screen to a signed-out state and end the progress display.
                Toast.makeText(MailSettingActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                clearAccount();
                accountField.setText(null);
                hideProgress();
            }
        }
    }

    // Accounts manager callback
    public class TokenErrorCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            DebugLog.logDebug("MailSettingActivity", "OnTokenRequestError");
            Toast.makeText(MailSettingActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            clearAccount();
            accountField.setText(null);
            hideProgress();
            // Returning false lets the Handler continue with its own handleMessage after this
            // error handling.
            return false;
        }
    }

    void reset() {
    }
}
