/*
 * Builds the main menu screen and keeps its purchase, license and sync state current. setupContent
 * inflates the layout and wires the icons for the flavor to a shared click listener, which
 * debounces taps and opens the matching screen, sometimes behind a confirmation gate. It then
 * restores purchases and runs the per-version upgrade steps. refreshOnResume rechecks the
 * subscription and may start an automatic backup and a background refresh. It also fetches remote
 * sync properties on a worker thread to decide whether to show the sync button. Purchase restore
 * starts a chain: BillingSetupHandler, then PurchaseHistoryHandler, then PurchaseVerifiedHandler,
 * which calls back into this activity.
 */
package au.com.alrirex.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.account.AccountPreferenceActivity;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.admin.BackupRestoreActivity;
import au.com.alrirex.activity.admin.DataSyncActivity;
import au.com.alrirex.activity.admin.LicenseActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.catalog.CatalogPhotoListActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.marketing.MarketingPreferenceActivity;
import au.com.alrirex.activity.report.ReportPreferenceActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.stats.StatsPreferenceActivity;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.BackupUtil;
import au.com.alrirex.util.DataSyncExecutor;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.ImageSyncUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.SyncProperties;

import app.db.InitialSetup;
import app.support.AppConstants;
import app.support.AvailabilityChecker;
import app.support.DebugLog;
import app.support.NetworkUtil;
import app.support.PurchaseCheckTask;
import app.support.SubscriptionHelper;
import app.support.SyncPolicy;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dropbox.core.DbxException;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;

import dialog.AlertDialogBuilder;
import ui.ConfirmCallback;
import ui.ConfirmHelper;

import com.android.billingclient.api.PurchasesUpdatedListener;

import androidx.core.graphics.ColorUtils;

