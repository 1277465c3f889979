/*
 * Serves as the app-wide Application subclass: on creation it stores itself for static access,
 * detects a debuggable build, sets up paths, fonts, preferences, the database, folders and
 * display-derived sizes, then starts background jobs. Preference upgrades are gated on the stored
 * version-history number, where 0 gets first-run defaults instead of migrations. Two repeating
 * jobs run off the main thread: a daemon Timer that uploads the local database for multi-device
 * sync, and a scheduled executor that pushes booking block slots to online booking. Both jobs
 * re-check their preferences on every tick and are cancelled before being restarted, so repeated
 * starts replace rather than stack them.
 */
package au.com.alrirex;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import au.com.alrirex.activity.BookingMessages;
import au.com.alrirex.util.AutoBookingReminderReceiver;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DataSyncExecutor;
import au.com.alrirex.util.OnlineBookingUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.SyncProperties;

import cloud.CloudSyncManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvevo.merchant.reader.api.SumUpState;

import core.CoreApplication;

import app.data.BookingMgr;
import app.data.CustomerMgr;
import app.data.DatabaseHolder;
import app.data.DbUtils;

import app.db.DatabaseHelper;

import app.support.AppConstants;
import app.support.DebugLog;
import app.support.NetworkUtil;
import app.support.ServiceRepository;
import app.support.SubscriptionHelper;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

import net.tapnail.R;

import setup.AppSetup;

import startup.StartupConfig;

/**
 * customized android Application 
 * 
 */
public class BaseApplication extends CoreApplication {

	/**
	 * Set in onCreate to an "export" and "backup" path under the cache directory; neither is
	 * created by createDirectories.
	 */
	public static String backupDir; // cacheDir
	public static String exportDir; // cacheDir
	/**
	 * Set once in onCreate from the package's debuggable flag; it disables crash collection,
	 * shortens the reflect period and bypasses the subscription check in the reflect job.
	 */
	public static boolean isDebuggable;
	public static int pendingCount;
	public static int retryCount;
	public static String appBasePath;
	public static float displayDensity;
	public static boolean isTablet;
	public static String packageName;
	public static String statusMessage;
	/**
	 * Thumbnail edge in pixels, fixed in onCreate from isTablet and displayDensity.
	 */
	public static int thumbnailSize;
	public static Typeface georgiaTypeface;
	public static Typeface typewriterTypeface;
	public static Typeface courierTypeface;
	/**
	 * Read by the auto-upload timer task; while either flag is true a tick uploads nothing.
	 */
	public static boolean uploadInProgress;
	public static boolean uploadSuspended;
	
	/**
	 * Null until onCreate assigns it, so getApplication and getAppContext are only usable after
	 * the application has been created.
	 */
	private static Application application;
	/**
	 * Replaced on each startAutoDataUploadTimer call; the previous timer is cancelled first so
	 * only one is live.
	 */
	Timer autoUploadTimer;
	/**
	 * Handle to the repeating reflect task, kept so cancelOnlineBookingReflect can stop it.
	 */
	ScheduledFuture onlineReflectFuture;
	/**
	 * Milliseconds since epoch of the last markTimestamp(true), or 0 when unmarked.
	 */
	private static long markedTimestamp;
	
	public static Bitmap logoBitmap;
	public static Bitmap splashBitmap;
	
