/*
 * Turns dates, flags and numbers into the text SQLite stores and back, and wraps raw queries,
 * inserts, updates, deletes and view-order moves on a SQLiteDatabase that the caller passes in.
 * The private format/parse pair behind every date helper makes a fresh SimpleDateFormat with
 * Locale.US on each call and maps null or empty input to null, so callers can pass nullable entity
 * fields straight through. The query helpers log the SQL under the caller's tag and hand back an
 * open Cursor that the caller must close. The helpers that run their own query close their cursor
 * before returning.
 */
package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.support.DebugLog;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Displayable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Conversions between entity values and the text stored in SQLite, and small query helpers.
 * Flags are stored as "1"/"0", dates as yyyy-MM-dd, booking times as yyyy-MM-dd HH:mm,
 * timestamps as SQLite's datetime() text (yyyy-MM-dd HH:mm:ss) and opening hours as HH:mm.
 */
public class DbUtils {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
    private static final String TIMESTAMP = "yyyy-MM-dd HH:mm:ss";
    private static final String TIME = "HH:mm";

    /**
     * Null in gives null out, so an unset entity date is written as SQL NULL. A fresh formatter
     * per call means no SimpleDateFormat instance is shared between callers.
     */
    private static String format(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Null, empty or unparseable text all come back as null instead of throwing, so a bad stored
     * value reads as an unset date.
     */
    private static Date parse(String value, String pattern) {
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String flagToString(boolean flag) {
        return flag ? "1" : "0";
    }

    /**
     * Only the exact text "1" is true; null, "0" and any other text are false.
     */
    public static boolean parseFlag(String value) {
        return "1".equals(value);
    }

    public static String formatDate(Date date) {
        return format(date, DATE);
    }

    public static Date parseDate(String value) {
        return parse(value, DATE);
    }

    public static String formatDateTime(Date date) {
        return format(date, DATE_TIME);
    }

    public static Date parseDateTime(String value) {
        return parse(value, DATE_TIME);
    }

    public static String formatTimestamp(Date date) {
        return format(date, TIMESTAMP);
    }

    /** A value written without seconds (yyyy-MM-dd HH:mm) is read as well. */
    public static Date parseTimestamp(String value) {
        // Text without seconds fails the HH:mm:ss pattern because the ":ss" part is missing, so
        // parse returns null and the minute-only pattern is tried next. Null comes back only when
        // both patterns fail.
        Date d = parse(value, TIMESTAMP);
        return d != null ? d : parseDateTime(value);
    }

    public static String timeToString(Date time) {
        return format(time, TIME);
    }

    public static Date parseTime(String value) {
        return parse(value, TIME);
    }

    /**
     * Null or empty text gives null. Any other text that is not a number makes Double.valueOf
     * throw NumberFormatException.
     */
    public static Double parseDouble(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        return Double.valueOf(value);
    }

    public static Double getDoubleOrNull(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column the cursor lacks, so a missing column and an SQL
        // NULL both give null.
        int idx = cursor.getColumnIndex(column);
        if (idx < 0 || cursor.isNull(idx)) {
            return null;
        }
        return cursor.getDouble(idx);
    }

    /**
     * The returned cursor is open and belongs to the caller, who must close it.
     */
    public static Cursor queryWithArgs(String sql, String[] args, SQLiteDatabase db, String tag) {
        DebugLog.logDebug(tag, sql);
        return db.rawQuery(sql, args);
    }

    public static Cursor queryWithArgs(String sql, List<String> args, SQLiteDatabase db, String tag) {
        return queryWithArgs(sql, args.toArray(new String[0]), db, tag);
    }

    /** One "?" placeholder; the argument is bound as its text. */
    public static Cursor queryWithArg(String sql, Object arg, SQLiteDatabase db, String tag) {
        // A null argument is passed on as null. Anything else is bound through toString, e.g. an
        // Integer 7 is bound as "7".
        return queryWithArgs(sql, new String[] { arg == null ? null : arg.toString() }, db, tag);
    }

    public static int countRows(String table, SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            // An empty result gives 0.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    public static Integer lastInsertId(String table, SQLiteDatabase db, String tag) {
        // Read right after an insert to learn the new row's id. It is null when the table has no
        // rows, and it names the new row only while that row holds the largest _ID.
        Cursor c = db.rawQuery("SELECT MAX(_ID) FROM " + table, null);
        try {
            Integer id = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : null;
            DebugLog.logDebug(tag, table + " last id : " + id);
            return id;
        } finally {
            c.close();
        }
    }

    public static int nextViewOrder(String table, SQLiteDatabase db, String tag) {
        Cursor c = db.rawQuery("SELECT MAX(VIEW_ORDER) FROM " + table, null);
        try {
            // One past the largest VIEW_ORDER, or 1 when the table is empty or the column is all
            // NULL. For example, a largest order of 4 gives 5, which places a new row last.
            int next = c.moveToFirst() && !c.isNull(0) ? c.getInt(0) + 1 : 1;
            DebugLog.logDebug(tag, table + " next view order : " + next);
            return next;
        } finally {
            c.close();
        }
    }

    public static long insertRow(ContentValues values, String table, SQLiteDatabase db, String tag) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long id = db.insert(table, null, values);
        DebugLog.logDebug(tag, table + " inserted : " + id);
        return id;
    }

    public static int updateRow(ContentValues values, String table, String where, Integer id, SQLiteDatabase db,
            String tag) {
        // where must hold exactly one "?", which the id fills; the return value is the number of
        // rows changed.
        int n = db.update(table, values, where, new String[] { String.valueOf(id) });
        DebugLog.logDebug(tag, table + " updated : " + id);
        return n;
    }

    public static void deleteById(Integer id, String table, SQLiteDatabase db) {
        db.delete(table, "_ID = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Drag-reorder: the moved row takes the view order of the row it was dropped on, and the rows
     * in between move one place towards the gap it left.
     */
    public static <T extends BaseEntity & Displayable> void shiftViewOrder(T moved, T replaced, String table,
            SQLiteDatabase db) {
        int from = moved.getViewOrder();
        int to = replaced.getViewOrder();
        // Dropping a row onto itself changes nothing.
        if (from == to) {
            return;
        }
        // Both updates run in one transaction, so a failure cannot leave the orders half shifted.
        db.beginTransaction();
        try {
            if (from < to) {
                // Moving down, e.g. from 2 to 5: rows 3..5 become 2..4, and the moved row then
                // takes 5. The bounds exclude from itself, so this shift leaves the moved row
                // alone.
                db.execSQL("UPDATE " + table + " SET VIEW_ORDER = VIEW_ORDER - 1 WHERE VIEW_ORDER > ? AND VIEW_ORDER <= ?",
                        new Object[] { from, to });
            } else {
                // Moving up, e.g. from 5 to 2: rows 2..4 become 3..5, and the moved row then takes
                // 2.
                db.execSQL("UPDATE " + table + " SET VIEW_ORDER = VIEW_ORDER + 1 WHERE VIEW_ORDER >= ? AND VIEW_ORDER < ?",
                        new Object[] { to, from });
            }
            // Runs after the shift, so the row already at the target position has been moved aside
            // before the moved row takes that position.
            db.execSQL("UPDATE " + table + " SET VIEW_ORDER = ? WHERE _ID = ?", new Object[] { to, moved.getId() });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
