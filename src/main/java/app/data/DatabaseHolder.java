package app.data;

import android.database.sqlite.SQLiteDatabase;

/**
 * holds the shared database connection for all DB access
 *
 */
public class DatabaseHolder {
	/**
	 * Shared by every subclass. It must be set through setDatabase before any query runs.
	 */
	public static SQLiteDatabase database;

	public static void close() {
		database.close();
	}

	public static void setDatabase(SQLiteDatabase db) {
		database = db;
	}
}
