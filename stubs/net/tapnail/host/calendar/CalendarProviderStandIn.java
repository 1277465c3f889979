// Stands in for the device calendar provider (CalendarContract, authority com.android.calendar),
// which Robolectric does not have: calendars, events and the instances of a time range, kept in an
// in-memory SQLite database. A run registers it as the host's provider:
// Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
package net.tapnail.host.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a table by the URI's first path segment: "calendars" selects Calendars and anything else
 * selects Events. Unlike the platform provider, it does not expand recurring events into separate
 * instances. Update and delete ignore the selection and match only the URI's last segment as the
 * id.
 */
public class CalendarProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, ownerAccount TEXT)");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER DEFAULT 0)");
        return true;
    }

    private static String table(Uri uri) {
        return "calendars".equals(uri.getPathSegments().get(0)) ? "Calendars" : "Events";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String columns = projection == null ? "*" : String.join(",", projection);
        if ("instances".equals(segments.get(0))) {
            // instances/when/<begin>/<end>: events overlapping the range, one instance each
            String sql = "SELECT " + columns + " FROM (SELECT _id AS event_id, calendar_id, title, description,"
                    + " dtstart AS begin, dtend AS end, allDay FROM Events WHERE dtstart < ? AND dtend > ?)"
                    + (selection == null ? "" : " WHERE " + selection)
                    + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
            // For when/100/200 this binds 200 then 100, so an event counts when dtstart < 200 and
            // dtend > 100.
            List<String> args = new ArrayList<>(Arrays.asList(segments.get(3), segments.get(2)));
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return db.rawQuery(sql, args.toArray(new String[0]));
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