import task.BackgroundRefreshTask;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class MenuActivity extends BaseActivity  implements PurchasesUpdatedListener {

	/**
	 * Time of the last accepted menu tap on the elapsedRealtime clock, which does not jump when
	 * the wall clock is changed. Starting at 0 lets the first tap pass unless the device booted
	 * less than a second ago.
	 */
	private long lastClickTime = 0;

	/**
	 * Set in setupContent and left null if the package lookup there fails.
	 */
	PackageInfo packageInfo;

	/**
	 * The customer, catalog, schedule and marketing icons are looked up and wired only outside the
	 * TapPos flavors. In those flavors they stay null, and the click listener's reference
	 * comparisons never match them.
	 */
	ImageView customerIcon;
	ImageView catalogIcon;
	ImageView scheduleIcon;
	ImageView marketingIcon;
	ImageView adminIcon;
	ImageView statsIcon;
	ImageView infoIcon;
	ImageView accountingIcon;
	ImageView checkOutIcon;
	ImageView reportIcon;
	ImageView goodsIcon;
	Button syncButton;

	/**
	 * Tapping it opens LicenseActivity. updateLicenseMessage sets its text, looking the view up
	 * again by the same id.
	 */
	TextView licenseText;

	/**
	 * Gives an icon press feedback by tinting its drawable on touch down and clearing the tint on
	 * touch up. Returning false leaves the event unconsumed, so the view's click listener still
	 * fires. The view must be an ImageView with a drawable, or the cast or getDrawable call fails.
	 */
	public static void buttonEffect(View button) {
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: { // dark gray overlay with alpha 160
						ImageView view = (ImageView) v;
						// SRC_ATOP paints the grey only over the drawable's opaque pixels, so
						// transparent parts of the icon stay untouched.
						view.getDrawable().setColorFilter(ColorUtils.setAlphaComponent(0xFF444444, 160), PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
						break;
					}
					case MotionEvent.ACTION_UP: {
						ImageView view = (ImageView) v;
						view.getDrawable().clearColorFilter();
						v.invalidate();
						break;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Shows a cancelable notice about expired authentication. The positive button opens
	 * BackupRestoreActivity when auto backup is enabled, otherwise DataSyncActivity; cancelling
	 * just closes the dialog.
	 */
	static void showAuthExpiredDialog(final Context context) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(R.string.information);
		builder.setMessage(R.string.msg_expired_authentication);
		builder.setPositiveButton(R.string.authenticate, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Class devToolClass = AppPreferences.isAutoBackupEnabled() ? BackupRestoreActivity.class : DataSyncActivity.class;
				Intent intent = new Intent(context, devToolClass);
				context.startActivity(intent);
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	// Handles the first launch after an install or update.
	public static void handleVersionChange(final Context context, PackageInfo pi) {
		// The stored checked version picks the branch. If it equals the current versionCode, only
		// DeviceId is initialised. If it is 0, it is a first install and InitialSetup runs. Any
		// other value is an update: the version-gated steps run and the what's-new dialog is
		// shown. Example: stored 350 and current 365 takes the update branch, runs the under-360
		// folder migration if linked, then stores 365 so the next launch returns early.
		int curVer = pi.versionCode;
		DebugLog.logDebug("MenuActivity", "already checked ver : " + AppPreferences.getVersionHistoryChecked());
		DebugLog.logDebug("isFirstLaunchAfterUpdateOrInitialInstall", "current ver : " + curVer);
		if (AppPreferences.getVersionHistoryChecked() == curVer) {
			// DeviceId is initialised only on this early-return path; the install and update paths
			// reach the end without calling it.
			DeviceId.initialize(context);
			return;
		}
		if (AppPreferences.getVersionHistoryChecked() == 0) {
			DebugLog.logDebug("isFirstLaunchAfterUpdateOrInitialInstall", "initial install");
			// InitialSetup runs off the main thread and only executes when its isRequired check
			// says so. This method does not wait for it and stores the version right away.
			new Thread(new Runnable() {
				@Override
				public void run() {
					InitialSetup setup = new InitialSetup();
					if (setup.isRequired()) setup.execute(context);
				}
			}).start();
		} else { // app is updated - prompt for authentication if necessary
			// Each threshold is compared with the previously checked version, so a step runs on
			// the first launch after upgrading past it. Later launches see the new stored version
			// and skip it, and jumping several versions runs every step that applies in one
			// launch.
			if (AppPreferences.getVersionHistoryChecked() < 279 && !CloudSyncManager.isLinked()
					&& (AppPreferences.isAutoBackupEnabled() || AppPreferences.isUseMultiDeviceSync())) showAuthExpiredDialog(context);

			// Revoking the token is network work, so it runs in doInBackground. The access token
			// is cleared in finally even if revoking throws, and the dialog is shown from
			// onPostExecute on the main thread.
			if(AppFlavor.isTapPosTrial() && AppPreferences.getVersionHistoryChecked() < 300 && CloudSyncManager.isLinked()) {
				// revoke the current token and ask for authentication again
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						try {
							DropboxClientHolder.getClient().auth().tokenRevoke();
						} catch (DbxException e) {
							e.printStackTrace();
						} finally {
							DropboxClientHolder.clearAccessToken();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void v) {
						showAuthExpiredDialog(context);
					}
				}.execute();
			}

			if(AppPreferences.getVersionHistoryChecked() < 360 && CloudSyncManager.isLinked()) ImageSyncUtil.migrateSyncFolders();

			AlertDialogBuilder ad = new AlertDialogBuilder(context);
			ad.setTitle(R.string.information);
			LinearLayout ll = new LinearLayout(context);
			TextView tv = new TextView(context);
			tv.setText(context.getString(R.string.msg_updated_new_version, pi.versionName));
			ll.addView(tv);
			// displayDensity scales 10 into pixels; at density 2.0 the padding is 20 px on each
			// side.
			int margin = (int) (BaseApplication.displayDensity * 10);
			ll.setPadding(margin, margin, margin, margin);
			ad.setView(ll);
			ad.setPositiveButton(R.string.whats_new, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("http://www.social.example/vendor.page");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				}
			});
			ad.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			ad.create().show();
			// Each update puts the review-ask counter back to 0, so its count starts over for the
			// new version.
			AppPreferences.setReviewAskCount(0);
		}
		// Written on both the install and update paths, so the next call with the same versionCode
		// takes the early return.
		AppPreferences.setVersionHistoryChecked(curVer); // mark as checked
		AppPreferences.setScheduleInstructionShowed(false); // initialize
	}

	/**
	 * Shared by the menu icons. It finds the clicked view by reference among the icon fields, so
	 * an icon not assigned in setupContent never matches. Taps less than 1000 ms after the last
	 * accepted one are dropped. Example: taps at 5000 and 5600 ms open one screen, but a third tap
	 * at 6100 ms is accepted, because only accepted taps move lastClickTime.
	 */
	private final View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
				return;
			}
			// Recorded before launching, so a quick second tap is dropped even while the first
			// screen is still starting.
			lastClickTime = SystemClock.elapsedRealtime();

			if (v == customerIcon) {
				Intent intent = new Intent(MenuActivity.this, CustomerSearchActivity.class);
				startActivity(intent);
			} else if (v == catalogIcon) {
				Intent intent = new Intent(MenuActivity.this, CatalogPhotoListActivity.class);
				startActivity(intent);
			} else if (v == scheduleIcon) {
				Intent intent = new Intent(MenuActivity.this, ScheduleActivity.class);
				startActivity(intent);
			} else if (v == marketingIcon) {
				Intent intent = new Intent(MenuActivity.this, MarketingPreferenceActivity.class);
				startActivityWithGate(AppPreferences.isPasswordProtectMarketing(), intent);
			} else if (v == goodsIcon) {
				Intent intent = new Intent(MenuActivity.this, GoodsMasterActivity.class);
				startActivityWithGate(AppPreferences.isPasswordProtectGoods(), intent);
			} else if (v == adminIcon) {
				Intent intent = new Intent(MenuActivity.this, AdminPreferenceActivity.class);
				startActivity(intent);
			} else if (v == statsIcon) {
				Intent intent = new Intent(MenuActivity.this, StatsPreferenceActivity.class);
				startActivityWithGate(AppPreferences.isPasswordProtectStatistics(), intent);
			} else if (v == accountingIcon) {
				Intent intent = new Intent(MenuActivity.this, AccountPreferenceActivity.class);
				startActivityWithGate(AppPreferences.isPasswordProtectAccounting(), intent);
			} else if(v == checkOutIcon) {
				Intent intent = new Intent(MenuActivity.this, CheckOutActivity.class);
				startActivity(intent);
			} else if(v == reportIcon) {
				Intent intent = new Intent(MenuActivity.this, ReportPreferenceActivity.class);
				startActivityWithGate(AppPreferences.isPasswordProtectReport(), intent);
			}
		}
	};

	/**
	 * When condition is true, the intent starts only after ConfirmHelper reports confirmation, and
	 * cancelling drops it. When it is false, the intent starts at once. Callers pass the matching
	 * password-protection preference, read at tap time, so a changed setting applies on the next
	 * tap.
	 */
	private void startActivityWithGate(boolean condition, final Intent intent) {
		if(condition) ConfirmHelper.confirm(new ConfirmCallback() {
			@Override
			public void onConfirmed() {
				startActivity(intent);
			}

			@Override
			public void onCancelled() {
			    // nothing to do
            }
		}, this);
		else startActivity(intent);
	}

	/**
	 * Shows the contact-info dialog. Its diagnostic button first shows a privacy warning; only on
	 * agreement are version, display and device details gathered, a backup file made, and both
	 * offered through a mail chooser.
	 */
	private final View.OnClickListener contactInfoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = li.inflate(R.layout.contact_info, null);
			ConfirmHelper.bindContactInfo(view);
			AlertDialogBuilder builder = new AlertDialogBuilder(MenuActivity.this);
			builder.setView(view);
			builder.setTitle(R.string.contact_info);
			builder.create().show();
			view.findViewById(R.id.send_diagnostic_info).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialogBuilder warning = new AlertDialogBuilder(MenuActivity.this);
					warning.setTitle(R.string.warning);
					warning.setMessage(R.string.msg_diagnostic_privacy_warning);
					warning.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuilder sb = new StringBuilder();
							// If the package lookup fails, the version lines are left out and the
							// rest of the report is still built.
							PackageInfo packageInfo = null;
							try {
								packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
								sb.append("App Version : ").append(packageInfo.versionCode).append("\n");
								sb.append("Package : ").append(packageInfo.packageName).append("\n");
								sb.append("Last update : ").append(StringUtil.formatDate(new Date(packageInfo.lastUpdateTime))).append("\n");
							} catch (PackageManager.NameNotFoundException e) {
								DebugLog.logDebug(tag, e.getMessage());
							}
							Display display = getWindowManager().getDefaultDisplay();
							DisplayMetrics outMetrics = new DisplayMetrics();
							display.getMetrics(outMetrics);
							DebugLog.logDebug(tag, "initialize from metrix : density : " + outMetrics.density + " densityDpi : " + outMetrics.densityDpi +
									" height pixels:" + outMetrics.heightPixels + " widthPixels : " + outMetrics.widthPixels + " xdpi : " + outMetrics.xdpi + " ydpi : " + outMetrics.ydpi + " rotation : " + display.getRotation());
							sb.append("isTablet : ").append(BaseApplication.isTablet).append("\n");
							sb.append("isTablet from values-sw600dp : ").append(getResources().getBoolean(R.bool.isTablet)).append("\n");
							sb.append("Metrics : ").append(outMetrics.toString()).append("\n");
							sb.append("Metrics in app : h ").append(BaseApplication.screenHeight).append(" w ").append(BaseApplication.screenWidth).append(" density ").append(BaseApplication.displayDensity).append("\n");
							sb.append("Android Version : ").append(Build.VERSION.SDK_INT).append("\n");
							sb.append("Device : ").append(Build.MODEL).append(" / ").append(Build.MANUFACTURER).append("\n");

							// attach a backup file
							File f = BackupUtil.backupToDefaultDir();
							// FileProvider turns the backup file into a content URI whose
							// authority is the package name plus .file.provider, which has to
							// match the provider declared for the app. The read-permission flag
							// added below lets the chosen mail app open it.
							Uri uri = FileProvider.getUriForFile(MenuActivity.this, getApplicationContext().getPackageName() + ".file.provider", f);

							DebugLog.logDebug("Diagnosis", sb.toString());
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("message/rfc822");
							intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
							intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_diagnostic_info));
							intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							// Catching ActivityNotFoundException means a device with no app for
							// the send intent gets a toast instead of a crash.
							try {
								startActivity(Intent.createChooser(intent, "Send mail..."));
							} catch (android.content.ActivityNotFoundException ex) {
								Toast.makeText(MenuActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
							}
						}
					});
					warning.setNegativeButton(R.string.cancel, null);
					warning.show();
				}
			});
		}
	};

	/**
	 * Skipped in the TapPos flavor. Otherwise each call builds a fresh billing client with this
	 * activity as its purchases listener and starts connecting. The result goes to
	 * BillingSetupHandler, which keeps the client for the later history query and verification.
	 */
	private void restorePurchases() {
		if(AppFlavor.isTapPos()) return; // no need to restore for pos

		BillingClient billingClient;
		DebugLog.logDebug(tag, "restore");

		// initialize billing client
		billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
		// fetch the purchase history and check the subscription
		billingClient.startConnection(new BillingSetupHandler(this, billingClient));
	}

	@Override
	protected void setupContent() {
		ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.hide();
		setContentView(R.layout.menu);

		// A failed lookup leaves packageInfo null and the version label unset; setup goes on.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			TextView version = findViewById(R.id.version);
			version.setText(String.format(Locale.getDefault(),"V %s", packageInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// icons
		adminIcon = findViewById(R.id.menu_admin);
		statsIcon = findViewById(R.id.menu_stats);
		infoIcon = findViewById(R.id.menu_info);
		accountingIcon = findViewById(R.id.menu_accounting);
		checkOutIcon = findViewById(R.id.menu_check_out);
		reportIcon = findViewById(R.id.menu_report);
		goodsIcon = findViewById(R.id.goods_manage);
		syncButton = findViewById(R.id.sync);
		// licensing
		licenseText = findViewById(R.id.license_expire_soon);
		licenseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MenuActivity.this, LicenseActivity.class);
				startActivity(intent);
			}
		});

		// Non-TapPos flavors wire the four customer-side icons and hide the goods stock row, and
		// on tablets the two POS spacers too. TapPos flavors wire only the goods icon. goodsIcon
		// is looked up above in every flavor but gets listeners only in this else branch.
		if (!AppFlavor.isTapPosAny()) {
			customerIcon = findViewById(R.id.menu_customer);
			catalogIcon = findViewById(R.id.menu_catalog);
			scheduleIcon = findViewById(R.id.menu_schedule);
			marketingIcon = findViewById(R.id.menu_marketing);

			buttonEffect(customerIcon);
			customerIcon.setOnClickListener(menuClickListener);
			buttonEffect(catalogIcon);
			catalogIcon.setOnClickListener(menuClickListener);
			buttonEffect(scheduleIcon);
			scheduleIcon.setOnClickListener(menuClickListener);
			buttonEffect(marketingIcon);
			marketingIcon.setOnClickListener(menuClickListener);

			findViewById(R.id.goods_stock_layout).setVisibility(View.GONE);
            if(BaseApplication.isTablet) {
                findViewById(R.id.spacer_for_pos1).setVisibility(View.GONE);
                findViewById(R.id.spacer_for_pos2).setVisibility(View.GONE);
            }
		} else {
			goodsIcon = findViewById(R.id.goods_manage);
			buttonEffect(goodsIcon);
			goodsIcon.setOnClickListener(menuClickListener);
		}
		// These icons are wired in every flavor, so their ids must exist in each flavor's menu
		// layout, or the calls on the null view fail.
		buttonEffect(adminIcon);
		adminIcon.setOnClickListener(menuClickListener);
		buttonEffect(statsIcon);
		statsIcon.setOnClickListener(menuClickListener);
		buttonEffect(accountingIcon);
		accountingIcon.setOnClickListener(menuClickListener);
		buttonEffect(checkOutIcon);
		checkOutIcon.setOnClickListener(menuClickListener);
		buttonEffect(reportIcon);
		reportIcon.setOnClickListener(menuClickListener);

		buttonEffect(infoIcon);
		infoIcon.setOnClickListener(contactInfoListener);

		DebugLog.logDebug(tag, "initial restored ? " + AppPreferences.isSir());
		// isSir gates the restore: once PurchaseHistoryHandler sets it after finding and verifying
		// the subscription, later setupContent calls skip the billing connection.
		if(!AppPreferences.isSir()) restorePurchases();

		// Runs on every setupContent; the stored version check inside keeps the upgrade steps to
		// one run per version.
		handleVersionChange(this, packageInfo);
		// show backup reminder
		BackupUtil.showBackupReminder(this);
	}

	/**
	 * The subscription check, license text and availability check run only outside the TapPos
	 * flavor. The remote refresh, possible automatic backup and sync-button check run in every
	 * flavor.
	 */
	@Override
	protected void refreshOnResume() {
		if(!AppFlavor.isTapPos()) {
			checkSubscriptionValidity();
			updateLicenseMessage();
			Context context = this;
			// A checker is created only when both conditions hold, so a resume with
			// availabilityChecked already true makes no check.
			if (!BaseApplication.availabilityChecked && AvailabilityChecker.shouldCheck(this)) new AvailabilityChecker().check(context);
		}
		startRemoteCheck(this);
		// if automatic backup is due, start it
		if (!BaseApplication.backupRunning && !BaseApplication.syncRunning && BackupUtil.isAutoBackupDue() &&
				((!AppPreferences.isAutoBackupWifiOnly() && NetworkUtil.hasActiveNetwork(this))
						|| (AppPreferences.isAutoBackupWifiOnly() && NetworkUtil.isWifiConnected(this)))) {
			// Reached only when no backup or sync is running, a backup is due, and the network
			// fits the Wi-Fi-only setting: any active network when it is off, Wi-Fi when it is on.
			// The backup then starts only if the cloud account is linked.
			DebugLog.logDebug(tag, "start automatic backup");
			if(CloudSyncManager.isLinked()) BackupUtil.startOnlineBackup(getApplicationContext(), true);
		}

		// Hidden on every resume before the async check, so a button left visible earlier goes
		// away unless the new check shows it again. The listener is set again each time and always
		// opens DataSyncActivity.
		syncButton.setVisibility(View.GONE);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MenuActivity.this, DataSyncActivity.class));
			}
		});

		if (AppPreferences.isUseMultiDeviceSync() && NetworkUtil.hasActiveNetwork(this) && CloudSyncManager.isLinked()) {
			// new Handler() binds to the calling thread's looper, so the posted Runnable touches
			// syncButton there and not on the worker thread that did the fetch.
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				SyncProperties remoteProps;

				@Override
				public void run() {
					remoteProps = DataSyncExecutor.fetchSyncProperties();

					// show the sync button if the online data is newer than the local file
					handler.post(new Runnable() {
						public void run() {
							// A null result leaves the button hidden.
							if (remoteProps == null) return;
							try {
								long localTS = remoteProps.getDbTimestamp();
								boolean isIos = remoteProps.isTstampInSeconds();
								int appVersionCode = remoteProps.getAppVersionCode();
								// The value in onlineTS is the local database file's modified
								// time, and localTS is the remote timestamp. The button appears
								// when the file time is earlier and the online data is importable.
								// Example: file at 1000 and remote at 2000 passes the first test.
								// Any exception is printed and leaves the button hidden.
								long onlineTS = (new File(AppConstants.DB_FILE_PATH).lastModified());
								DebugLog.logDebugFormatted(tag, "onlineTS %d localTS %d isIOS %b", onlineTS, localTS, isIos);
								if ((onlineTS < localTS) && DataSyncExecutor.isOnlineDataImportable(MenuActivity.this, isIos, appVersionCode)) {
									syncButton.setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Acts only when a purchase date exists, today's check is not yet recorded and a network is
	 * up. With both stored values present it verifies through PurchaseCheckTask directly; if
	 * either is null it falls back to restorePurchases to get the history from the billing client
	 * first.
	 */
	private void checkSubscriptionValidity() {
	    // check validity for available subscription only
        if(SubscriptionHelper.hasPurchaseDate() && !SubscriptionHelper.isCheckedToday() && NetworkUtil.hasActiveNetwork(this)){
            DebugLog.logDebug(tag,"checking the sub validity");

            if(AppPreferences.getStoredSpt() != null && AppPreferences.getStoredPid() != null){
                new PurchaseCheckTask(this).checkSubscription(false);
            }
            else {
                restorePurchases();
            }
        }
    }

	/**
	 * Takes the first matching state in a fixed order: subscribed (empty text), then grace period
	 * or on hold, then expired, then paused, with evaluation mode as the fallback. It is
	 * package-visible because PurchaseVerifiedHandler calls it after a verification.
	 */
	final void updateLicenseMessage() {
		DebugLog.logDebug(tag, "license check");
		TextView tv = findViewById(R.id.license_expire_soon);
		if (SubscriptionHelper.isSubscribed()) {
			DebugLog.logDebug(tag, "subscription valid");
			tv.setText("");
		} else if (SubscriptionHelper.isOnGracePeriod() || SubscriptionHelper.isOnHold()) {
			tv.setText(getString(R.string.msg_check_license_payment_setting));
		} else if (SubscriptionHelper.isExpiredNotRenewing()) {
			tv.setText(R.string.msg_subscription_expired);
		} else if (SubscriptionHelper.isPaused()) {
			// Builds text like "License : Paused [ Resume(date) ]" from string resources and the
			// stored resume date.
			tv.setText(String.format("%s : %s [ %s(%s) ]", getString(R.string.license),
					getString(R.string.paused), getString(R.string.resume),
					StringUtil.formatDate(AppPreferences.getStoredDateArd())));
		} else {
			tv.setText(R.string.evaluation_mode);
		}
		SubscriptionHelper.logSubscriptionState();
	}

	/**
	 * executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
	 * instead of queuing behind them on the default serial executor.
	 */
	public static void startRemoteCheck(Context context) {
		if (SyncPolicy.isEnabled() && NetworkUtil.hasActiveNetwork(context)) {
			new BackgroundRefreshTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Required because the activity is registered as the billing client's listener. This flow only
	 * reads history and verifies and starts no purchase, so calls are only logged.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		DebugLog.logDebug(tag,"onPurchaseUpdated : not expected to be called");
	}
}
