/*
 * Stores licence periods in the LICENSE table and reads back the newest one. Dates are written as
 * yyyy-MM-dd text and parsed back with the same pattern.
 */
package au.com.alrirex.data.service;

import android.content.ContentValues;
import android.database.Cursor;

import app.data.DatabaseHolder;

import au.com.alrirex.data.model.License;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The LICENSE table: registered licence periods.
 */
public class LicenseRepository {

    /**
     * A new formatter on each call, so no SimpleDateFormat state is shared between callers.
     */
    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public static void save(License license) {
        ContentValues values = new ContentValues();
        values.put("START_DATE", dateFormat().format(license.getStartDate()));
        values.put("END_DATE", dateFormat().format(license.getEndDate()));
        // The registration time uses the device's default time zone.
        values.put("REGISTER_TSTAMP", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        DatabaseHolder.database.insert("LICENSE", null, values);
    }

    /** The licence registered last, or null when none is. */
    public static License findLatest() {
        // Sorting on _ID descending with a limit of "1" picks the row inserted last.
        // Try-with-resources closes the cursor on every path.
        try (Cursor cursor = DatabaseHolder.database.query("LICENSE", new String[]{"START_DATE", "END_DATE"},
                null, null, null, null, "_ID DESC", "1")) {
            // An empty table skips this branch and ends at the null below.
            if (cursor.moveToFirst()) {
                return new License(dateFormat().parse(cursor.getString(0)), dateFormat().parse(cursor.getString(1)));
            }
        } catch (ParseException e) {
            // A stored date that no longer parses counts as no licence.
            return null;
        }
        return null;
    }
}
