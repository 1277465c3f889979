package app.support;

import android.content.Context;

import app.data.DatabaseHolder;
import app.db.DatabaseHelper;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.util.AppPreferences;

import net.tapnail.R;

/**
 * Start-up state for code that can run before the screens (alarm receivers), and the app's
 * strings and labels for code without a context.
 */
public class AppInitializer {

	/** True once the database is open (it is opened after the preferences). */
	public static boolean isInitialized() {
		return DatabaseHolder.database != null;
	}

	/** Opens the preferences and the database when they are not open yet. */
	public static synchronized void initialize(Context context) {
		AppPreferences.init(context.getApplicationContext());
		if (DatabaseHolder.database == null) {
			DatabaseHolder.setDatabase(new DatabaseHelper(context.getApplicationContext()).getWritableDatabase());
		}
	}

	public static String getString(int resId) {
		return BaseApplication.getAppContext().getString(resId);
	}

	/** Service menu gender code: "11" women, "12" men, others (e.g. "10") both. */
	public static String getGenderLabel(String code) {
		if ("11".equals(code)) return getString(R.string.gender_women);
		if ("12".equals(code)) return getString(R.string.gender_men);
		return getString(R.string.gender_unisex);
	}
}
