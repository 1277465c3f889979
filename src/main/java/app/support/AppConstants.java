package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import au.com.alrirex.BaseApplication;

import java.io.File;

/**
 * App-wide constants: the folders the app keeps its data in, the server address (a setting), the
 * notification channel, printer models and the codes stored in the preferences.
 */
public class AppConstants {

	private static final Context context = BaseApplication.getAppContext();
	private static final SharedPreferences prefs = context.getSharedPreferences("pref_alrirex", 0);

	//------------------------------------------------------------------------//
	// folders
	//------------------------------------------------------------------------//

	public static String DB_FILE_PATH;
	// the folder the database file is in
	public static String dbFileLegacy;
	public static String prefsDir;

	public static String APP_DATA_DIR;
	public static String PHOTO_DIR;
	public static String CUSTOMER_IMAGE_DIR;
	public static String CATALOG_IMAGE_DIR;
	public static String DRAWING_IMAGE_DIR;
	public static String GOODS_IMAGE_DIR;
	public static String EXPENSE_IMAGE_DIR;
	public static String BACKUP_DIR;
	public static String PAYMENT_DIR;
	public static String LOGO_DIR;
	public static String SPLASH_DIR;

	public static String EXPORT_DIR;
	public static String THUMBNAIL_DIR;
	public static String TEMP_DIR;
	// a folder a person can copy files from (the debug copy of the database)
	public static String STORAGE_DIR;

	static {
		setFolders(context);
	}

	/** Sets the folders of the running application (again each time an application starts). */
	public static void setFolders(Context context) {
		DB_FILE_PATH = context.getDatabasePath("alrirex.db").getPath();
		dbFileLegacy = context.getDatabasePath("alrirex.db").getParent();
		prefsDir = context.getApplicationInfo().dataDir + "/shared_prefs";
		APP_DATA_DIR = context.getFilesDir().getPath() + "/alrirex";
		PHOTO_DIR = APP_DATA_DIR + "/photo";
		CUSTOMER_IMAGE_DIR = PHOTO_DIR + "/customer";
		CATALOG_IMAGE_DIR = PHOTO_DIR + "/catalog";
		DRAWING_IMAGE_DIR = PHOTO_DIR + "/drawing";
		GOODS_IMAGE_DIR = PHOTO_DIR + "/goods";
		EXPENSE_IMAGE_DIR = PHOTO_DIR + "/expense";
		BACKUP_DIR = APP_DATA_DIR + "/backup";
		PAYMENT_DIR = APP_DATA_DIR + "/payment";
		LOGO_DIR = APP_DATA_DIR + "/logo";
		SPLASH_DIR = APP_DATA_DIR + "/splash";
		EXPORT_DIR = context.getCacheDir() + "/export";
		THUMBNAIL_DIR = context.getCacheDir() + "/thumbnail";
		TEMP_DIR = context.getCacheDir() + "/temp";
		STORAGE_DIR = context.getExternalFilesDir(null) != null
				? context.getExternalFilesDir(null).getPath() : context.getFilesDir().getPath();
	}

	//------------------------------------------------------------------------//
	// server (booking, licence and SMS services): a setting, system property first
	//------------------------------------------------------------------------//

	public static final String SERVER_SCHEME = setting("server.scheme", "http");
	public static final String SERVER_HOST = setting("server.host", "127.0.0.1:8089");
	public static final String SERVER_BASE_PATH = setting("server.base.path", "/");
	// Dropbox API and content host (scheme://host:port), and the Gmail API root URL
	public static final String DROPBOX_SERVER_URL = setting("dropbox.server.url", "http://127.0.0.1:8091");
	public static final String GMAIL_SERVER_URL = setting("gmail.server.url", "http://127.0.0.1:8092/");
	// card reader firmware server (firmware info and files, speed negotiation configuration)
	public static final String FIRMWARE_SERVER_URL = setting("firmware.server.url", "http://127.0.0.1:8093");

	private static String setting(String key, String def) {
		String value = System.getProperty("app." + key);
		return value != null ? value : prefs.getString(key, def);
	}

	//------------------------------------------------------------------------//
	// others
	//------------------------------------------------------------------------//

	public static final String NOTIFICATION_CHANNEL_ID = "alrirex_default";

	public static final String SUBSCRIPTION_SKU = "subscription.monthly";

	public static final String[] PRINTER_MODELS = {"TM-T20", "TM-T82", "TM-T88V", "TM-m10", "TM-m30", "TM-P20", "TM-P60II", "TM-P80"};

	public static final String[] PAYPAL_CURRENCY_CODES = {"AUD", "BRL", "CAD", "CHF", "CZK", "DKK", "EUR", "GBP", "HKD",
			"HUF", "ILS", "JPY", "MXN", "MYR", "NOK", "NZD", "PHP", "PLN", "RUB", "SEK", "SGD", "THB", "TWD", "USD"};

	// alpha of the schedule cell colours
	public static final int scheduleCellAlpha = 160;

	// security auth method: index of the button in the security screen's toggle group
	public static final int SECURITY_METHOD_NONE = 0;
	public static final int SECURITY_METHOD_PASSWORD = 1;
	public static final int SECURITY_METHOD_FINGERPRINT = 2;

	// loyalty programme
	public static final int EARN_BY_VISIT = 0;
	public static final int EARN_BY_AMOUNT_SPENT = 1;
	public static final int REDEEM_DISCOUNT = 0;
	public static final int REDEEM_FREE_ITEM = 1;
	public static final int DISCOUNT_BY_PERCENT = 0;
	public static final int DISCOUNT_BY_AMOUNT = 1;

	// checkout discount
	public static final int DISCOUNT_MODE_TOTAL = 0;
	public static final int DISCOUNT_MODE_INDIVIDUAL = 1;
	public static final int DISCOUNT_UNIT_PERCENT = 0;
	public static final int DISCOUNT_UNIT_AMOUNT = 1;
}
