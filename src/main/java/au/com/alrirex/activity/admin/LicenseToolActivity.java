/*
 * Screen for managing the license and subscription: it shows the device serial number and lets the
 * user email it, imports a license from a typed or pasted key or from a .txt file on external
 * storage, and restores a store subscription. Both import paths end in one confirmation dialog
 * that shows the license dates before saving it and opening LicenseActivity. Restore chains
 * asynchronous steps: billing setup, then an inventory query, then an update of the stored
 * subscription values. When a purchase token is stored, a LicenseChecker then reports back through
 * onSubscriptionStatus.
 */
package au.com.alrirex.activity.admin;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.billing.iab.IabHelper;
import au.com.alrirex.billing.iab.IabResult;
import au.com.alrirex.billing.iab.Inventory;
import au.com.alrirex.billing.iab.Purchase;
import au.com.alrirex.data.model.License;
import au.com.alrirex.db.entity.SubscriptionStatus;
import au.com.alrirex.data.service.LicenseLoader;
import au.com.alrirex.data.service.LicenseRepository;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.BillingConfig;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.LicenseManager;
import app.support.DebugLog;

import java.io.File;
import java.util.List;

import net.tapnail.R;

/**
 * Registers itself as the LicenseChecker listener, so the web-service result of a restore arrives
 * in onSubscriptionStatus.
 */
public class LicenseToolActivity extends BaseActivity implements LicenseChecker.LicenseCheckListener {

	/**
	 * A new helper is created on each restore tap and set to null when setup fails; onDestroy
	 * disposes whatever instance is left.
	 */
	IabHelper iabHelper;

