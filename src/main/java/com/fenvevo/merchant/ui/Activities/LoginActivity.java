/*
 * Login screen that authenticates a merchant either with e-mail and password or, in SDK mode with
 * a stored access token, with that token, then opens the main screen or returns a result to its
 * caller. Each entry point sets mState and calls handleLogIn, which checks location permission,
 * validates input, stores credentials and picks LoginHandler or AffiliateLoginHandler for the
 * UserModel call. A normal success registers for the shelves-loaded event, and onEvent then runs
 * registerAdyenUser or finalizeLogin; an affiliate success skips the shelves step.
 * updateUiForCurrentState renders mState, and the static sInstance lets startForExpiredAccessToken
 * and finishStatic reach the live activity.
 */
package com.fenvevo.merchant.ui.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.StringRes;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvevo.merchant.AdyenLibManager;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.ProductShelvesModel;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventLogin;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.api.LoadSumUpPaymentsActivity;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.merchant.location.LocationManager;
import com.fenvevo.merchant.managers.PreferencesManager;
import com.fenvevo.merchant.tracking.EventTracker;
import com.fenvevo.merchant.util.EnvironmentUtil;
import com.fenvevo.merchant.util.LoginUtils;
import com.fenvevo.merchant.util.PermissionUtils;
import com.fenvevo.merchant.util.Utils;

import java.util.UUID;

import javax.inject.Inject;

/**
 * Implements the legacy listener so the shelves model can deliver kcEventShelvesLoaded to onEvent
 * once registerListeners has run.
 */
public class LoginActivity extends AppCompatActivity implements EventDispatcher.kcEventListener {

    /**
     * Put on the MainActivity intent by finalizeLogin when signup is enforced and a dashboard
     * signup URL exists.
     */
    public static final String EXTRA_FORCE_OPEN_DASHBOARD = "force_open_dashboard";

    /**
     * Boolean extra read in onNewIntent; true starts the session-expired handling.
     */
    private static final String EXTRA_NOTIFY_ACCESS_TOKEN_EXPIRED = "access_token_expired";

    /**
     * Matched in onRequestPermissionsResult and passed again when the explanation dialog
     * re-requests permission.
     */
    private static final int REQUEST_LOCATION_PERMISSIONS_LOGIN = 0;

    /**
     * IDLE leaves the form enabled, the two in-progress states disable it (see isLoginInProgress),
     * and LOGIN_COMPLETE freezes the UI until onResume sets IDLE again.
     */
    private enum State {IDLE, LOGIN_IN_PROGRESS, AUTO_LOGIN_IN_PROGRESS, LOGIN_COMPLETE}

    /**
     * Most recently created instance; onDestroy clears it only if it still points at that
     * instance, so an older instance's teardown cannot null out a newer one.
     */
    private static LoginActivity sInstance;

    @Inject
    EventTracker mTracker;
    @Inject
    LocationManager mLocationManager;
    @Inject
    AdyenLibManager mAdyenLibManager;
    @Inject
    UserModel mUserModel;

    private MenuItem mEnvironmentMenuItem;
    private MenuItem mEnvironmentMenuItemAdyen;
    private View mAutoLogInContainer;
    private View mLoginContainer;
    private TextView mAutoEmailView;
    private AutoCompleteTextView mEmailField;
    private EditText mPasswordField;
    private TextInputLayout mPasswordWrapper;
    private TextInputLayout mEmailWrapper;
    private Button mLogInButton;
    private View mLogInSpinnerContainer;
    private TextView mForgotPasswordView;
    /**
     * Random per-instance key, so adding and removing on the shelves model affects only this
     * activity's listener.
     */
    private final String mEventListenerKey = UUID.randomUUID().toString();
    private State mState;
    /**
     * Becomes true the first time the window gains focus, so setUpInitialViewState runs once per
     * instance.
     */
    private boolean mViewsAreVisible;

