/*
 * Shows a web dashboard in a WebView after fetching a token over RPC. onSafeCreate takes exactly
 * one of a route or a full URL from the intent extras, builds the views and posts the token
 * request. On success the token goes into the URL and the page is loaded; on error the activity
 * finishes. The page calls back through a JavaScript object named Android: its send method parses
 * JSON and posts it to the main thread, where processMessage checks the action and the echoed
 * token before acting. Replies go back into the page as an AndroidSends DOM event.
 */
package com.fenvevo.merchant.ui.Activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Network.rpcActions.rpcActionGetDashboardToken;
import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDashboardToken;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.R;
import com.fenvevo.merchant.helpers.RpcEventProgressHelper;
import com.fenvevo.merchant.jsonRpcUtilities.jsonEnvelope;
import com.fenvevo.merchant.jsonRpcUtilities.jsonUtil;
import com.fenvevo.merchant.tracking.EventTracker;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends SumUpBaseActivity {
    /**
     * Marker substring in a caller-supplied URL; getUrl replaces each occurrence with the fetched
     * token.
     */
    public static final String PLACEHOLDER_TOKEN = "SMP_OTP";

    /**
     * Request code used by both openForResult variants.
     */
    public static final int REQUEST_DASHBOARD = 1;

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_ROUTE = "route";
    public static final String EXTRA_LOCATION = "location";
    public static final String EXTRA_REFERRAL_SOURCE = "referral_source";

    /**
     * The bar runs from 0 to 150. Up to 50 covers the token fetch and the page load, and the
     * page's own 0–100 progress is added on top of 50.
     */
    private static final int PROGRESS_PRELOADING = 50;
    private static final int PROGRESS_TOTAL = 150;

    /**
     * Used to move bridge messages and JavaScript replies onto the UI thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private String mToken;
    private String mUrl;
    private String mRoute;
    private String mLocationLatLon;
    private String mReferralSource;
    private ProgressBar mProgressLoading;
    private ViewSwitcher mViewSwitcher;

    /**
     * Filled by the inject call in onSafeCreate; onResume relies on it being set by then.
     */
    @Inject
    EventTracker mTracker;

    /**
     * Opens the referrals route; the source is appended to the dashboard URL as
     * referral_app_source.
     */
    public static void openForReferral(@NonNull Activity activity, @NonNull final String referralSource) {
        final Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtra(EXTRA_ROUTE, "referrals");
        intent.putExtra(EXTRA_REFERRAL_SOURCE, referralSource);
        activity.startActivity(intent);
    }

    public static void openForRoute(@NonNull Activity activity, @NonNull final String route) {
        final Intent intent = new Intent(activity, DashboardActivity.class);
        intent.putExtra(EXTRA_ROUTE, route);
        activity.startActivity(intent);
    }

    /**
     * The caller gets RESULT_OK only if the page sends a store_credentials directive.
     */
    public static void openForResult(Activity activity, String url) {
        Intent i = new Intent(activity, DashboardActivity.class);
        i.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(i, REQUEST_DASHBOARD);
    }

    /**
     * The extras must hold exactly one of EXTRA_URL or EXTRA_ROUTE, or onSafeCreate throws.
     */
    public static void openForResult(Activity activity, Bundle extras) {
        Intent i = new Intent(activity, DashboardActivity.class);
        i.putExtras(extras);
        activity.startActivityForResult(i, REQUEST_DASHBOARD);
    }

    @Override
    protected void onSafeCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        // Injection has to happen before anything reads mTracker.
        CoreState.Instance().inject(this);
        setContentView(R.layout.activity_dashboard);

        // The intent must carry extras; each openFor helper puts at least one.
        mUrl = getIntent().getExtras().getString(EXTRA_URL);
        mRoute = getIntent().getExtras().getString(EXTRA_ROUTE);
        mLocationLatLon = getIntent().getExtras().getString(EXTRA_LOCATION);
        mReferralSource = getIntent().getExtras().getString(EXTRA_REFERRAL_SOURCE);

        // Together with the next check, this requires exactly one of route and URL.
        if (mRoute == null && mUrl == null) {
            throw new IllegalArgumentException("Please supply route or url");
        }

        if (mRoute != null && mUrl != null) {
            throw new IllegalArgumentException("Please supply either route or url");
        }

        // initUI must come first because the token callback updates mProgressLoading and the
        // WebView.
        initUI();
        fetchToken();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.screen("/signup/dashboard");
    }

    private void initUI() {
        mWebView = (WebView) findViewById(R.id.webview);
        mProgressLoading = (ProgressBar) findViewById(R.id.progress_loading);

        mProgressLoading.setMax(PROGRESS_TOTAL);
        mProgressLoading.setProgress(5);

        mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
        final Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        final Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        mViewSwitcher.setInAnimation(in);
        mViewSwitcher.setOutAnimation(out);
    }

    private void fetchToken() {
        rpcManager.Instance().postAction(new rpcActionGetDashboardToken(), new RpcEventProgressHelper.ResponseHandler<rpcEventGetDashboardToken>() {

            @Override
            public void onError(rpcEvent event) {
                // Any RPC error closes the screen without loading the page.
                finish();
            }

            @Override
            public void onSuccess(rpcEventGetDashboardToken event) {
                // The response can arrive after the activity has started closing; loading a page
                // into it then is skipped.
                if (isFinishing()) {
                    return;
                }
                // 50 / 2 = 25 of 150, marking that the token has arrived.
                mProgressLoading.setProgress(PROGRESS_PRELOADING / 2);
                mToken = event.getToken();
                loadDashboard(getUrl(mToken));
            }
        });
    }

    @Override
    public void onDestroy() {
        // Null if onSafeCreate threw before initUI ran.
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }

    /**
     * For example, route "referrals", token T, location "52.5,13.4" and source "menu" give the
     * base URL followed by "referrals?c=T&in_app&ll=52.5,13.4&referral_app_source=menu". In URL
     * mode the placeholder is replaced instead, and no other parameters are added.
     */
    private String getUrl(String token) {
        if (mRoute != null) {
            String url = CoreState.Instance().getApiDashboardUrl()
                    + mRoute
                    + "?c=" + token
                    + "&in_app";
            if (mLocationLatLon != null) {
                url += "&ll=" + mLocationLatLon;
            }
            if (mReferralSource != null) {
                url += "&referral_app_source=" + mReferralSource;
            }
            return url;
        } else {
            return mUrl.replace(PLACEHOLDER_TOKEN, token);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint("SetJavaScriptEnabled")
    private void loadDashboard(String url) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAppCachePath(getFilesDir().getPath() + this.getPackageName() + "/cache");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setUserAgentString("AndroidWebView");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showGenericErrorToast();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Reaching 50 marks the end of the preloading share of the bar.
                mProgressLoading.setProgress(PROGRESS_PRELOADING);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While child 0 of the switcher is displayed, every navigation stays in the
                // WebView. After that, http and https links open in an external app through
                // ACTION_VIEW, and other schemes still load in the WebView.
                if (mViewSwitcher.getDisplayedChild() == 0) {
                    return false;
                } else {
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        });

        // The database path is only set below KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setDatabasePath(getFilesDir().getPath() + this.getPackageName() + "/databases/");
        }

        // Exposes WebAppInterface to the page as the global Android object; its send method is the
        // page's only way in.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                String msg = cmsg.message() + " -- From line " + cmsg.lineNumber() + " of " + cmsg.sourceId();
                return true;
            }
        });

        mWebView.loadUrl(url);
    }

    @Override
    protected boolean requiresAccessToken() {
        return false;
    }

    /**
     * Advances only while the loading view is current, so repeated 100% messages do not cycle the
     * switcher back to it.
     */
    private void dismissLoadingScreen() {
        if (mViewSwitcher.getCurrentView().getId() == R.id.ll_loading) {
            mViewSwitcher.showNext();
        }
    }

    /**
     * Paths such as "directive.action" address nested keys through jsonUtil.
     */
    private void processMessage(@NonNull JSONObject message) {
        final String action = jsonUtil.getString(message, "directive.action");

        // A message without an action is treated as fatal: it shows an error toast and closes the
        // screen.
        if (action == null || action.isEmpty()) {
            Log.e("Action missing!");
            showGenericErrorToast();
            finish();
            return;
        }

        final String token = jsonUtil.getString(message, "token");
        // The echoed token must equal mToken, except for show_progress, which is accepted without
        // one. For example, with mToken "Y", a dismiss carrying token "X" is ignored, while
        // show_progress with "X" is still processed.
        if ((token == null || !token.equals(mToken)) && !action.equals("show_progress")) {
            Log.e("OTP Token is missing or does not match. Ignoring bridge message");
            return;
        }

        String.format("Received directive with action %s", action);

        // Actions not listed below are ignored without notice.
        switch (action) {
            case "dismiss":
                // Behaves exactly like the back button.
                onBackPressed();
                break;
            // Saves both values and marks the result as OK for the caller; the screen stays open.
            case "store_credentials":
                final String userName = jsonUtil.getString(message, "directive.params.credentials.user");
                final String password = jsonUtil.getString(message, "directive.params.credentials.pwd");
                CoreState.Instance().getUserPreferences().setUserName(userName);
                CoreState.Instance().getUserPreferences().setPassword(password);
                setResult(RESULT_OK);
                break;
            case "show_progress":
                // -1.0 is passed as the fallback. Any value other than 100 becomes value + 50, set
                // only if it is higher than the bar's current value, so the bar never moves
                // backward. For example, 30 gives 80, and a missing value gives 49, which is
                // ignored once the page has finished loading.
                final Double progress = jsonUtil.getDouble(message, "directive.params.progress", -1.0);
                String.format("Dashboard loading is %s%% complete", progress);
                if (progress == 100) {
                    dismissLoadingScreen();
                } else {
                    final int p = progress.intValue() + PROGRESS_PRELOADING;
                    if (p > mProgressLoading.getProgress()) {
                        mProgressLoading.setProgress(p);
                    }
                }
                break;
            // Replies with an object holding a "device" entry, sent through sendToJs.
            case "get_device_info":
                try {
                    sendToJs(getDeviceInfoObject());
                } catch (JSONException e) {
                    Log.e("Error creating device info", e);
                }
                break;
        }
    }

    private JSONObject getDeviceInfoObject() throws JSONException {
        final JSONObject innerObject = new JSONObject();
        innerObject.put("device", jsonEnvelope.getDeviceInfoObject());
        return innerObject;
    }

    /**
     * The WebView is only touched on the main thread. The JSON text is inserted as the second
     * argument of the CustomEvent constructor.
     */
    private void sendToJs(final JSONObject message) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:document.dispatchEvent(new CustomEvent('AndroidSends', " + message.toString() + "));");
            }
        });
    }

    /**
     * A route (non-empty mRoute) selects the account error text; URL mode selects the signup text.
     */
    private void showGenericErrorToast() {
        final int resId = isResumeSignup()
                ? R.string.dashboard_error_account : R.string.dashboard_error_signup;
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    private boolean isResumeSignup() {
        return !TextUtils.isEmpty(mRoute);
    }

    /**
     * A non-static inner class, so it can reach the activity's handler and processMessage.
     */
    class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void send(String message) {
            try {
                final JSONObject jsonObject = new JSONObject(message);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processMessage(jsonObject);
                    }
                });
            } catch (JSONException e) {
                // ignored
            }
        }
    }
}
