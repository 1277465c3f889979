package au.com.alrirex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.util.AppPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import app.support.AppConstants;
import app.support.SubscriptionHelper;
import app.support.DebugLog;

import dialog.AlertDialogBuilder;

import java.util.Locale;

import net.tapnail.R;

/**
 * Base of the app's screens. onCreate runs the hooks in this order: configureWindow (window
 * features, before any content), applyTitle, setupContent (sets the content view),
 * onCreateContent(Bundle) and afterSetupContent. onResume runs refreshOnResume, onStart and onStop
 * run onStartContent and onStopContent, and onDestroy runs teardown.
 */
public class BaseActivity extends AppCompatActivity {

	public String tag = getClass().getSimpleName();

	/** This screen, for the callers that pass a Context. */
	protected final Context context = this;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The language chosen in the admin display options, for this screen's resources and for
		// the dates and numbers formatted in the default locale; the country stays.
		Locale locale = new Locale(AppPreferences.getLanguageCode(), Locale.getDefault().getCountry());
		Locale.setDefault(locale);
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		super.onCreate(savedInstanceState);
		configureWindow();
		applyTitle();
		setupContent();
		onCreateContent(savedInstanceState);
		afterSetupContent();
	}

	@Override
	protected void onStart() {
		super.onStart();
		onStartContent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshOnResume();
	}

	@Override
	protected void onStop() {
		onStopContent();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		teardown();
		super.onDestroy();
	}

	protected void configureWindow() {
	}

	protected void applyTitle() {
	}

	protected void setupContent() {
	}

	protected void onCreateContent(Bundle savedInstanceState) {
	}

	protected void afterSetupContent() {
	}

	protected void refreshOnResume() {
	}

	protected void onStartContent() {
	}

	protected void onStopContent() {
	}

	protected void teardown() {
	}

	/**
	 * The common options menu; every item starts hidden and a screen shows the ones it handles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.base_options, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the screen as a dimmed window over the one below (used on tablets).
	 */
	protected void applyDialogStyle() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.5f;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setFinishOnTouchOutside(false);
	}

	public void showProgress() {
		showProgress(null);
	}

	public void showProgress(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message != null ? message : getString(R.string.processing));
		if (!progressDialog.isShowing() && !isFinishing()) progressDialog.show();
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showMessage(int messageId) {
		showMessage(getString(messageId));
	}

	public void showAlert(int messageId) {
		showAlert(getString(messageId));
	}

	public void showAlert(String message) {
		new AlertDialogBuilder(this).setTitle(R.string.information).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	public void showErrorMessage(int messageId) {
		showErrorMessage(getString(messageId));
	}

	public void showErrorMessage(String message) {
		new AlertDialogBuilder(this).setTitle(R.string.error).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	/**
	 * The message with OK, which runs the action, and Cancel.
	 */
	public void showMessageWithAction(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialogBuilder(this).setTitle(R.string.information).setMessage(message)
				.setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, null).show();
	}

	public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener okListener) {
		new AlertDialogBuilder(this).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.ok, okListener).setNegativeButton(R.string.cancel, null).show();
	}

	public void showLicenseRequired(String message) {
		new AlertDialogBuilder(this).setTitle(R.string.license).setMessage(message)
				.setPositiveButton(R.string.license, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(BaseActivity.this, au.com.alrirex.activity.admin.LicenseActivity.class));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Opens the help-centre article with the given id in the browser.
	 */
	protected void openHelp(long articleId) {
		openHelp(this, articleId);
	}

	public static void openHelp(Context context, long articleId) {
		Uri uri = Uri.parse(AppConstants.SERVER_SCHEME + "://" + AppConstants.SERVER_HOST + AppConstants.SERVER_BASE_PATH
				+ "help/articles/" + articleId);
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Acknowledges a subscription bought but not yet acknowledged (Play refunds those after three
	 * days). The progress dialog is closed once the billing client answers, or at once when there
	 * is nothing to acknowledge.
	 */
	public void acknowledgePurchase(Purchase purchase, BillingClient billingClient) {
		if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
			hideProgress();
			return;
		}
		billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				billingResult -> runOnUiThread(this::hideProgress));
	}

	/**
	 * The gate in front of registering data (1: a booking, 2: a sale). It passes while registering
	 * is enabled for this edition and the subscription is in force (the evaluation mode only shows
	 * data); otherwise it shows the licence prompt and returns false.
	 */
	public boolean checkPermission(int action) {
		if (BaseApplication.registerEnabled && SubscriptionHelper.isSubscribed()) return true;
		DebugLog.logDebugFormatted(tag, "action %d needs a licence", action);
		showLicenseRequired(getString(R.string.msg_license_needed));
		return false;
	}

	public void setEditable(boolean editable, View... views) {
		for (View view : views) {
			view.setEnabled(editable);
		}
	}
}