    /**
     * A live instance serves as the context, and CLEAR_TOP removes activities above it in its
     * task. Without an instance, the application context needs NEW_TASK, and CLEAR_TASK empties
     * that task. In SDK mode with populated API information, the isAffiliate extra makes
     * handleLogIn pick AffiliateLoginHandler, and NO_HISTORY keeps this screen off the back stack.
     */
    public static void startForExpiredAccessToken(boolean notifyUser) {
        boolean isActivityAlive = sInstance != null;
        Context sourceContext = isActivityAlive ? sInstance : CoreState.Instance().getContext();
        Intent i = new Intent(sourceContext, LoginActivity.class);
        i.setFlags(isActivityAlive ? Intent.FLAG_ACTIVITY_CLEAR_TOP :
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra(EXTRA_NOTIFY_ACCESS_TOKEN_EXPIRED, notifyUser);
        if (CoreState.isSDK() && CoreState.Instance().get(UserModel.class).APIInformation().isApiInformationPopulated()) {
            i.putExtra("isAffiliate", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        sourceContext.startActivity(i);
    }

    /**
     * Does nothing when no instance exists or it is already finishing.
     */
    public static void finishStatic() {
        if (sInstance != null && !sInstance.isFinishing()) {
            sInstance.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tablets follow the user's rotation preference; other devices keep the orientation from
        // the manifest.
        if (getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        }
        // Injection must come before any use of mUserModel, including the affiliate-key read
        // below.
        CoreState.Instance().inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        setContentView(R.layout.sumup_activity_login);

        // The affiliate key is copied into the API information before any login path reads it.
        if (getIntent().getStringExtra("affiliate-key") != null) {
            mUserModel.APIInformation().setAffiliateKey(getIntent().getStringExtra("affiliate-key"));
        }

        mState = State.IDLE;
        // setUpViews needs the layout set above, and populateFields needs the views that
        // setUpViews looks up.
        setUpViews();

        sInstance = this;

        populateFields();

        // An auto login started here sets AUTO_LOGIN_IN_PROGRESS before onResume, so onResume does
        // not repopulate or focus the fields.
        if (LoginUtils.canLogInImmediately()) {
            doAutoLogin();
        }
    }

    /**
     * Focuses the first empty-looking field: e-mail if it is blank, otherwise password, and opens
     * the soft keyboard for it.
     */
    private void focusEditTextFields() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mEmailField.getText().toString().isEmpty()) {
            mEmailField.requestFocus();
            imm.showSoftInput(mEmailField, 0);
        } else {
            mPasswordField.requestFocus();
            imm.showSoftInput(mPasswordField, 0);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSIONS_LOGIN) {
            // An empty result array, as for an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleLogIn();
            } else {
                showLocationPermissionExplanation(requestCode);
            }
        }
    }

    private void showLocationPermissionExplanation(final int requestCode) {
        // When no rationale should be shown after a denial, a new request would not prompt the
        // user, so the positive button opens the app settings instead of asking again.
        final boolean showRationaleDialog = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // Leaves the in-progress state set by the login attempt, so the form is enabled again
        // behind the dialog.
        updateUiForState(State.IDLE);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.sumup_location_permission_request_text)
                .setPositiveButton(showRationaleDialog ? R.string.sumup_ok : R.string.sumup_app_permission_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (showRationaleDialog) {
                                    PermissionUtils.requestLocationPermissions(LoginActivity.this,
                                            requestCode);
                                } else {
                                    PermissionUtils.startSettingsActivity(LoginActivity.this);
                                }
                            }
                        })
                .setNeutralButton(R.string.L10N_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A background SDK login with a token reports the denial to the caller;
                        // otherwise the dialog just closes and the user stays on the form.
                        if (CoreState.isSDK() && mUserModel.APIInformation().getAccessToken() != null) {
                            LoadSumUpPaymentsActivity.sendAffiliateResponse(sInstance,
                                    7,
                                    "Location permission denied",
                                    false);
                        } else {
                            dialog.dismiss();
                        }
                    }
                })
                .setCancelable(false)
                .create();

        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a screen view each time the screen comes to the front.
        mTracker.screen("/login");

        // Scanning is started here and stopped in onPause, so it runs only while the screen is
        // visible.
        mLocationManager.startLocationScanning();

        // Skipped during a login so stored values do not overwrite the fields that handleLogIn has
        // read.
        if (!isLoginInProgress()) {
            populateFields();
            focusEditTextFields();
        }

        // Returning to the screen after a completed login
        if (mState == State.LOGIN_COMPLETE) {
            mState = State.IDLE;
        }

        // Re-renders the state after a possible reset, also restoring the form after returning
        // from a finished login.
        updateUiForCurrentState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent() still returns the original intent after this; only the "isAffiliate" flag
        // is copied onto it. Later reads of "affiliate-key" are not affected by the new one.
        if (intent.getBooleanExtra("isAffiliate", false)) {
            getIntent().putExtra("isAffiliate", true);
        }
        if (intent.getBooleanExtra(EXTRA_NOTIFY_ACCESS_TOKEN_EXPIRED, false)) {
            if (CoreState.isSDK()) {
                // In SDK mode with a token, the caller gets the expiry response and no message is
                // shown.
                if (CoreState.isSDK() && mUserModel.APIInformation().getAccessToken() != null) {
                    LoadSumUpPaymentsActivity.sendAffiliateResponse(this,
                            5,
                            "Invalid access token",
                            false);
                    return;
                }
                // Without a token, a stored login is retried automatically once the message is
                // dismissed.
                Utils.showMessage(this, getString(R.string.sumup_login_session_expired), null, new Runnable() {
                    @Override
                    public void run() {
                        if (LoginUtils.canLogInImmediately()) {
                            doAutoLogin();
                        }
                    }
                });
            } else {
                // Outside SDK mode, the message is only informative and the user logs in by hand.
                Utils.showMessage(this, getString(R.string.sumup_login_session_expired));
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only set up the initial view state once
        if (!hasFocus || mViewsAreVisible) {
            return;
        }

        setUpInitialViewState();
    }

    private void setUpInitialViewState() {
        mViewsAreVisible = true;

        // Uses the same layout that updateUiForCurrentState shows for auto login; INVISIBLE keeps
        // the form's space so the layout does not jump.
        if (LoginUtils.canLogInImmediately()) {
            mLoginContainer.setVisibility(View.INVISIBLE);
            mAutoLogInContainer.setVisibility(View.VISIBLE);

        } else {
            mLoginContainer.setVisibility(View.VISIBLE);
            mAutoLogInContainer.setVisibility(View.GONE);
        }
    }

    private void setUpViews() {
        mAutoLogInContainer = findViewById(R.id.container_auto_login);
        mLoginContainer = findViewById(R.id.container_login);

        mAutoEmailView = (TextView) findViewById(R.id.tv_auto_email);
        mEmailField = (AutoCompleteTextView) findViewById(R.id.email);
        // Suggests e-mail addresses from the adapter that LoginUtils supplies.
        mEmailField.setAdapter(LoginUtils.getEmailAddressAdapter(this));
        mEmailWrapper = (TextInputLayout) findViewById(R.id.wrapper_email);
        mPasswordField = (EditText) findViewById(R.id.password);
        mPasswordField.setImeActionLabel(getString(R.string.sumup_login_btn_log_in),
                EditorInfo.IME_ACTION_GO);
        mPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Fires on the GO action or when a hardware Enter key is released; returning false
                // lets default key handling continue.
                if (actionId == EditorInfo.IME_ACTION_GO || ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) && keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                    doManualLogIn();
                }
                return false;

            }
        });
        mPasswordWrapper = (TextInputLayout) findViewById(R.id.wrapper_password);

        // The light typeface is used while the field is empty; typing into an empty field switches
        // to monospace, and clearing it switches back.
        final Typeface passwordTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        mPasswordField.setTypeface(passwordTypeface);
        mPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // charSequence is the text before the change and i3 the number of characters being
                // added, so this detects the first input into an empty field.
                if (charSequence.length() == 0 && i3 > 0) {
                    mPasswordField.setTypeface(Typeface.MONOSPACE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    mPasswordField.setTypeface(passwordTypeface);
                    // Turns the visibility toggle back on, which populateFields turned off for a
                    // stored hash, once the field is cleared.
                    mPasswordWrapper.setPasswordVisibilityToggleEnabled(true);
                }
            }
        });

        mLogInButton = (Button) findViewById(R.id.btn_log_in);
        mLogInSpinnerContainer = findViewById(R.id.login_spinner);
        mForgotPasswordView = (TextView) findViewById(R.id.btn_forgot_password);
    }

    private void populateFields() {
        final PreferencesManager pm = CoreState.Instance().getUserPreferences();
        mEmailField.setText(pm.getEmailAddress());

        // The stored hash goes into the password field; handleLogIn later compares the field with
        // it to tell whether the user typed a new password.
        final String hashedPassword = pm.getHashedPassword();
        mPasswordField.setText(hashedPassword);
        if (hashedPassword != null) {
            // With a hash in the field the visibility toggle is off, so the hash cannot be shown
            // as plain text.
            mPasswordWrapper.setPasswordVisibilityToggleEnabled(false);
        }

        // Outside SDK mode, a username extra fills the e-mail field only when no e-mail address is
        // stored.
        if (!CoreState.isSDK() && !LoginUtils.isEmailAddressStored() && this.getIntent().getExtras() != null) {
            mEmailField.setText(getIntent().getStringExtra("username"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login, menu);

        mEnvironmentMenuItem = menu.findItem(R.id.menu_change_environment);
        mEnvironmentMenuItemAdyen = menu.findItem(R.id.menu_change_adyen_environment);
        // Environment switching is shown only when it is allowed and the build is the app or the
        // SDK app; the titles show the current selections.
        if (CoreState.areEnvironmentChangesAllowed()
                && (CoreState.isApp() || CoreState.isSdkApp())) {
            mEnvironmentMenuItem.setTitle(CoreState.getCurrentEnvironmentName());
            mEnvironmentMenuItemAdyen.setTitle(CoreState.Instance().getAdyenEnvironment());

        } else {
            mEnvironmentMenuItem.setVisible(false);
            mEnvironmentMenuItemAdyen.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // While a login runs, every menu action, including Up, is ignored and reported as
        // unhandled.
        if (isLoginInProgress()) {
            return false;
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.menu_change_environment) {
            showEnvironmentDialog();
        } else if (item.getItemId() == R.id.menu_change_adyen_environment) {
            showAdyenEnvironmentDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Clears the stored password when leaving by Back; Up also comes here through
        // onOptionsItemSelected.
        CoreState.Instance().getUserPreferences().setPassword(null);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Listeners stay registered during a login so the shelves-loaded event can still reach
        // onEvent; onDestroy removes them in every case.
        if (!isLoginInProgress()) {
            unRegisterListeners();
        }
        mLocationManager.endLocationScanning();
    }

    @Override
    protected void onDestroy() {
        unRegisterListeners();
        // Only clears the static reference if a newer instance has not replaced it.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }

    private void doAutoLogin() {
        mState = State.AUTO_LOGIN_IN_PROGRESS;
        handleLogIn();
    }

    /**
     * Takes a View argument so it can serve as a click handler, and always runs a manual login.
     */
    public void handleLogIn(View v) {
        doManualLogIn();
    }

    private void doManualLogIn() {
        mState = State.LOGIN_IN_PROGRESS;
        handleLogIn();
    }

    /**
     * Shared by both login paths and relies on mState set by the caller. With no location
     * permission it requests it and returns; onRequestPermissionsResult then calls back in with
     * mState unchanged.
     */
    private void handleLogIn() {

        // Location permission is required to log in
        if (!PermissionUtils.hasLocationPermissions(this)) {
            PermissionUtils.requestLocationPermissions(this, REQUEST_LOCATION_PERMISSIONS_LOGIN);
            return;
        }

        final String email = this.mEmailField.getText().toString().trim();
        final String enteredPassword = this.mPasswordField.getText().toString();

        // SDK logins without an access token validate the entered credentials
        if (CoreState.isSDK() && mUserModel.APIInformation().getAccessToken() == null) {
            if (!handleLogInValidation(email, enteredPassword)) {
                // Undoes the in-progress state set by the caller so the form stays usable and
                // shows the validation error.
                mState = State.IDLE;
                return;
            }
        }

        // Renders the in-progress state set by doAutoLogin or doManualLogIn before the network
        // call starts.
        updateUiForCurrentState();

        final PreferencesManager preferencesManager = CoreState.Instance().getUserPreferences();
        preferencesManager.setUserName(email);

        // if the hashes match, don't hash it again.
        final boolean ignoreHashingPassword = enteredPassword.equals(preferencesManager.getHashedPassword());
        // Example: the field holds the stored hash h and the entry equals h, so nothing is stored
        // and h is sent with the hashed flag true; any other text is stored through setPassword
        // and sent as typed with the flag false.
        if (!ignoreHashingPassword) {
            preferencesManager.setPassword(enteredPassword);
        }

        LoginHandler loginHandler;

        // Affiliate logins keep the current state; other logins clear the app state and
        // reinitialise UserModel before using a fresh LoginHandler.
        if (getIntent().getBooleanExtra("isAffiliate", false)) {
            loginHandler = new AffiliateLoginHandler();
        } else {
            Utils.clearState();

            mUserModel.initialize();
            loginHandler = new LoginHandler();
        }

        // Attempt login with access token if background affiliate
        if (CoreState.isSDK() && mUserModel.APIInformation().getAccessToken() != null) {
            // The token path ignores the e-mail and password gathered above, apart from having
            // stored them in preferences.
            mUserModel.logInWithAccessToken(loginHandler);
            return;
        }

        mUserModel.logInWithPassword(
                email,
                ignoreHashingPassword ? preferencesManager.getHashedPassword() : enteredPassword,
                ignoreHashingPassword,
                loginHandler
        );
    }

    /**
     * Logs into mAdyenLibManager with the user's credentials. On success it completes whichever
     * path called it, and on error it shows the login-failed dialog, whose button returns the
     * screen to IDLE.
     */
    public void registerAdyenUser(final boolean isAffiliateLogin) {

        mAdyenLibManager.login(mUserModel.getAdyenCredentials(), new AdyenLibManager.LoginCompleteListener() {
            @Override
            public void onSuccess() {

                // When coming from a manual login, clear any paired devices.
                if (mState == State.LOGIN_IN_PROGRESS) {
                    mAdyenLibManager.clearPairedMiuraDevices();
                }

                // The flag comes from the caller: AffiliateLoginHandler passes true, and onEvent
                // passes false.
                if (isAffiliateLogin) {
                    finalizeAffiliateLogin();
                } else {
                    finalizeLogin();
                }
            }

            @Override
            public void onError() {

                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateUiForState(State.IDLE);
                    }
                };

                LoginUtils.showLoginFailedDialog(LoginActivity.this, onClickListener);
            }
        });
    }

    /**
     * Clears earlier errors, then stops at the first failure so only one field shows an error; for
     * example, an empty e-mail with an empty password reports only the e-mail.
     */
    private boolean handleLogInValidation(String email, String password) {
        mEmailWrapper.setError(null);
        mPasswordWrapper.setError(null);

        // Check if there is an email address provided
        if (email.isEmpty()) {
            setError(mEmailWrapper, R.string.sumup_login_error_email_missing);
            return false;
        }

        // Check if the email address is valid
        if (!Utils.isEmailValid(email)) {
            setError(mEmailWrapper, R.string.sumup_login_error_email_invalid);
            return false;
        }

        // Check if there is a password provided
        if (password.isEmpty()) {
            setError(mPasswordWrapper, R.string.sumup_login_error_password_missing);
            return false;
        }

        return true;
    }

    public void handleForgotPassword(View v) {
        // The URL comes from CoreState and is opened with ACTION_VIEW in any app that can show it.
        String resetPassword = CoreState.getResetPasswordUrl();

        Intent resetPasswordIntent = new Intent(Intent.ACTION_VIEW);
        resetPasswordIntent.setData(Uri.parse(resetPassword));
        startActivity(resetPasswordIntent);

    }

    private void showEnvironmentDialog() {

        // The chosen index points into the same array that the dialog lists, so the saved
        // selection and the menu title always match.
        final String[] environments = getResources().getStringArray(R.array.environments);

        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.choose_endpoint_title)
                .setItems(environments, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        EnvironmentUtil.setSelectedEnvironment(environments[which]);
                        mEnvironmentMenuItem.setTitle(environments[which]);
                    }
                })
                .create();
        dialog.show();
    }

    private void showAdyenEnvironmentDialog() {
        // Same pattern as showEnvironmentDialog, but the choice is kept in CoreState and shown on
        // the second menu item.
        final String[] adyenEnvironments = getResources().getStringArray(R.array.adyen_environments);
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("Adyen environment")
                .setItems(adyenEnvironments, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CoreState.Instance().setAdyenEnvironment(adyenEnvironments[which]);
                        mEnvironmentMenuItemAdyen.setTitle(adyenEnvironments[which]);
                    }
                })
                .create();
        dialog.show();
    }

    private void updateUiForState(State state) {
        mState = state;
        updateUiForCurrentState();
    }

    /**
     * LOGIN_COMPLETE returns at once, so the screen is left as it is while the next activity
     * opens. Auto login shows only the auto-login panel with the e-mail and hides the action bar.
     * Manual login swaps the button text for the spinner, and IDLE restores the label.
     */
    private void updateUiForCurrentState() {
        String.format("Updating UI for state: %s", mState);

        // Do nothing if this is the last state
        if (mState == State.LOGIN_COMPLETE) {
            return;
        }

        boolean isLoginInProgress = isLoginInProgress();

        if (!isLoginInProgress) {
            mLoginContainer.setVisibility(View.VISIBLE);
        }

        // All inputs and the forgot-password link share one enabled flag, so the user cannot edit
        // or resubmit during a login.
        mEmailField.setEnabled(!isLoginInProgress);
        mPasswordField.setEnabled(!isLoginInProgress);
        mLogInButton.setEnabled(!isLoginInProgress);
        mForgotPasswordView.setEnabled(!isLoginInProgress);

        switch (mState) {
            case AUTO_LOGIN_IN_PROGRESS:
                mAutoLogInContainer.setVisibility(View.VISIBLE);
                mLoginContainer.setVisibility(View.INVISIBLE);
                mAutoEmailView.setText(mEmailField.getText());
                getSupportActionBar().hide();
                break;
            default:
                mLoginContainer.setVisibility(View.VISIBLE);
                mAutoLogInContainer.setVisibility(View.GONE);
                getSupportActionBar().show();

                if (mState == State.LOGIN_IN_PROGRESS) {
                    mLogInButton.setText("");
                    mLogInSpinnerContainer.setVisibility(View.VISIBLE);
                } else {
                    mLogInButton.setText(R.string.sumup_login_btn_log_in);
                    mLogInSpinnerContainer.setVisibility(View.GONE);
                    mAutoLogInContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Only the two in-progress states count; IDLE and LOGIN_COMPLETE both return false.
     */
    private boolean isLoginInProgress() {
        return (mState == State.LOGIN_IN_PROGRESS || mState == State.AUTO_LOGIN_IN_PROGRESS);
    }

    private Intent getActivityIntent(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        // Meant for the screens opened after a successful login.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        return intent;
    }

    private void startActivityWithAnimation(Intent intent) {
        // setFlags replaces any flags already on the intent, so only FORWARD_RESULT is sent, and
        // the slide transition below is applied.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void setError(TextInputLayout errorLayout, @StringRes int errorTextResId) {
        // Focus moves to the layout that has the error so the user sees which field failed.
        errorLayout.setError(getString(errorTextResId));
        errorLayout.requestFocus();
    }

    @Override
    public void registerListeners() {
        // When the user model has no shelves model yet, nothing is registered and the shelves
        // event would not reach this activity.
        ProductShelvesModel shelvesModel = mUserModel.getShelvesModel();
        if (shelvesModel != null) {
            shelvesModel.addListener(
                    mEventListenerKey, this, ProductShelvesModel.kcEventShelvesLoaded.class);
        }
    }

    @Override
    public void unRegisterListeners() {
        ProductShelvesModel shelvesModel = mUserModel.getShelvesModel();
        if (shelvesModel != null) {
            shelvesModel.rmvListener(mEventListenerKey);
        }
    }

    /**
     * True only when a checkout preference is selected and it includes the reader that
     * registerAdyenUser logs into.
     */
    private boolean isMiuraSelectedCheckoutPref() {
        return mUserModel.getSelectedCheckoutPreference() != null
                && mUserModel.getSelectedCheckoutPreference().includesMiuraAdyenReader();

    }

    @Override
    public void onEvent(kcEvent event) {
        // A successful shelves load goes to registerAdyenUser(false) when the selected preference
        // includes that reader, otherwise straight to finalizeLogin. A failed load shows a message
        // unless the activity is finishing, then returns to IDLE.
        if (event instanceof ProductShelvesModel.kcEventShelvesLoaded) {
            ProductShelvesModel.kcEventShelvesLoaded productShelvesLoaded = (ProductShelvesModel.kcEventShelvesLoaded) event;
            if (!productShelvesLoaded.isError()) {
                if (isMiuraSelectedCheckoutPref()) {
                    registerAdyenUser(false);
                } else {
                    finalizeLogin();
                }
            } else {
                if (!isFinishing()) {
                    Utils.showMessage(this,
                            getString(R.string.sumup_login_error_shelves_not_loaded));
                }

                updateUiForState(State.IDLE);
            }

        } else {
            new StringBuilder("Received unexpected event: ").append(event);
        }
    }

    private void finalizeLogin() {
        // Setting LOGIN_COMPLETE first makes the following UI update a no-op and lets onResume
        // reset the state if the user comes back.
        updateUiForState(State.LOGIN_COMPLETE);

        if (!isFinishing()) {
            Intent intent = getActivityIntent(MainActivity.class);
            // Dashboard forcing needs both flags: signup enforced and a non-null signup URL.
            if (mUserModel.isSignupEnforced() && mUserModel.getDashboardSignupUrl() != null) {
                intent.putExtra(EXTRA_FORCE_OPEN_DASHBOARD, true);
            }
            startActivityWithAnimation(intent);
        }
    }

    /**
     * Callbacks for the normal login request; a success starts the shelves fetch, whose result
     * arrives later in onEvent.
     */
    private class LoginHandler extends RpcEventProgressHelper.ResponseHandler<rpcEventLogin> {

        @Override
        public void onSuccess(rpcEventLogin event) {
            // The listener is registered before the fetch so it exists when the shelves-loaded
            // event is sent.
            registerListeners();
            mUserModel.fetchUserShelves();
            startTrackingSession();
        }

        @Override
        public void onError(rpcEvent event) {
            // An I/O failure in SDK mode with a token sends the response to the caller and skips
            // the reset. Other I/O failures keep the password, while non-I/O failures clear it
            // from the field and from preferences.
            if (event.isIOError()) {
                if (CoreState.isSDK() && mUserModel.APIInformation().getAccessToken() != null) {
                    LoadSumUpPaymentsActivity.sendAffiliateResponse(
                            sInstance,
                            6,
                            "Could not connect to the server. Please check your network connection.",
                            false);
                    return;
                }
            }
            else {
                mPasswordField.setText(null);
                CoreState.Instance().getUserPreferences().setPassword(null);
            }

            // Return to the idle state after a short delay
            Handler handler = new Handler(Looper.getMainLooper());
            // After 300 ms on the main looper the screen goes back to IDLE, re-enabling the form.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateUiForState(State.IDLE);
                }
            }, 300);
        }

        protected void startTrackingSession() {
            // Starts the tracking session for the logged-in merchant's code; the affiliate handler
            // calls this too.
            mTracker.startSession(mUserModel.getMerchantCode());
        }

        @Override
        public void showErrorMessage(rpcEvent event) {
            // Error code 8 opens the update dialog with the server's long message, 515 opens the
            // maintenance dialog, and any other code uses the helper's default display.
            if (event.getErrorCode() == 8) {
                showForcedUpdateDialog(event.getErrorLongMessage());

            } else if (event.getErrorCode() == 515) {
                Utils.showServerMaintenanceDialog(LoginActivity.this);

            } else {
                RpcEventProgressHelper.displayErrorMessage(event);
            }
        }
    }

    protected void showForcedUpdateDialog(String errorMessage) {
        // The single button leads to the store listing, and the dialog has no other way to
        // continue.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.
                Builder(this).setMessage(errorMessage).setNeutralButton(R.string.sumup_update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToPlaystore();
            }
        }).show();
    }

    private void goToPlaystore() {
        try {
            // Tries the store app's market URI first and falls back to the web page when no
            // activity handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kaching.merchant")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.kaching.merchant")));
        }
    }

    /**
     * When not finishing and no affiliate-key extra was passed, it opens the payments screen.
     * Otherwise it sets result code 1 with a success message and finishes the live instance.
     */
    private void finalizeAffiliateLogin() {
        updateUiForState(State.LOGIN_COMPLETE);

        if (!isFinishing() && getIntent().getStringExtra("affiliate-key") == null) {
            startActivityWithAnimation(getActivityIntent(LoadSumUpPaymentsActivity.class));
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("smp-result-code", 1);
            returnIntent.putExtra("smp-message", "Login successful");
            setResult(1, returnIntent);
            finishStatic();
        }
    }

    /**
     * Override how the ResponseHandler handles a login event for affiliate login.
     * On success it is forwarded to a different method.
     */
    private class AffiliateLoginHandler extends LoginHandler {

        @Override
        public void onSuccess(rpcEventLogin event) {
            // Processes the login event directly instead of fetching shelves, so no listener is
            // registered; onError and showErrorMessage come from LoginHandler.
            mUserModel.processLoginEvent(event);
            startTrackingSession();

            if (isMiuraSelectedCheckoutPref()) {
                registerAdyenUser(true);
            } else {
                finalizeAffiliateLogin();
            }
        }
    }

}
