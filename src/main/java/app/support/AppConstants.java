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

	public static final String DB_FILE_PATH = context.getDatabasePath("alrirex.db").getPath();
	// the folder the database file is in
	public static final String dbFileLegacy = context.getDatabasePath("alrirex.db").getParent();
	public static final String prefsDir = context.getApplicationInfo().dataDir + "/shared_prefs";

	public static final String APP_DATA_DIR = context.getFilesDir().getPath() + "/alrirex";
	public static final String PHOTO_DIR = APP_DATA_DIR + "/photo";
	public static final String CUSTOMER_IMAGE_DIR = PHOTO_DIR + "/customer";
	public static final String CATALOG_IMAGE_DIR = PHOTO_DIR + "/catalog";
	public static final String DRAWING_IMAGE_DIR = PHOTO_DIR + "/drawing";
	public static final String GOODS_IMAGE_DIR = PHOTO_DIR + "/goods";
	public static final String EXPENSE_IMAGE_DIR = PHOTO_DIR + "/expense";
	public static final String BACKUP_DIR = APP_DATA_DIR + "/backup";
	public static final String PAYMENT_DIR = APP_DATA_DIR + "/payment";
	public static final String LOGO_DIR = APP_DATA_DIR + "/logo";
	public static final String SPLASH_DIR = APP_DATA_DIR + "/splash";

	public static final String EXPORT_DIR = context.getCacheDir() + "/export";
	public static final String THUMBNAIL_DIR = context.getCacheDir() + "/thumbnail";
	public static final String TEMP_DIR = context.getCacheDir() + "/temp";
	// a folder a person can copy files from (the debug copy of the database)
	public static final String STORAGE_DIR = context.getExternalFilesDir(null) != null
			? context.getExternalFilesDir(null).getPath() : context.getFilesDir().getPath();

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