	// init directory
	private void createDirectories() {
		// Each folder comes from AppConstants paths; a missing folder is created with its parents
		// for data, photo and backup, while payment, logo and splash use mkdir, which succeeds
		// only if the parent already exists. The customer and drawing image folders are always
		// requested and mkdirs simply returns false when they exist.
		DebugLog.logDebug("BaseApplication", "creating directory to use");
		File dataFolder = new File(AppConstants.APP_DATA_DIR);
		File photoFolder = new File(AppConstants.PHOTO_DIR);
		File backupFolder = new File(AppConstants.BACKUP_DIR);
		File paymentFolder = new File(AppConstants.PAYMENT_DIR);
		File logoFolder = new File(AppConstants.LOGO_DIR);
		File splashFolder = new File(AppConstants.SPLASH_DIR);

		if (!dataFolder.exists()) {
			DebugLog.logDebug("BaseApplication", "creating app data base folder... : " + dataFolder.getPath());
			DebugLog.logDebug("BaseApplication", dataFolder.mkdirs()+"");
		}
		if (!photoFolder.exists()) {
			DebugLog.logDebug("BaseApplication", "creating photo save folder... : " + photoFolder.getPath());
			photoFolder.mkdirs();
		}
		new File(AppConstants.CUSTOMER_IMAGE_DIR).mkdirs();
		new File(AppConstants.DRAWING_IMAGE_DIR).mkdirs();
		if (!backupFolder.exists()) {
			backupFolder.mkdirs();
		}
		if (!paymentFolder.exists()) {
			paymentFolder.mkdir();
		}
		if (!logoFolder.exists()) {
			logoFolder.mkdir();
		}
		if (!splashFolder.exists()) {
			splashFolder.mkdir();
		}

	}

	public static Application getApplication() {
		return application;
	}
	
	public static Context getAppContext() {
		// Throws a NullPointerException if called before onCreate has set the application.
		return getApplication().getApplicationContext();
	}

	public static boolean checkDebuggable(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found is treated as not debuggable.
			return false;
		}
		return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
	
	public static boolean isMarkedRecently() {
		// True only for a nonzero mark within the last 86,400,000 ms (24 hours); for example, a
		// mark set 25 hours ago returns false.
		return markedTimestamp != 0 && (markedTimestamp + 24*60*60*1000) >= System.currentTimeMillis();
	}

	/**
	 * Init display metrics
	 */
	private void initDisplayMetrics() {
		// get display size in dpi
		DisplayMetrics metrics = new DisplayMetrics();
		// Reads the default display metrics; on a rotated device width and height swap, which is
		// why landscapeMode compares them.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(metrics);
				
		displayDensity = metrics.density;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		landscapeMode = screenWidth > screenHeight;
		DebugLog.logDebugFormatted("BaseApplication", "isTablet test %f %f %b", metrics.heightPixels/displayDensity, metrics.widthPixels/displayDensity, getResources().getBoolean(R.bool.isTablet));
		// Pixels are converted to density-independent units: 1080x1920 px at density 3.0 gives
		// 360x640 dp.
		float dpHeight = metrics.heightPixels / displayDensity;
		float dpWidth = metrics.widthPixels / displayDensity;
	
		// The smaller dp dimension is used so the tablet test does not depend on orientation.
		float screenWdth = dpHeight > dpWidth ? dpWidth : dpHeight;
		// resource flag is prior if it exists
		isTablet = (screenWdth > 599.0F) || getResources().getBoolean(R.bool.isTablet);
		
		// for debug - density info
		DebugLog.logDebug("BaseApplication", "density : " + metrics.density + " densityDpi : " + metrics.densityDpi
				+ " height pixels:" + metrics.heightPixels + " widthPixels : " + metrics.widthPixels + " xdpi : "
				+ metrics.xdpi + " ydpi : " + metrics.ydpi + display.getRotation() + " rotation :"
				+ display.getRotation());
		DebugLog.logDebug("BaseApplication", "width dpi : " + metrics.widthPixels / displayDensity
				+ " height dpi : " + metrics.heightPixels / displayDensity);
		DebugLog.logDebug("BaseApplication", "isTablet() " + isTablet);
	}
	
	public static void markTimestamp(boolean isMark) {
		if (isMark) {
			// A true mark starts the 24-hour window read by isMarkedRecently; false clears it.
			markedTimestamp = System.currentTimeMillis();
		} else {
			markedTimestamp = 0;
		}
	}
	
	public void cancelAutoDataUpload() {
		DebugLog.logDebug("BaseApplication", "canceling auto data upload");
		if (autoUploadTimer != null) autoUploadTimer.cancel();
	}
	