	@Override
	protected void setupContent() {
		setContentView(R.layout.license_tool);

		licenseKeyField = (EditText) findViewById(R.id.lic_key);

		Button paste = (Button) findViewById(R.id.button_paste);
		paste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

				// getPrimaryClip gives null when nothing is on the clipboard, and the field is
				// then left unchanged; otherwise only the first item's text is pasted.
				ClipData data = cm.getPrimaryClip();
				if (data == null) {
					return;
				}
				ClipData.Item item = data.getItemAt(0);
				licenseKeyField.setText(item.getText());
			}
		});

		importModeGroup = (RadioGroup) findViewById(R.id.radio_gr_import);
		Button importBtn = (Button) findViewById(R.id.button_import);
		importBtn.setOnClickListener(importClickListener);

		// serial no
		final String serialNo = Build.SERIAL;
		TextView serialNoView = (TextView) findViewById(R.id.label_serial_no);
		serialNoView.setText(getString(R.string.serial_no) + serialNo);
		Button button_send = (Button) findViewById(R.id.button_send_serial_no);
		button_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		/* create the Intent */
				Intent emailIntent = new Intent();

        		/*set the action to send */
				emailIntent.setAction(Intent.ACTION_SEND);

        		/* Type is text/plain */
				emailIntent.setType("text/plain");

        		/* Adding receipents */
				String[] receipents = new String[]{"info@company.example"};
				emailIntent.putExtra(Intent.EXTRA_EMAIL, receipents);

        		/* Subject */
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Serial Number");

        		/* Message */
				emailIntent.putExtra(Intent.EXTRA_TEXT, serialNo + "\n\n");

				/*SendTo Chooser */
				Intent sendTo = Intent.createChooser(emailIntent, getString(R.string.select));
				// If no app can handle the chooser intent, the exception is caught and the tap has
				// no effect.
				try {
					/* Launch the Activity */
					startActivity(sendTo);
				} catch (android.content.ActivityNotFoundException e) {
				}
			}
		});

		// restore purchase
		Button restoreBtn = (Button) findViewById(R.id.button_restore);
		restoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// restore purchase
				showProgress();
				DebugLog.logDebugFormatted(tag, "Creating IAB helper.");
				iabHelper = new IabHelper(LicenseToolActivity.this, BillingConfig.publicKey);
				iabHelper.enableDebugLogging(true); // enable debug logging
				DebugLog.logDebugFormatted(tag, "Starting setup.");
				iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					@Override
					public void onIabSetupFinished(IabResult result) {
						DebugLog.logDebugFormatted(tag, "Setup finished.");
						// After a failed setup the helper is dropped, so onDestroy has nothing to
						// dispose and no query is made.
						if (!result.isSuccess()) {
							iabHelper = null;
							hideProgress();
							return;
						}
						// onDestroy may have cleared the field while setup was running, and in
						// that case the query is skipped.
						if (iabHelper == null) return;

						DebugLog.logDebugFormatted(tag, "Setup successful. Querying inventory.");
						iabHelper.queryInventoryAsync(inventoryListener);
					}
				});
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen hides the progress indicator even while a restore is still running.
		hideProgress();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugLog.logDebugFormatted(tag, "Destroying helper.");
		if (iabHelper != null) iabHelper.dispose();
		iabHelper = null;
	}

	@Override
	protected void refreshOnResume() {
		// Rereads the stored subscription values each time the screen resumes.
		showSubscriptionInfo();
	}

	/**
	 * Runs when the asynchronous inventory query ends. The first product id is preferred and the
	 * second is the fallback. The result, which may be null, is passed to
	 * LicenseManager.updateSubscription before the fields are redrawn.
	 */
	IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (inv == null) {
				return;
			}

			Purchase sub = inv.getPurchase("subscription.15.aud");
			if (sub == null) {
				sub = inv.getPurchase("subscription.test1");
			}
			LicenseManager.updateSubscription(sub);
			showSubscriptionInfo();

			// A stored purchase token lets the subscription be checked with the web service; in
			// that case the checker's callback hides the progress instead.
			if (!StringUtil.isEmpty(AppPreferences.getStoredSpt())) {
				LicenseChecker checker = new LicenseChecker(LicenseToolActivity.this, LicenseToolActivity.this);
				checker.check();
			} else {
				hideProgress();
			}
		}
	};

	/**
	 * Shows the order id, purchase token and dates that are stored in AppPreferences, which
	 * reflect the last subscription update.
	 */
	private void showSubscriptionInfo() {
		((TextView)findViewById(R.id.sub_order_id)).setText(AppPreferences.getStoredSoid());
		((TextView)findViewById(R.id.sub_purchase_token)).setText(AppPreferences.getStoredSpt());
		((TextView)findViewById(R.id.sub_purchase_date)).setText(StringUtil.formatDate(AppPreferences.getStoredSpd()));
		((TextView)findViewById(R.id.sub_expire_check_date)).setText(StringUtil.formatDate(AppPreferences.getStoredSvcd()));
	}


	@Override
	public void onSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
		// A null status, or a server time of zero, leaves the web-service fields unchanged; the
		// progress is hidden in every case.
		if (subscriptionStatus != null && subscriptionStatus.getServerTime() != 0) {
			((TextView)findViewById(R.id.websvc_expire_time)).setText(StringUtil.formatDateTime(subscriptionStatus.getExpireDate()));
			((TextView)findViewById(R.id.websvc_renewing)).setText(subscriptionStatus.isRenewing() ? getString(R.string.yes) : getString(R.string.no));
			((TextView)findViewById(R.id.websvc_currently_valid)).setText(subscriptionStatus.isExpired() ? getString(R.string.no) : getString(R.string.yes));
			((TextView)findViewById(R.id.sub_expire_check_date)).setText(StringUtil.formatDate(AppPreferences.getStoredSvcd()));
		}
		hideProgress();
	}

	RadioGroup importModeGroup;
	EditText licenseKeyField;
	/**
	 * Index into the file list of the open import dialog. It is reset when the dialog opens and
	 * updated on each pick, and the Import button reads it.
	 */
	int selectedFileIndex;

	private View.OnClickListener importClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// radio button check
			if (importModeGroup.getCheckedRadioButtonId() == R.id.radio_lic_file) {
				// selected license file
				final List<File> files = FileUtil.listFiles(new File(Environment.getExternalStorageDirectory().getPath()), "txt");
				// Only txt files from the top of external storage are listed; when none are found,
				// a message is shown and no dialog opens.
				if (files.size() == 0) {
					showMessage("No license file found");
					return;
				}
				String[] fileNames = new String[files.size()];
				for (int i = 0; i < files.size(); i++) {
					fileNames[i] = files.get(i).getName();
				}
				// the dialog starts with the first file checked
				selectedFileIndex = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(LicenseToolActivity.this);
				builder.setTitle(R.string.license_import);
				builder.setSingleChoiceItems(fileNames, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						DebugLog.logDebugFormatted(tag, Integer.toString(which));
						selectedFileIndex = which;
					}
				});
				builder.setPositiveButton(R.string.import_str, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Loads the file that was picked last; confirmLicense reports a null
						// result as not valid.
						License license = LicenseLoader.loadFromFile(files.get(selectedFileIndex));
						confirmLicense(license);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						arg0.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// A blank field is passed on as an empty key; any other input is trimmed first,
				// e.g. " ABC " becomes "ABC".
				License license = LicenseLoader.loadFromKey(StringUtil.isBlankInput(licenseKeyField) ? "" : licenseKeyField.getText().toString().trim());
				confirmLicense(license);
			}
		}

		// Shared by both import paths. A null license gets the not-valid message. Otherwise the
		// dialog shows the start and end dates, and only OK saves the license, refreshes it and
		// opens LicenseActivity; Cancel just closes the dialog.
		private void confirmLicense(final License license) {
			if (license == null) {
				showMessage(getString(R.string.msg_not_valid_common, getString(R.string.license)));
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(LicenseToolActivity.this);
			builder.setTitle(R.string.license_import);
			builder.setMessage(getString(R.string.msg_license_start_end, StringUtil.formatDate(license.getStartDate()), StringUtil.formatDate(license.getEndDate())));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					DebugLog.logDebugFormatted(tag, Integer.toString(selectedFileIndex));
					LicenseRepository.save(license); // store license
					// give message
					Toast.makeText(LicenseToolActivity.this, R.string.msg_license_registered, Toast.LENGTH_SHORT).show();
					// refresh license
					LicenseLoader.refreshLicense(LicenseToolActivity.this);
					Intent next = new Intent(LicenseToolActivity.this, LicenseActivity.class);
					startActivity(next);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int which) {
				}
			});
			builder.setCancelable(true);
			AlertDialog alert = builder.create();
			alert.show();
		}
	};

}
