package core;

import android.app.Application;
import android.graphics.Bitmap;

import app.data.DatabaseHolder;
import app.db.DatabaseHelper;
import app.support.ServiceRepository;
import au.com.alrirex.util.AppPreferences;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * The app-wide state the screens and helpers share: screen size, feature flags of this edition,
 * running background jobs, the drawings handed to the painter, and the database reopen after a
 * restore.
 */
public class CoreApplication extends Application {

	// screen size in pixels (set at start)
	public static int screenWidth;
	public static int screenHeight;
	public static boolean landscapeMode;

	// this edition: registering data and export are on; paid features follow the licence
	public static boolean registerEnabled = true;
	public static boolean exportEnabled = true;
	public static boolean showSalesRankingHeader = true;
	public static boolean isLite;
	public static boolean allFeaturesEnabled;
	public static final boolean IS_LIGHT_THEME = true;

	public static String productName;
	// the device's own number: none is known
	public static String phoneNumber = "";

	// background jobs running now
	public static volatile boolean backupRunning;
	public static volatile boolean syncRunning;
	private static volatile boolean imageSyncInProgress;
	public static boolean availabilityChecked;

	// drawings passed between the service record and the painter
	public static Bitmap drawingBitmap1;
	public static Bitmap drawingBitmap2;

	@Override
	public void onCreate() {
		super.onCreate();
		productName = getPackageName();
	}

	public static boolean isImageSyncInProgress() {
		return imageSyncInProgress;
	}

	public static void setImageSyncInProgress(boolean inProgress) {
		imageSyncInProgress = inProgress;
	}

	/**
	 * Reopens the database after its file was replaced (restore), and rereads the preferences,
	 * whose file a restore replaces too (they are opened multi-process, so this reloads them).
	 */
	public void reinitDatabase() {
		DatabaseHolder.close();
		DatabaseHolder.setDatabase(new DatabaseHelper(this).getWritableDatabase());
		AppPreferences.init(this);
		ServiceRepository.refresh();
	}

	/** Empties the app's cache folder. */
	public void clearCache() {
		File[] files = getCacheDir().listFiles();
		if (files == null) return;
		for (File f : files) {
			FileUtils.deleteQuietly(f);
		}
	}
}