	public void cancelOnlineBookingReflect() {
		DebugLog.logDebug("BaseApplication", "canceling online booking schedule reflect");
		// cancel(false) lets a reflect run already in progress finish instead of interrupting it.
		if (onlineReflectFuture != null && !onlineReflectFuture.isCancelled()) {
			onlineReflectFuture.cancel(false);
		}
	}

	/**
	 * init AppPreferences
	 */
	public void initPreferences() {
		// Must run before any other AppPreferences call here; every later step reads the stored
		// version-history number.
		AppPreferences.init(this);
		// change default language code
		String language = Locale.getDefault().getLanguage();
		// For stored versions 1 to 225 the language code is reset to the device language; 0 skips
		// this.
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 226) {
			AppPreferences.setLanguageCode(language);
		}
		// copy open/close time to each day of the week
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 251) {
			// For stored versions 1 to 250 the single open and close times are copied into days 1
			// to 7; a missing preference leaves that side unset for every day.
			for (int i = 1; i <= 7; i++) {
				Date openTime = null;
				if (AppPreferences.hasPreference("open.time")) {
					openTime = AppPreferences.parseTime(AppPreferences.getStringPref("open.time"));
					AppPreferences.setOpenTimeByDay(openTime, i);
				}
				Date closeTime = null;
				if (AppPreferences.hasPreference("close.time")) {
					closeTime = AppPreferences.parseTime(AppPreferences.getStringPref("close.time"));
					AppPreferences.setCloseTimeByDay(closeTime, i);
				}
			}
		}
		// set tax incl/excl for locale
		if (AppPreferences.getVersionHistoryChecked() == 0) {
			String country = Locale.getDefault().getCountry();
			// Only US and CA yield false; for example country "AU" sets tax inclusive to true and
			// "US" sets it to false.
			boolean exclByLocale = !ArrayUtils.contains(new String[]{ "US", "CA" }, country);
			DebugLog.logDebugFormatted("BaseApplication", "setting default tax incl/excl : %s incl? %b", country, exclByLocale);
			AppPreferences.setTaxInclusive(exclByLocale);
			// Sending confirmation messages is switched on only on this first-run path.
			AppPreferences.setSendConfirmationMessage(true);
		}
	}

	/**
	 * message template migration
	 */
	void migrateMessageTemplates() {
		// support backward compatibility (before ver 422)
		if( AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 422) {
			DebugLog.logDebug("BaseApplication", "ver < 422 : message template migration");
			// The shared body holds client, date, time, service and, with more than one stylist, a
			// stylist line, each ending in a newline and using BookingMessages tags as
			// placeholders.
			StringBuffer body = new StringBuffer();
			body.append(getString(R.string.client)).append(" : ").append(BookingMessages.TAG_CLIENT);
			if (AppPreferences.getLanguageCode().equals("ja")) {
				body.append(" 様"); // add honorific
			}
			if (AppFlavor.isTapGroom()) {
				body.append("(").append(BookingMessages.TAG_PARTNER).append(")"); // add partner
			}
			body.append("\n");
			body.append(getString(R.string.date)).append(" : ").append(BookingMessages.TAG_DATE).append("\n");
			body.append(getString(R.string.time)).append(" : ").append(BookingMessages.TAG_TIME).append("\n");
			if (ServiceRepository.getStylists().size() > 1) { //show stylist name when stylist size > 1
				body.append(getString(R.string.stylist)).append(" : ").append(BookingMessages.TAG_STYLIST).append("\n");		
			}
			body.append(getString(R.string.service)).append(" : ").append(BookingMessages.TAG_SERVICE).append("\n");
			// migrate reminder
			if (!StringUtil.isEmpty(AppPreferences.getTemplateReminderHeader()) 
					|| !StringUtil.isEmpty(AppPreferences.getTemplateReminderFooter())) {
				StringBuffer message = new StringBuffer();
				if (!StringUtil.isEmpty(AppPreferences.getTemplateReminderHeader())) {
					message.append(AppPreferences.getTemplateReminderHeader()).append("\n");
				}
				message.append(body);
				if (!StringUtil.isEmpty(AppPreferences.getTemplateReminderFooter())) {
					message.append(AppPreferences.getTemplateReminderFooter()).append("\n");
				}
				// A message containing the object replacement character is logged and not saved,
				// leaving the existing reminder templates as they were.
				if (StringUtil.containsObjectReplacementChar(message.toString())) {
					DebugLog.logToCrashlytics("BaseApplication", String.format("reminder migration -> object replacement char exists : %s", message.toString()));
				} else {
					AppPreferences.setTemplateReminderOthersBody1(message.toString());
					AppPreferences.setTemplateReminderSmsBody1(message.toString());
				}
			}
			// migrate confirmation
			if (!StringUtil.isEmpty(AppPreferences.getConfirmationMessageHeader()) 
					|| !StringUtil.isEmpty(AppPreferences.getConfirmationMessageFooter())) {
				StringBuffer message = new StringBuffer();
				if (!StringUtil.isEmpty(AppPreferences.getConfirmationMessageHeader())) {
					message.append(AppPreferences.getConfirmationMessageHeader()).append("\n");
				}
				message.append(body);
				if (!StringUtil.isEmpty(AppPreferences.getConfirmationMessageFooter())) {
					message.append(AppPreferences.getConfirmationMessageFooter()).append("\n");
				}
				// Same guard as for the reminder: such a confirmation message is only logged, not
				// stored.
				if (StringUtil.containsObjectReplacementChar(message.toString())) {
					DebugLog.logToCrashlytics("BaseApplication", String.format("conf migration -> object replacement char exists : %s", message.toString()));
				} else {
					AppPreferences.setTemplateConfirmationOthersBody1(message.toString());
					AppPreferences.setTemplateConfirmationSmsBody1(message.toString());
				}
			}
			
		}
		// automatically set default security action
		if (AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 428) {
			// For stored versions 1 to 427 the security method becomes password unless the admin
			// password still equals "0000", in which case it is none.
			int method = AppConstants.SECURITY_METHOD_NONE;
			if (!"0000".equals(AppPreferences.getAdminPassword())) {
				method = AppConstants.SECURITY_METHOD_PASSWORD;
			}
			AppPreferences.setSecurityAuthMethod(method);
		}
		// secd -> ed migration
		if( AppPreferences.getVersionHistoryChecked() != 0 && AppPreferences.getVersionHistoryChecked() < 430) {
			// For stored versions 1 to 429 the stored date is copied from the older preference key
			// to the newer one.
			AppPreferences.setStoredDateEd(AppPreferences.getStoredDateSecd());
		}
	}

	public void startAutoDataUploadTimer() {
		// Cancelling first keeps repeated calls from leaving several timers uploading at once.
		cancelAutoDataUpload();
		DebugLog.logDebugFormatted("BaseApplication", "multiDeviceSync %b  autoUpload %b", AppPreferences.isUseMultiDeviceSync(), AppPreferences.isAutoDataUploadForSync());
		// No timer is created unless both multi-device sync and auto upload are on.
		if (!AppPreferences.isUseMultiDeviceSync() || !AppPreferences.isAutoDataUploadForSync()) {
			return;
		}
		try {
			DebugLog.logDebugFormatted("BaseApplication", "starting the timer : interval : %d", AppPreferences.getAutoDataUploadIntervalMins());
			// Package info supplies the version code logged per tick and the version name sent
			// with each upload.
			final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			// A daemon timer thread does not keep the process alive on its own.
			autoUploadTimer = new Timer(true);	// isDaemon() = true
			// Minutes to milliseconds, for example 15 minutes gives 900,000 ms; the same value is
			// the first delay and the period.
			long repeatInterval = AppPreferences.getAutoDataUploadIntervalMins() * 60 * 1000;
			autoUploadTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The database file's modification time is the local change marker; a tick
					// does work only if it is newer than the last recorded upload time.
					File db = new File(AppConstants.DB_FILE_PATH);
					long localTimestamp = db.lastModified();
					// Preferences are checked again on every tick because they can change after
					// the timer was scheduled.
					if (AppPreferences.isUseMultiDeviceSync() && AppPreferences.isAutoDataUploadForSync() && localTimestamp > AppPreferences.getAutoDataUploadLastUploadTime()
							&& NetworkUtil.hasActiveNetwork(BaseApplication.this)	// false if not connected to network
							&& !uploadInProgress && !uploadSuspended && CloudSyncManager.isAvailable()) {
						SyncProperties property = DataSyncExecutor.fetchSyncProperties();
						int customerCount = 0;
						int bookingCount = 0;
						int appVersion = 0;
						long tStamp = 0;
						boolean tstampInSecond = false;
						// Without remote sync properties the counts, version and timestamp stay 0,
						// so the timestamp and count checks below pass.
						if (property != null) {
							// fetch customer count and booking count
							customerCount = property.getCustomerCount();
							bookingCount = property.getBookingCount();
							appVersion = property.getAppVersionCode();
							tStamp = property.getDbTimestamp();
							tstampInSecond = property.isTstampInSeconds();
							DebugLog.logDebugFormatted("BaseApplication", "DB : local:%d online:%d  Ver local:%d online:%d", localTimestamp, tStamp, pInfo.versionCode, appVersion);
						}
						
						// online counts must not exceed local counts by more than 20
						if (localTimestamp > tStamp && 
								DataSyncExecutor.isOnlineDataImportable(getApplicationContext(), tstampInSecond, appVersion)
								&& customerCount - CustomerMgr.count2() <= 20
								&& bookingCount - BookingMgr.countAll() <= 20){
							try {
								DataSyncExecutor.uploadData(AppPreferences.getDeviceNameForSync(), pInfo.versionName);
							} catch (Exception e) {
								// A failed upload is only logged; the timer keeps running and
								// retries on the next tick.
								DebugLog.logToCrashlytics("BaseApplication", String.format("auto upload failed : %s", e.toString()));
							}
						} else {
							DebugLog.logDebug("BaseApplication", "auto upload not executed");
						}
					}
				}
			}, repeatInterval, repeatInterval);	// interval for first, interval for period
			
		} catch (Exception e) {
			// If package info cannot be read the timer is never scheduled.
			if (isDebuggable) e.printStackTrace();
		}
	}
	
	public void scheduleOnlineBookingReflect() {
		cancelOnlineBookingReflect();
		DebugLog.logDebugFormatted("BaseApplication", "reflectScheduleToOnlineBooking? %b", AppPreferences.isOnlineBookingReflectBookingStatus());
		// Reflection needs both the reflect setting and a non-empty online booking account name.
		if(!AppPreferences.isOnlineBookingReflectBookingStatus() || StringUtil.isEmpty(AppPreferences.getOnlineBookingAccountName())) {
			return;
		}
		try {
			// Each call creates a new three-thread pool; only the returned future is kept.
			ScheduledExecutorService ex = Executors.newScheduledThreadPool(3);
			onlineReflectFuture = ex.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// Index 0 is the database timestamp as a Date and index 1 the record count as
					// an Integer.
					Object[] syncProperty = BookingMgr.getSyncState();
					Date dbTstamp = (Date) syncProperty[0];
					int dbCount = (Integer) syncProperty[1];
					Date lastReflectionTstamp = AppPreferences.getOnlineBookingLastReflectBookingTimestamp();
					DebugLog.logDebugFormatted("BaseApplication", "reflect schedule to online booking : run ? lastRcdCnt:dbRcdCnt -> %d:%d lastTstamp:dbTstamp -> %s:%s"
							, AppPreferences.getOnlineBookingLastReflectBookingCount(), dbCount
							, DbUtils.formatDate(AppPreferences.getOnlineBookingLastReflectBookingTimestamp()), DbUtils.formatDate(dbTstamp));
					// Slots are pushed when subscribed or debuggable, the network is up, and the
					// record count differs from the last push or the database timestamp is newer
					// than the last push, including when no push has been recorded yet.
					if((SubscriptionHelper.isSubscribed() || isDebuggable)
							&& (dbCount != AppPreferences.getOnlineBookingLastReflectBookingCount()
								|| (lastReflectionTstamp == null && dbTstamp != null)
								|| (lastReflectionTstamp != null && dbTstamp != null && dbTstamp.after(lastReflectionTstamp)))
							&& NetworkUtil.hasActiveNetwork(BaseApplication.this)) {
						DebugLog.logDebug("BaseApplication", "reflecting the data,,,");
						OnlineBookingUtil.syncBlockSlots(AppPreferences.getOnlineBookingAccountName());
						// Recording the pushed timestamp and count makes later ticks skip until
						// the booking data changes again.
						AppPreferences.setOnlineBookingLastReflectBookingTimestamp(dbTstamp);
						AppPreferences.setOnlineBookingLastReflectBookingCount(dbCount);
					} else {
						DebugLog.logDebug("BaseApplication", "no need to reflect");
					}
				}
			}, 0 ,isDebuggable ? 2 : 15, TimeUnit.MINUTES);
		} catch (Exception e) {
			if (isDebuggable) e.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so getApplication and getAppContext work for everything that runs later
		// in onCreate.
		BaseApplication.application = this;
		isDebuggable = checkDebuggable(this);
		DebugLog.logDebug("BaseApplication", "onCreate");
		// Crash collection is enabled only for non-debuggable builds.
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!isDebuggable);

		BaseApplication.packageName = getPackageName();
		// main database path
		BaseApplication.appBasePath = this.getApplicationInfo().dataDir;
		// Runs before the database is opened and before createDirectories reads the AppConstants
		// folder paths.
		AppConstants.setFolders(this);
		DebugLog.logDebugFormatted("BaseApplication", "APP_BASE_PATH : %s", appBasePath);
		BaseApplication.exportDir = this.getCacheDir() + "/export";
		BaseApplication.backupDir = this.getCacheDir() + "/backup";

		// get font
		try {
			// Each font falls back to Typeface.DEFAULT if its asset cannot be loaded, so the
			// typeface fields are never left unset.
			georgiaTypeface = Typeface.createFromAsset(getAssets(), "georgia.ttf");
		} catch (Exception e) {
			e.printStackTrace();
			georgiaTypeface = Typeface.DEFAULT;

		}
		try {
			typewriterTypeface = Typeface.createFromAsset(getAssets(), "american_typewriter_regular.ttf");
		} catch (Exception e) {
			e.printStackTrace();
			typewriterTypeface = Typeface.DEFAULT;

		}
		try {
			courierTypeface = Typeface.createFromAsset(getAssets(), "courier.ttf");
		} catch (Exception e) {
			e.printStackTrace();
			courierTypeface = Typeface.DEFAULT;
		}

		// Preferences are initialised before the database opens and before the migrations and jobs
		// that read them.
		initPreferences();
		StartupConfig.with(getApplicationContext()).setEnabled(false).apply();

		// db init
		DatabaseHolder.setDatabase(new DatabaseHelper(this).getWritableDatabase());
		DebugLog.logDebugFormatted("BaseApplication", "db path : %s", DatabaseHolder.database.getPath());
		migrateMessageTemplates();
		// local dir
		createDirectories();
		// Must run before the thumbnail size below, which reads isTablet and displayDensity.
		initDisplayMetrics();

		// thumbnail size in pixels
		if (isTablet) {
			// At density 2.0 a tablet gets 400 px and a phone 200 px.
			thumbnailSize = (int) (displayDensity * 200.0F);
		} else {
			thumbnailSize = (int) (displayDensity * 100.0F);
		}
		/************  auto execution after preference and context ********************/
		startAutoDataUploadTimer();
		scheduleOnlineBookingReflect();
		// The reminder alarm is scheduled only when the flavor is not a POS variant and the
		// reminder mode is 1 or 2.
		if (!AppFlavor.isTapPosAny() && (AppPreferences.getAutoReminderMode() == 2
				|| AppPreferences.getAutoReminderMode() == 1)) {
					AutoBookingReminderReceiver.scheduleAlarm(this);
		}
		
		SumUpState.init(this);
		
		AppSetup.init(this, true);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Closes the shared database opened in onCreate.
		DatabaseHolder.close();
	}

}
