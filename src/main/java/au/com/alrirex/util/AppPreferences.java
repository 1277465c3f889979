/*
 * Keeps the app's settings in two SharedPreferences stores held in static fields, and gives each
 * setting a typed static getter and setter with its own key and default. init must run first,
 * because every accessor reads prefs or subPrefs directly. Writes to the main store mostly go
 * through the private put helpers, which apply the edit and then tell BackupManager the data
 * changed; the second store is edited directly. Some values pass through StringUtil encryption,
 * and dates and times go through three shared formatters. Bulk paths export the main store to a
 * JSON file and import selected keys from a JSON object.
 */
package au.com.alrirex.util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.Nullable;

import app.data.DbUtils;
import app.support.AppConstants;
import app.support.AvailabilityChecker;
import app.support.DebugLog;

import au.com.alrirex.BaseApplication;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.tapnail.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {

    /**
     * Stored date, time and date-time strings must match these patterns exactly. Changing a
     * pattern would make values already saved fail to parse, so their getters would return null.
     */
    private static final DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd", Locale.US);
    private static final DateFormatter timeFormat = new DateFormatter("HH:mm", Locale.US);
    private static final DateFormatter dateTimeFormat = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US);

    /**
     * Fallback colour for the booking colour and the six per-stylist cell colours when none is
     * stored; Color.rgb packs this opaque blue as 0xFF0000FF. It is a mutable public static, so
     * assigning it changes the default returned for every such key not yet stored, while stored
     * values stay as they are.
     */
    public static int defaultCellColor = Color.rgb(0, 0, 255);

    /**
     * Set by init. Every put helper calls dataChanged on it, so the platform backup service
     * schedules a backup after each single-key write to the main store.
     */
    private static BackupManager backupManager;
    /**
     * Main store, opened by init. It holds nearly every setting and is the only store touched by
     * clearPreferences, getAllPreferences, exportPreferences and importPreferencesFromJson.
     */
    private static SharedPreferences prefs;
    /**
     * Second store, opened by init. Its setters write to it directly without calling the backup
     * manager, and several of its values are held encrypted and read back through getStoredString.
     */
    private static SharedPreferences subPrefs;

    //------------------------------------------------------------------------//
    // Initialization
    //------------------------------------------------------------------------//

    public static void init(final Context context) {
        // Must run before any other method here; until then the static fields are null and every
        // accessor throws NullPointerException. Calling it again replaces both stores and the
        // backup manager with ones built from the new context.
        backupManager = new BackupManager(context);
        // Mode 4 is Context.MODE_MULTI_PROCESS, which asks the platform to reload the file when
        // another process changes it; the second store below uses mode 0, MODE_PRIVATE.
        prefs = context.getSharedPreferences("pref_alrirex", 4);
        subPrefs = context.getSharedPreferences("pref_sub", 0);
    }

    //------------------------------------------------------------------------//
    // General Utility
    //------------------------------------------------------------------------//

    public static boolean hasPreference(String key) {return prefs.contains(key);}

    /**
     * Removes every key from the main store only; the second store keeps its values, and the
     * backup manager is not told of the change. After this every main-store getter returns its
     * default until something is written again.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Shared write path for strings: apply() saves asynchronously, then dataChanged flags the
     * store for backup. Passing null removes the key under the platform editor contract, so a null
     * Date given to a date or time setter resets that setting to its getter default.
     */
    private static void putStringPref(String name, String value) {
        prefs.edit().putString(name, value).apply();
        backupManager.dataChanged();
    }

    public static String getStringPref(final String name) {
        return prefs.getString(name, null);
    }

    /**
     * Public int write path; like the other put helpers it applies one key and then notifies the
     * backup manager, so a batch of calls triggers one notification per key.
     */
    public static void putIntPref(String name, int value) {
        prefs.edit().putInt(name, value).apply();
        backupManager.dataChanged();
    }

    /**
     * Returns -1 when the key is absent, so callers cannot tell a missing key from a stored -1. It
     * throws ClassCastException if the key holds a value of another type.
     */
    public static int getIntPref(final String name) {
        return prefs.getInt(name, -1);
    }

    private static void putFloatPref(String name, float value) {
        prefs.edit().putFloat(name, value).apply();
        backupManager.dataChanged();
    }

    /**
     * Reads a float but also accepts an int under the same key. Import writes JSON whole numbers
     * with putInt, so a value like 5 arrives as an int and getFloat throws; the fallback then
     * returns 5.0f. The key must exist for that exception, so the cast default is not used in that
     * branch.
     */
    private static float getFloatPref(String name, float def) {
        try {
            return prefs.getFloat(name, def);
        }
        catch (ClassCastException e) {
            return prefs.getInt(name, (int)def);
        }
    }

    /**
     * Long write path, used for the upload time and the financial-year value stored as
     * milliseconds by its setter's parameter name.
     */
    private static void putLongPref(String name, long value) {
        prefs.edit().putLong(name, value).apply();
        backupManager.dataChanged();
    }

    private static void putBooleanPref(String name, boolean value) {
        prefs.edit().putBoolean(name, value).apply();
        backupManager.dataChanged();
    }

    /**
     * Resolves a string resource through the application object from BaseApplication; the catalog,
     * confirmation, reminder and loyalty getters use it for defaults that follow the app's
     * resources.
     */
    private static String getResourceString(int id) {
        return BaseApplication.getApplication().getString(id);
    }

    //----------------------------------------------------------------------------------------------//
    // Utility for export/import Preferences
    //----------------------------------------------------------------------------------------------//

    public static Map<String, ?> getAllPreferences() {
        // Returns every key of the main store with its stored type; nothing from the second store
        // is included.
        return prefs.getAll();
    }

    /**
     * Puts every main-store entry into one JSON object and saves its text as UTF-8, replacing the
     * file's content. Values of the second store are not written. A JSON or IO error is printed
     * and swallowed, so the caller gets no result telling it whether the file was written.
     */
    static void exportPreferences(File file) {
        JSONObject json = new JSONObject();
        Map<String, ?> map = getAllPreferences();
        try {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
            // Logs only the entry count, not the values themselves.
            DebugLog.logDebugFormatted("Preference", "pref json - %s entries", json.length());
            FileUtils.writeStringToFile(file, json.toString(), "UTF-8");
        }
        catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a fixed set of keys from a JSON object into the main store, renaming each from its
     * external key to the app key through the map built below. Keys missing from the JSON, or
     * whose values fail conversion, are skipped one at a time, so a partial import still applies
     * the rest. All changes go into one editor and are applied together at the end.
     */
    public static void importPreferencesFromJson(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        // set map (ios key, and app pref key)
        map.put("key.receipt.salon.name.1","receipt.salon.name.1");
        map.put("key.receipt.salon.name.2","receipt.salon.name.2");
        map.put("key.receipt.tel","receipt.tel.no");
        map.put("key.receipt.other.info","receipt.other.info");
        map.put("key.reminder.subject","template.reminder.title");
        // From here many entries map a key to itself; they still need listing, because only keys
        // present in this map are read from the JSON.
        map.put("template.confirmation.others.body.1","template.confirmation.others.body.1");
        map.put("template.confirmation.sms.body.1","template.confirmation.sms.body.1");
        map.put("template.reminder.others.body.1","template.reminder.others.body.1");
        map.put("template.reminder.sms.body.1","template.reminder.sms.body.1");
        map.put("template.loyalty.reward.title","template.loyalty.reward.title");
        map.put("template.loyalty.reward.others.body","template.loyalty.reward.others.body");
        map.put("template.loyalty.reward.sms.body","template.loyalty.reward.sms.body");
        map.put("use.loyalty.program","use.loyalty.program");
        map.put("loyalty.earn.spent.req.amount","loyalty.earn.spent.req.amount");
        map.put("loyalty.discount.req.point","loyalty.discount.req.point");
        map.put("loyalty.discount.type","loyalty.discount.type");
        map.put("loyalty.reward.type","loyalty.reward.type");
        map.put("loyalty.discount.amount","loyalty.discount.amount");
        map.put("loyalty.point.expiry","loyalty.point.expiry");
        map.put("loyalty.earn.only.with.service","loyalty.earn.only.with.service");
        map.put("loyalty.earn.type","loyalty.earn.type");
        map.put("loyalty.visit.earn.min.purchase","loyalty.visit.earn.min.purchase");
        map.put("schedule.time.interval","schedule.time.interval");
        map.put("key.confirmation.subject","confirmation.message.title");
        // Renamed key whose value is also converted below: the incoming month is decremented
        // before it is stored.
        map.put("fiscal.year.start.month","financial.year.start.month");
        map.put("key.same.tax.rate.for.goods.service.flg","same.taxrate.goods.service.flg");
        // Adds three entries per weekday, 21 in all; for example key.schedule.mon.open.time maps
        // to mon.open.time, the key read by getMonOpenTime, and key.schedule.mon.close.flg maps to
        // mon.close.flg, read by isMonClose.
        String [] dayList = {"mon","tue","wed","thu","fri","sat","sun"};
        for (String day:dayList) {
            map.put("key.schedule."+day+".open.time",day+".open.time");
            map.put("key.schedule."+day+".close.time",day+".close.time");
            map.put("key.schedule."+day+".close.flg",day+".close.flg");
        }
        // Thirteen catalog entries; for example catalog.category.2.1 maps to catalog.tag.2.1, the
        // key read by getCatalogTag21.
        String [] tags = {"1","1.1","1.2","2","2.1","2.2","2.3","3","3.1","3.2","3.3","3.4","3.5"};
        for (String tag:tags) {
            map.put("catalog.category."+tag,"catalog.tag."+tag);
        }
        // These two renamed flags feed isShowNonNamedStylist and isTaxInclusive.
        map.put("key.schedule.nonnamed.flg", "show.non.named.stylist");
        map.put("key.tax.include.flg", "tax.inclusive.flg");
        map.put("send.confirmation.message","send.confirmation.message");
        map.put("default.booking.length","default.booking.length");

        // update key-values in prefs
        SharedPreferences.Editor editor = prefs.edit();
        // HashMap iteration order is unspecified, but every target key appears once in the map, so
        // the order cannot change the result.
        for (String key : map.keySet()) {
            try {
                // JSONObject.get throws JSONException when the key is absent; the catch below logs
                // it and the loop moves on to the next key.
                Object obj = json.get(key);
                if (obj != null) {
                    String appPrefKey = map.get(key);
                    if (obj instanceof String) {
                        String value = (String)obj;
                        // Applies only to the open and close time keys, which the shop-hour
                        // getters parse with the HH:mm formatter. A value shorter than five
                        // characters makes substring throw, and the catch then skips that key.
                        if (appPrefKey.endsWith("open.time") || appPrefKey.endsWith("close.time")) {
                            // keep only the last five characters (HH:mm)
                            value = value.substring(value.length() - 5);
                        }
                        // The strings yes and no, in any letter case, become booleans, so flags
                        // such as the day close flags read back through getBoolean; any other
                        // string is stored as text.
                        if ("yes".equalsIgnoreCase(value)) {
                            editor.putBoolean(appPrefKey, true);
                        }
                        else if ("no".equalsIgnoreCase(value)) {
                            editor.putBoolean(appPrefKey, false);
                        }
                        else {
                            editor.putString(appPrefKey, value);
                        }
                    }
                    else if (obj instanceof Integer) {
                        // Whole numbers in int range arrive as Integer, so this branch stores
                        // ints. Float getters such as getDefaultBookingLength and getFloatPref
                        // catch the resulting ClassCastException and read the int instead.
                        int value = (Integer)obj;
                        //ios will return 1 for jan, 2 for feb
                        if (appPrefKey.equals("financial.year.start.month"))
                            value--;
                        editor.putInt(appPrefKey, value);
                    }
                    else if (obj instanceof Boolean) {
                        editor.putBoolean(appPrefKey, (Boolean)obj);
                    }
                    else if (obj instanceof Double) {
                        // Decimal numbers arrive as Double and are narrowed to float, the only
                        // fractional type SharedPreferences stores; 2.5 stays 2.5f, while 0.1
                        // becomes the nearest float.
                        editor.putFloat(appPrefKey, ((Double)obj).floatValue());
                    }
                    DebugLog.logDebugFormatted("Preference", "updating pref with Json : %s %s %s", key, appPrefKey, obj);
                }
                else {
                    DebugLog.logDebugFormatted("Preference", "data for iosKey %s not found in json", key);
                }
            }
            catch (Exception e) {
                // Catches any failure for this key alone, so one bad value never stops the rest of
                // the import.
                DebugLog.logDebugFormatted("Preference", "error %s", e.getMessage());
            }
        }
        // One apply writes every imported key together; the backup manager is not called here,
        // unlike the put helpers.
        editor.apply();
    }

    //-------------------------------//
    // Encrypted Preferences
    //-------------------------------//

    // reads an encrypted value, re-encrypting values stored with the legacy scheme
    @Nullable
    private static String getStoredString(String name, boolean isSub) {
        // The local name shadows the static field, so the write-back below goes through
        // putStringPref and subPrefs by their own paths rather than through this variable.
        SharedPreferences prefs;
        if (isSub)
            prefs = subPrefs;
        else
            prefs = AppPreferences.prefs;
        // First tries the current scheme; a null result sends the same raw text to the legacy
        // decrypt below.
        String value = StringUtil.decrypt(prefs.getString(name, null));
        // check if legacy value exists and migrate to new if found
        if (value == null ) {
            value = StringUtil.decryptLegacy(prefs.getString(name, null));
            // On a legacy hit the plain value is encrypted with the current scheme and written
            // back, so the next read succeeds on the first attempt. The main store is written
            // through putStringPref and so notifies backup; the second store is written directly.
            if (value != null) {
                DebugLog.logDebugFormatted("Preference" , "migrating to new suite : %s", name);
                if (!isSub)
                    putStringPref(name, StringUtil.encrypt(value));
                else
                    subPrefs.edit().putString(name, StringUtil.encrypt(value)).apply();
            }
        }
        // Returns plain text from either scheme, or null when neither yields a value; the date
        // getters pass this straight to their parse methods.
        return value;
    }

    // Dropbox credential
    @Nullable
    public static String getDropboxSltCredential() {
        // Returns the stored string as is, without the decrypt step that getStoredString applies.
        return getStringPref("dropbox.slt.credential");
    }
    public static void setDropboxSltCredential(String value) {
        putStringPref("dropbox.slt.credential", value);
    }

    //--------------------
    // User tokens
    //--------------------

    // Gmail
    @Nullable
    public static String getGmailOauthToken() {
        // Read and written as a plain string in the main store, so it is part of exportPreferences
        // output and is removed by clearPreferences.
        return getStringPref("gmail.oauth.token");
    }
    public static void setGmailOauthToken(String value) {
        putStringPref("gmail.oauth.token", value);
    }
    // Dropbox
    @Nullable
    public static String getDropboxAccessToken() {
        // Goes through getStoredString, so a value saved with the legacy scheme is migrated on its
        // first read.
        return getStoredString("dropbox.access.token", false);
    }
    public static void setDropboxAccessToken(String value) {
        // Encrypts before storing; the getter must keep using getStoredString rather than
        // getStringPref, or it would return the encrypted text.
        putStringPref("dropbox.access.token", StringUtil.encrypt(value));
    }

    //--------------------
    // System Encrypted
    //--------------------

    // licence check: the platform this app reports
    public static String getPlatform() {
        return "android";
    }
    // billing account id (made once, then kept)
    @Nullable
    public static String getAccountId() {
        // Plain read from the second store; null until setAccountId has run.
        return subPrefs.getString("account.id", null);
    }
    public static void setAccountId(String id) {
        // Written directly to the second store without backup notification, and not cleared by
        // clearPreferences.
        subPrefs.edit().putString("account.id", id).apply();
    }
    @Nullable
    public static String getStoredSoid() {
        // Encrypted values of the second store are read through getStoredString with isSub true,
        // which also writes migrated legacy values back into the second store.
        return getStoredString("soid", true);
    }
    public static void setStoredSoid(String orgSoId) {
        // Each setter in this block encrypts before writing, and its getter undoes that through
        // getStoredString.
        subPrefs.edit().putString("soid", StringUtil.encrypt(orgSoId)).apply();
    }
    @Nullable
    public static String getStoredPid() {
        return getStoredString("pid", true);
    }
    public static void setStoredPid(String orgPassword) {
        subPrefs.edit().putString("pid", StringUtil.encrypt(orgPassword)).apply();
    }
    @Nullable
    public static String getStoredSpt() {
        return getStoredString("spt", true);
    }
    public static void setStoredSpt(String orgSubPassword) {
        subPrefs.edit().putString("spt", StringUtil.encrypt(orgSubPassword)).apply();
    }
    @Nullable
    public static Date getStoredDateArd() {
        // Uses the date-only pattern, so only the calendar day survives a round trip; the setter
        // must keep using formatDate to match.
        return parseDate(getStoredString("ard", true));
    }
    public static void setStoredDateArd(Date date) {
        subPrefs.edit().putString("ard", StringUtil.encrypt(formatDate(date))).apply();
    }
    @Nullable
    public static Date getStoredDateEd() {
        // Reads with the date-time pattern, and parseDateTime also accepts a date-only string, so
        // either form stored under this key reads back.
        return parseDateTime(getStoredString("ed", true));
    }
    public static void setStoredDateEd(Date date) {
        // Keeps hours and minutes, unlike the other dates in this store.
        subPrefs.edit().putString("ed", StringUtil.encrypt(formatDateTime(date))).apply();
    }
    @Nullable
    public static Date getStoredDateSecd() {
        // Parsed from a date-only string held encrypted in the second store; null when absent or
        // unreadable.
        return parseDate(getStoredString("secd", true));
    }
    @Nullable
    public static Date getStoredSpd() {
        return parseDate(getStoredString("spd", true));
    }
    public static void setStoredSpd(Date date) {
        subPrefs.edit().putString("spd", StringUtil.encrypt(formatDate(date))).apply();
    }
    @Nullable
    public static Date getStoredSvcd() {
        return parseDate(getStoredString("svcd", true));
    }
    public static void setStoredSvcd(Date date) {
        subPrefs.edit().putString("svcd", StringUtil.encrypt(formatDate(date))).apply();
    }

    //----------------------------------------------------------------------------------------------//
    // Date Format Utility
    //----------------------------------------------------------------------------------------------//

    @Nullable
    static Date parseDate(String src) {
        // Null input returns null without logging, so an absent key reads as a null date.
        if (src == null)
            return null;
        try {
            return dateFormat.parse(src);
        }
        catch (ParseException pe) {
            // A malformed string is logged and read as null instead of throwing to the caller.
            DebugLog.logInfo("EntityMgr", "Parse fail " + pe.getMessage());
            return null;
        }
    }

    /**
     * Returns null for a null date, and through putStringPref that null removes the key.
     */
    static String formatDate(Date date) {
        if (date != null)
            return dateFormat.format(date);
        return null;
    }
    @Nullable
    static Date parseDateTime(String src) {
        if (src == null)
            return null;
        try {
            // Tries the full yyyy-MM-dd HH:mm pattern first.
            return dateTimeFormat.parse(src);
        }
        catch (ParseException pe) {
            DebugLog.logInfo("Preference", "Parse fail " + pe.getMessage());
            // Falls back to the date-only pattern, so a string written by formatDate still parses
            // under a date-time key; if both fail the result is null.
            return parseDate(src);
        }
    }
    static String formatDateTime(Date date) {
        if (date != null)
            return dateTimeFormat.format(date);
        return null;
    }

    @Nullable
    public static Date parseTime(String src) {
        if (src == null)
            return null;
        try {
            // Parses HH:mm strings such as the 10:00 and 17:00 defaults used by the shop-hour
            // getters.
            return timeFormat.parse(src);
        }
        catch (ParseException pe) {
            DebugLog.logInfo("Preference", "Parse fail " + pe.getMessage());
        }
        // A malformed time returns null, which the shop-hour getters pass on to their callers.
        return null;
    }

    /**
     * Private counterpart of parseTime used by the per-day setters; a null time yields null and so
     * removes the key.
     */
    private static String formatTime(Date time) {
        if (time != null)
            return timeFormat.format(time);
        return null;
    }

    //--------------------//
    // User Name Password
    //--------------------//

    public static String getAdminPassword() {
        // Default 0000 when nothing is stored; isPasswordProtectAccounting compares against this
        // same value to choose its own default.
        return prefs.getString("admin.password", "0000");
    }
    public static void setAdminPassword(String value) {
        putStringPref("admin.password", value);
    }

    //--------------------//
    // Data Backup
    //--------------------//

    // Firebase Account
    @Nullable
    public static String getFirebaseAccount() {
        return prefs.getString("firebase.account", null);
    }
    public static void setFirebaseAccount(String value) {
        putStringPref("firebase.account", value);
    }

    // Auto Backup Flag
    public static boolean isAutoBackupEnabled() {
        return prefs.getBoolean("auto.backup.enabled.flg", false);
    }
    public static void setAutoBackupEnabled(boolean value) {
        putBooleanPref("auto.backup.enabled.flg", value);
    }
    // Auto Backup Completion Notification
    public static boolean isAutoBackupNotifyWhenComplete() {
        return prefs.getBoolean("auto.backup.notify.when.complete.flg", true);
    }
    public static void setAutoBackupNotifyWhenComplete(boolean value) {
        putBooleanPref("auto.backup.notify.when.complete.flg", value);
    }
    // Auto Backup Interval
    public static int getAutoBackupInterval() {
        return prefs.getInt("auto.backup.interval", 7);
    }
    public static void setAutoBackupInterval(int value) {
        putIntPref("auto.backup.interval", value);
    }
    public static boolean isAutoBackupWifiOnly() {
        // Both methods use this exact key spelling; changing it on one side would leave stored
        // flags unread.
        return prefs.getBoolean("auto.bakcup.wifi.only", false);
    }
    public static void setAutoBackupWifiOnly(boolean value) {
        putBooleanPref("auto.bakcup.wifi.only", value);
    }
    // Dropbox Last Backup Datetime
    @Nullable
    public static Date getAutoBackupDropboxLastBackupDateTime() {
        // Stored with the date-time pattern; a missing or unparseable value reads as null.
        return parseDateTime(prefs.getString("auto.backup.dropbox.last.bakup.datetime", null));
    }
    public static void setAutoBackupDropboxLastBackupDateTime(Date lastBackupDateTime) {
        // A null date removes the key, so the getter then returns null.
        putStringPref("auto.backup.dropbox.last.bakup.datetime", formatDateTime(lastBackupDateTime));
    }

    //-------------------------------//
    // Automatic Reminder Setting
    //-------------------------------//

    // Flag
    public static boolean isAutoReminderUse() {
        return prefs.getBoolean("auto.reminder.use.flg", false);
    }
    public static void setAutoReminderUse(boolean isUse) {
        putBooleanPref("auto.reminder.use.flg", isUse);
    }
    // SendTime
    public static int getAutoReminderSendTime() {
        // Defaults to 17, paired with the minutes default of 0 from the next getter.
        return prefs.getInt("auto.reminder.send.time", 17);
    }
    public static void setAutoReminderSendTime(int time) {
        putIntPref("auto.reminder.send.time", time);
    }
    // SendMinutes
    public static int getAutoReminderSendMinutes() {
        return prefs.getInt("auto.reminder.send.minutes", 0);
    }
    public static void setAutoReminderSendMinutes(int minutes) {
        putIntPref("auto.reminder.send.minutes", minutes);
    }
    // Reminder Mode
    public static int getAutoReminderMode() {
        // With no stored mode the default comes from the on/off flag: true gives 1, false gives 0.
        // Once a mode is saved, the flag no longer affects this getter.
        return prefs.getInt("auto.reminder.mode", isAutoReminderUse() ? 1 : 0);
    }
    public static void setAutoReminderMode(int mode) {
        putIntPref("auto.reminder.mode", mode);
    }
    // TargetBookingOffset
    public static int getAutoReminderTargetBookingOffset () {
        // Default 1 when nothing is stored; the setter's parameter names the unit as days.
        return prefs.getInt("auto.reminder.target.booking.offset", 1);
    }
    public static void setAutoReminderTargetBookingOffset (int days) {
        putIntPref("auto.reminder.target.booking.offset", days);
    }

    //-------------------------------//
    // Auto Data Upload for Sync
    //-------------------------------//

    // Flag
    public static boolean isAutoDataUploadForSync() {
        return prefs.getBoolean("auto.data.upload.for.sync.flg", false);
    }
    public static void setAutoDataUploadForSync(boolean isUse) {
        putBooleanPref("auto.data.upload.for.sync.flg", isUse);
    }
    // Interval
    public static int getAutoDataUploadIntervalMins() {
        // Default 10 when nothing is stored; the key names the unit as minutes.
        return prefs.getInt("auto.data.upload.for.sync.interval.mins", 10);
    }
    public static void setAutoDataUploadIntervalMins(int minutes) {
        putIntPref("auto.data.upload.for.sync.interval.mins", minutes);
    }
    // LastUploadTime
    public static long getAutoDataUploadLastUploadTime() {
        // Returns 0 when no upload time has been stored.
        return prefs.getLong("auto.data.upload.for.sync.last.upload.time", 0);
    }
    public static void setAutoDataUploadLastUploadTime(long lastUploadTime) {
        putLongPref("auto.data.upload.for.sync.last.upload.time", lastUploadTime);
    }

    //-------------------------------//
    // Paypal Here
    //-------------------------------//

    public static boolean isPaypalHereIntegration() {
        // Read only here; it also sets the default of getCardReaderIntegrationType.
        return prefs.getBoolean("paypal.here.integration.flg", false);
    }
    // paypal merchant account
    @Nullable
    public static String getPaypalMerchantAccount() {
        return prefs.getString("paypal.merchant.account", null);
    }
    public static void setPaypalMerchantAccount(String account) {
        putStringPref("paypal.merchant.account", account);
    }
    // paypal currency
    public static String getPaypalCurrencyCode() {
        Currency defaultCurrency;
        try {
            // Currency.getInstance(Locale) throws IllegalArgumentException when the locale has no
            // country or its country has no currency, and USD is used then.
            defaultCurrency = Currency.getInstance(Locale.getDefault());
        }
        catch (IllegalArgumentException ile) {
            defaultCurrency = Currency.getInstance("USD");
        }
        DebugLog.logDebugFormatted("Preference"
                , "defaultLocale %s defaultCurrency %s"
                , Locale.getDefault().getDisplayName(), defaultCurrency.getCurrencyCode());
        // Falls back to USD unless the locale's currency code is listed in
        // AppConstants.PAYPAL_CURRENCY_CODES.
        String currencyCode = "USD";
        String defaultCurrencySymbol = "$";
        if (defaultCurrency.getSymbol() != null) defaultCurrencySymbol = defaultCurrency.getSymbol();
        // check if default currency code is supported by paypal
        for (int i = 0; i < AppConstants.PAYPAL_CURRENCY_CODES.length; i++) {
            // Exact, case-sensitive match on the ISO 4217 code; the first match ends the scan.
            if (AppConstants.PAYPAL_CURRENCY_CODES[i].equals(defaultCurrency.getCurrencyCode())) {
                currencyCode = defaultCurrency.getCurrencyCode();
                break;
            }
        }
        // A stored code always wins; the locale-based value is only the default, so a stored EUR
        // is returned even when the device currency is in the list.
        return prefs.getString("paypal.currency.code", currencyCode);
    }
    public static void setPaypalCurrencyCode(String currencyCode) {
        putStringPref("paypal.currency.code", currencyCode);
    }

    //-------------------------------//
    // Card Reader Integration Type
    //-------------------------------//
    public static int getCardReaderIntegrationType() {
        // With no stored type the default follows the PayPal Here flag: true gives 1, false gives
        // 0.
        return prefs.getInt("card.reader.integration.type",
                isPaypalHereIntegration() ? 1 : 0);
    }
    public static void setCardReaderIntegrationType(final int value) {
        putIntPref("card.reader.integration.type", value);
    }

    //-------------------------------//
    // Online Booking
    //-------------------------------//

    @Nullable
    public static String getOnlineBookingAccountName() {
        return prefs.getString("online.booking.account.name", null);
    }
    public static void setOnlineBookingAccountName(String name) {
        putStringPref("online.booking.account.name", name);
    }
    public static int getOnlineBookingLastReflectBookingCount() {
        // Default 0 when nothing is stored.
        return prefs.getInt("online.booking.last.reflect.booking.count", 0);
    }
    public static void setOnlineBookingLastReflectBookingCount(int count) {
        putIntPref("online.booking.last.reflect.booking.count", count);
    }
    @Nullable
    public static Date getOnlineBookingLastReflectBookingTimestamp() {
        // Uses the DbUtils timestamp format rather than this class's formatters, so the stored
        // string must come from DbUtils.formatTimestamp as the setter writes it.
        return DbUtils.parseTimestamp(prefs.getString("online.booking.last.reflect.booking.tstamp", null));
    }
    public static void setOnlineBookingLastReflectBookingTimestamp(Date date) {
        putStringPref("online.booking.last.reflect.booking.tstamp", DbUtils.formatTimestamp(date));
    }
    public static boolean isOnlineBookingReflectBookingStatus() {
        // Defaults to false when nothing is stored.
        return prefs.getBoolean("online.booking.reflect.booking.status", false);
    }
    public static void setOnlineBookingReflectBookingStatus(boolean reflect) {
        putBooleanPref("online.booking.reflect.booking.status", reflect);
    }
    @Nullable
    public static String getOnlineBookingSalonEmail() {
        return prefs.getString("online.booking.salon.email", null);
    }
    public static void setOnlineBookingSalonEmail(String email) {
        putStringPref("online.booking.salon.email", email);
    }
    @Nullable
    public static String getOnlineBookingSalonName() {
        return prefs.getString("online.booking.salon.name", null);
    }
    public static void setOnlineBookingSalonName(String name) {
        putStringPref("online.booking.salon.name", name);
    }
    @Nullable
    public static String getOnlineBookingSalonTel() {
        return prefs.getString("online.booking.salon.tel", null);
    }
    public static void setOnlineBookingSalonTel(String tel) {
        putStringPref("online.booking.salon.tel", tel);
    }

    //----------------------------------------------------------------------------------------------//
    // Preferences
    //----------------------------------------------------------------------------------------------//

    // sub ----------------------------//

    public static int getCr() {
        // Values in this group live in the second store, are written directly without backup
        // notification, and are left alone by clearPreferences, export and import. The int getters
        // default to -1 and the boolean getters to false.
        return subPrefs.getInt("cr", -1);
    }
    public static void setCr(int cr) {
        subPrefs.edit().putInt("cr", cr).apply();
    }
    public static String getGa2() {
        // Returns null when nothing is stored.
        return subPrefs.getString("ga2", null);
    }
    public static void setGa2(String ga2) {
        subPrefs.edit().putString("ga2", ga2).apply();
    }
    public static boolean isIr() {
        return subPrefs.getBoolean("ir", false);
    }
    public static void setIr(boolean isIr) {
        subPrefs.edit().putBoolean("ir", isIr).apply();
    }
    public static int getPs() {
        return subPrefs.getInt("ps", -1);
    }
    public static void setPs(int ps) {
        subPrefs.edit().putInt("ps", ps).apply();
    }
    public static boolean isSir() {
        return subPrefs.getBoolean("sir", false);
    }
    public static void setSir(boolean isSir) {
        subPrefs.edit().putBoolean("sir", isSir).apply();
    }

    // user ---------------------------//

    // Language
    @Nullable
    public static String getLanguageCode() {
        // When nothing is stored, defaults to the device locale's language code.
        return prefs.getString("language.code", Locale.getDefault().getLanguage() == null ? "en" : Locale.getDefault().getLanguage());
    }
    public static void setLanguageCode(String code) {
        putStringPref("language.code", code);
    }
    // TimeFormat
    public static String getTimeFormatCode() {
        // Codes are stored as strings, not ints; default "1".
        return prefs.getString("time.format.code", "1");
    }
    public static void setTimeFormatCode(String code) {
        putStringPref("time.format.code", code);
    }
    // Date Format
    public static String getDateFormatCode() {
        // The default is chosen by language first, then country: ja, zh or ko give 0 whatever the
        // country, US or CA give 2, anything else 1. So zh with country CA gives 0, en with CA
        // gives 2, and en with AU gives 1.
        String language = Locale.getDefault().getLanguage();
        String def;
        if ("ja".equals(language) || "zh".equals(language) || "ko".equals(language))
            def = "0";
        else if ("US".equals(Locale.getDefault().getCountry()) || "CA".equals(Locale.getDefault().getCountry()))
            def = "2";
        else def = "1";
        return prefs.getString("date.format.code", def);
    }
    public static void setDateFormatCode(String code) {
        putStringPref("date.format.code", code);
    }
    // PriceRoundOffCode
    @Nullable
    public static String getPriceRoundoffCode() {
        // Same language test as the date format: ja, zh or ko default to 0, every other language
        // to 2.
        String language = Locale.getDefault().getLanguage();
        String def;
        if ("ja".equals(language) || "zh".equals(language) || "ko".equals(language))
            def = "0";
        else
            def = "2";
        return prefs.getString("price.roundoff.code", def);
    }
    public static void setPriceRoundoffCode(String code) {
        putStringPref("price.roundoff.code", code);
    }
    // Currency
    @Nullable
    public static String getCurrencySymbol() {
        Currency defaultCurrency;
        try {
            // Same fallback as getPaypalCurrencyCode: a locale without a usable currency falls
            // back to USD.
            defaultCurrency = Currency.getInstance(Locale.getDefault());
        }
        catch (IllegalArgumentException ile) {
            defaultCurrency = Currency.getInstance("USD");
        }
        DebugLog.logDebugFormatted("Preference"
                , "defaultLocale %s defaultCurrency %s"
                , Locale.getDefault().getDisplayName(), defaultCurrency.getCurrencyCode());
        String currencySymbol = "$";
        // The locale's symbol becomes the default, for example $ for a US locale; a stored symbol
        // is returned instead when present.
        if (defaultCurrency.getSymbol() != null) currencySymbol = defaultCurrency.getSymbol();
        return prefs.getString("currency.symbol", currencySymbol);
    }
    public static void setCurrencySymbol(String currencySymbol) {
        putStringPref("currency.symbol", currencySymbol);
    }
    // SmsCountryCode
    @Nullable
    public static String getSmsCountryCode() {
        String country = Locale.getDefault().getCountry();
        // An empty country, as with a language-only locale, defaults to US.
        if (StringUtil.isEmpty(country))
            country = "US";
        // Both methods use this exact key spelling; changing it on one side would strand stored
        // values.
        return prefs.getString("sms.counrty.code", country);
    }
    public static void setSmsCountryCode(String code) {
        putStringPref("sms.counrty.code", code);
    }
    // FinancialYearStartMonth
    public static int getFinancialYearStartMonth() {
        // Reads the country from the app resources' configuration rather than Locale.getDefault,
        // so the two can differ if the app sets its own locale.
        String country = BaseApplication.getApplication().getResources().getConfiguration().locale.getCountry();
        int def = 0;
        // Months are zero-based, matching the import's decrement: AU and NZ get 6, HK, GB, SG and
        // ZA get 3, US gets 9, any other country 0.
        if ("AU".equals(country) || "NZ".equals(country)) def = 6;
        else if ("HK".equals(country) || "GB".equals(country) || "SG".equals(country) || "ZA".equals(country)) def = 3;
        else if ("US".equals(country)) def = 9;
        return prefs.getInt("financial.year.start.month", def);
    }
    public static void setFinancialYearStartMonth(int month) {
        putIntPref("financial.year.start.month", month);
    }

    // receipt -----------------------//
    // SalonName1
    @Nullable
    public static String getReceiptSalonName1() {
        return prefs.getString("receipt.salon.name.1", null);
    }
    public static void setReceiptSalonName1(String name) {
        putStringPref("receipt.salon.name.1", name);
    }
    // SalonName2
    @Nullable
    public static String getReceiptSalonName2() {
        return prefs.getString("receipt.salon.name.2", null);
    }
    public static void setReceiptSalonName2(String name) {
        putStringPref("receipt.salon.name.2", name);
    }
    // TelNo
    @Nullable
    public static String getReceiptTelNo() {
        return prefs.getString("receipt.tel.no", null);
    }
    public static void setReceiptTelNo(String tel) {
        putStringPref("receipt.tel.no", tel);
    }
    // PaperWitdh
    public static int getReceiptPaperWidthCode() {
        return prefs.getInt("receipt.paper.width.code", 0);
    }
    public static void setReceiptPaperWidthCode(int code) {
        putIntPref("receipt.paper.width.code", code);
    }
    // PrinterModel
    @Nullable
    public static String getReceiptPrinterModel() {
        // Defaults to the first entry of AppConstants.PRINTER_MODELS; reordering that array
        // changes the default for anyone without a stored model.
        return prefs.getString("receipt.printer.model", AppConstants.PRINTER_MODELS[0]);
    }
    public static void setReceiptPrinterModel(String model) {
        putStringPref("receipt.printer.model", model);
    }
    // PrinterConnectionType
    public static int getReceiptPrinterConnectionType() {
        return prefs.getInt("receipt.printer.connection.type", 0);
    }
    public static void setReceiptPrinterConnectionType(int type) {
        putIntPref("receipt.printer.connection.type", type);
    }
    // PrinterLanguageCode
    public static int getReceiptPrinterLanguageCode() {
        return prefs.getInt("receipt.printer.language.code", 0);
    }
    public static void setReceiptPrinterLanguageCode(int code) {
        putIntPref("receipt.printer.language.code", code);
    }
    // PrinterAddress
    @Nullable
    public static String getReceiptPrinterAddress() {
        return prefs.getString("receipt.printer.address", null);
    }
    public static void setReceiptPrinterAddress(String address) {
        putStringPref("receipt.printer.address", address);
    }
    // OtherInfo
    @Nullable
    public static String getReceiptOtherInfo() {
        return prefs.getString("receipt.other.info", null);
    }
    public static void setReceiptOtherInfo(String otherInfo) {
        putStringPref("receipt.other.info", otherInfo);
    }
    // CcMyself
    public static boolean isReceiptCcMyself() {
        // Defaults to true, like the confirmation, reminder and loyalty cc-myself flags.
        return prefs.getBoolean("receipt.cc.myself", true);
    }
    public static void setReceiptCcMyself(boolean ccMyself) {
        putBooleanPref("receipt.cc.myself", ccMyself);
    }
    // printer settings specific for epos/espc
    // PrinterName
    @Nullable
    public static String getReceiptEposPrinterName() {
        return prefs.getString("receipt.epos.printer.name", null);
    }
    public static void setReceiptEposPrinterName(String name) {
        putStringPref("receipt.epos.printer.name", name);
    }
    // PrinterAddress
    @Nullable
    public static String getReceiptEposPrinterAddress() {
        return prefs.getString("receipt.epos.printer.address", null);
    }
    public static void setReceiptEposPrinterAddress(String address) {
        putStringPref("receipt.epos.printer.address", address);
    }
    // PrinterName
    @Nullable
    public static String getReceiptEspcPrinterName() {
        return prefs.getString("receipt.espc.printer.name", null);
    }
    public static void setReceiptEspcPrinterName(String name) {
        putStringPref("receipt.espc.printer.name", name);
    }

    // shop --------------------------//

    // ShopHours-Open
    public static Date getSunOpenTime() {
        // Shop-hour getters parse an HH:mm string with defaults of 10:00 to open and 17:00 to
        // close; the keys match those written by import, such as sun.open.time.
        return parseTime(prefs.getString("sun.open.time", "10:00"));
    }
    public static void setSunOpenTime(Date time) {
        // formatTime keeps only HH:mm, so any date part of the argument is dropped; a null time
        // removes the key and the default returns.
        putStringPref("sun.open.time", formatTime(time));
    }
    public static Date getMonOpenTime() {
        return parseTime(prefs.getString("mon.open.time", "10:00"));
    }
    public static void setMonOpenTime(Date time) {
        putStringPref("mon.open.time", formatTime(time));
    }
    public static Date getTueOpenTime() {
        return parseTime(prefs.getString("tue.open.time", "10:00"));
    }
    public static void setTueOpenTime(Date time) {
        putStringPref("tue.open.time", formatTime(time));
    }
    public static Date getWedOpenTime() {
        return parseTime(prefs.getString("wed.open.time", "10:00"));
    }
    public static void setWedOpenTime(Date time) {
        putStringPref("wed.open.time", formatTime(time));
    }
    public static Date getThuOpenTime() {
        return parseTime(prefs.getString("thu.open.time", "10:00"));
    }
    public static void setThuOpenTime(Date time) {
        putStringPref("thu.open.time", formatTime(time));
    }
    public static Date getFriOpenTime() {
        return parseTime(prefs.getString("fri.open.time", "10:00"));
    }
    public static void setFriOpenTime(Date time) {
        putStringPref("fri.open.time", formatTime(time));
    }
    public static Date getSatOpenTime() {
        return parseTime(prefs.getString("sat.open.time", "10:00"));
    }
    public static void setSatOpenTime(Date time) {
        putStringPref("sat.open.time", formatTime(time));
    }
    // ShopHours-Close
    public static Date getSunCloseTime() {
        return parseTime(prefs.getString("sun.close.time", "17:00"));
    }
    public static void setSunCloseTime(Date time) {
        putStringPref("sun.close.time", formatTime(time));
    }
    public static Date getMonCloseTime() {
        return parseTime(prefs.getString("mon.close.time", "17:00"));
    }
    public static void setMonCloseTime(Date time) {
        putStringPref("mon.close.time", formatTime(time));
    }
    public static Date getTueCloseTime() {
        return parseTime(prefs.getString("tue.close.time", "17:00"));
    }
    public static void setTueCloseTime(Date time) {
        putStringPref("tue.close.time", formatTime(time));
    }
    public static Date getWedCloseTime() {
        return parseTime(prefs.getString("wed.close.time", "17:00"));
    }
    public static void setWedCloseTime(Date time) {
        putStringPref("wed.close.time", formatTime(time));
    }
    public static Date getThuCloseTime() {
        return parseTime(prefs.getString("thu.close.time", "17:00"));
    }
    public static void setThuCloseTime(Date time) {
        putStringPref("thu.close.time", formatTime(time));
    }
    public static Date getFriCloseTime() {
        return parseTime(prefs.getString("fri.close.time", "17:00"));
    }
    public static void setFriCloseTime(Date time) {
        putStringPref("fri.close.time", formatTime(time));
    }
    public static Date getSatCloseTime() {
        return parseTime(prefs.getString("sat.close.time", "17:00"));
    }
    public static void setSatCloseTime(Date time) {
        putStringPref("sat.close.time", formatTime(time));
    }
    // ShopHours-Close flags
    public static boolean isSunClose() {
        // Close flags default to false, so every day counts as open until set.
        return prefs.getBoolean("sun.close.flg", false);
    }
    public static void setSunClose(boolean b) {
        putBooleanPref("sun.close.flg", b);
    }
    public static boolean isMonClose() {
        return prefs.getBoolean("mon.close.flg", false);
    }
    public static void setMonClose(boolean b) {
        putBooleanPref("mon.close.flg", b);
    }
    public static boolean isTueClose() {
        return prefs.getBoolean("tue.close.flg", false);
    }
    public static void setTueClose(boolean b) {
        putBooleanPref("tue.close.flg", b);
    }
    public static boolean isWedClose() {
        return prefs.getBoolean("wed.close.flg", false);
    }
    public static void setWedClose(boolean b) {
        putBooleanPref("wed.close.flg", b);
    }
    public static boolean isThuClose() {
        return prefs.getBoolean("thu.close.flg", false);
    }
    public static void setThuClose(boolean b) {
        putBooleanPref("thu.close.flg", b);
    }
    public static boolean isFriClose() {
        return prefs.getBoolean("fri.close.flg", false);
    }
    public static void setFriClose(boolean b) {
        putBooleanPref("fri.close.flg", b);
    }
    public static boolean isSatClose() {
        return prefs.getBoolean("sat.close.flg", false);
    }
    public static void setSatClose(boolean b) {
        putBooleanPref("sat.close.flg", b);
    }
    // ShopHours-Earliest/Latest OpenTime
    public static Date getEarliestOpenTime() {
        // Starts from Monday and keeps the earlier value over Tuesday to Sunday, so the result is
        // the smallest open time of all seven days. Closed-day flags are not consulted, so a
        // closed day's stored time still counts.
        Date earliestOpenTime = getMonOpenTime();
        // Each replacing step calls the day getter again, so that day's string is read and parsed
        // a second time.
        if (AvailabilityChecker.isAfter(earliestOpenTime, getTueOpenTime()))
            earliestOpenTime = getTueOpenTime();
        if (AvailabilityChecker.isAfter(earliestOpenTime, getWedOpenTime()))
            earliestOpenTime = getWedOpenTime();
        if (AvailabilityChecker.isAfter(earliestOpenTime, getThuOpenTime()))
            earliestOpenTime = getThuOpenTime();
        if (AvailabilityChecker.isAfter(earliestOpenTime, getFriOpenTime()))
            earliestOpenTime = getFriOpenTime();
        if (AvailabilityChecker.isAfter(earliestOpenTime, getSatOpenTime()))
            earliestOpenTime = getSatOpenTime();
        if (AvailabilityChecker.isAfter(earliestOpenTime, getSunOpenTime()))
            earliestOpenTime = getSunOpenTime();
        return earliestOpenTime;
    }
    // ShopHours-Earliest/Latest CloseTime
    public static Date getEarliestCloseTime() {
        // Keeps a day's close time whenever it is after the current one, so the result is the
        // latest close time of the week; with Monday 17:00, Saturday 19:00 and the rest 17:00 it
        // returns 19:00. Closed-day flags are not consulted.
        Date earliestCloseTime = getMonCloseTime();
        if (AvailabilityChecker.isAfter(getTueCloseTime(), earliestCloseTime))
            earliestCloseTime = getTueCloseTime();
        if (AvailabilityChecker.isAfter(getWedCloseTime(), earliestCloseTime))
            earliestCloseTime = getWedCloseTime();
        if (AvailabilityChecker.isAfter(getThuCloseTime(), earliestCloseTime))
            earliestCloseTime = getThuCloseTime();
        if (AvailabilityChecker.isAfter(getFriCloseTime(), earliestCloseTime))
            earliestCloseTime = getFriCloseTime();
        if (AvailabilityChecker.isAfter(getSatCloseTime(), earliestCloseTime))
            earliestCloseTime = getSatCloseTime();
        if (AvailabilityChecker.isAfter(getSunCloseTime(), earliestCloseTime))
            earliestCloseTime = getSunCloseTime();
        return earliestCloseTime;
    }
    // Get specific day
    public static Date getOpenTimeByDay(int day) {
        // Day numbers follow java.util.Calendar: 2 is MONDAY through 7 SATURDAY. Any other value,
        // including SUNDAY's 1 and out-of-range numbers, falls through to Sunday.
        switch (day) {
            case 2:
                return getMonOpenTime();
            case 3:
                return getTueOpenTime();
            case 4:
                return getWedOpenTime();
            case 5:
                return getThuOpenTime();
            case 6:
                return getFriOpenTime();
            case 7:
                return getSatOpenTime();
            default:
                return getSunOpenTime();
        }
    }
    // Save specific day
    public static void setOpenTimeByDay(Date date, int day) {
        // Same numbering as getOpenTimeByDay; an unknown day number writes Sunday's time.
        switch (day) {
            case 2:
                setMonOpenTime(date);
                break;
            case 3:
                setTueOpenTime(date);
                break;
            case 4:
                setWedOpenTime(date);
                break;
            case 5:
                setThuOpenTime(date);
                break;
            case 6:
                setFriOpenTime(date);
                break;
            case 7:
                setSatOpenTime(date);
                break;
            default:
                setSunOpenTime(date);
        }
    }
    public static Date getCloseTimeByDay (int day) {
        // Same numbering; any value outside 2 to 7 returns Sunday's close time.
        switch (day) {
            case 2:
                return getMonCloseTime();
            case 3:
                return getTueCloseTime();
            case 4:
                return getWedCloseTime();
            case 5:
                return getThuCloseTime();
            case 6:
                return getFriCloseTime();
            case 7:
                return getSatCloseTime();
            default:
                return getSunCloseTime();
        }
    }
    public static void setCloseTimeByDay(Date closeTime, int day) {
        // Same numbering; any value outside 2 to 7 writes Sunday's close time.
        switch (day) {
            case 2:
                setMonCloseTime(closeTime);
                break;
            case 3:
                setTueCloseTime(closeTime);
                break;
            case 4:
                setWedCloseTime(closeTime);
                break;
            case 5:
                setThuCloseTime(closeTime);
                break;
            case 6:
                setFriCloseTime(closeTime);
                break;
            case 7:
                setSatCloseTime(closeTime);
                break;
            default:
                setSunCloseTime(closeTime);
        }
    }
    public static boolean isCloseFlagByDay(int day) {
        // Same numbering; any value outside 2 to 7 reports Sunday's close flag.
        switch (day) {
            case 2:
                return isMonClose();
            case 3:
                return isTueClose();
            case 4:
                return isWedClose();
            case 5:
                return isThuClose();
            case 6:
                return isFriClose();
            case 7:
                return isSatClose();
            default:
                return isSunClose();
        }
    }

    // Tax ---------------------------//

    public static boolean isTaxInclusive() {
        // Defaults to inclusive; import can set this key from key.tax.include.flg.
        return prefs.getBoolean("tax.inclusive.flg", true);
    }
    public static void setTaxInclusive(boolean inclusive) {
        putBooleanPref("tax.inclusive.flg", inclusive);
    }
    public static boolean isSameTaxrateGoodsService() {
        // Defaults to true; import writes this key from key.same.tax.rate.for.goods.service.flg.
        return prefs.getBoolean("same.taxrate.goods.service.flg", true);
    }
    public static void setSameTaxrateGoodsService(boolean same) {
        putBooleanPref("same.taxrate.goods.service.flg", same);
    }

    // password protect --------------//

    public static int getSecurityAuthMethod() {
        // Default 0 when nothing is stored.
        return prefs.getInt("security.auth.method", 0);
    }
    public static void setSecurityAuthMethod(int method) {
        putIntPref("security.auth.method", method);
    }
    // PasswordProtect
    public static boolean isPasswordProtectAccounting() {
        // With no stored flag, accounting is protected by default only when the admin password
        // differs from 0000; after setAdminPassword with 1234 and no saved flag, this returns
        // true.
        return prefs.getBoolean("password.protect.accounting.flg", !"0000".equals(getAdminPassword()));
    }
    public static void setPasswordProtectAccounting(boolean b) {
        putBooleanPref("password.protect.accounting.flg", b);
    }
    public static boolean isPasswordProtectGoods() {
        // The other protection flags default to false regardless of the password.
        return prefs.getBoolean("password.protect.goods.flg", false);
    }
    public static void setPasswordProtectGoods(boolean b) {
        putBooleanPref("password.protect.goods.flg", b);
    }
    public static boolean isPasswordProtectMarketing() {
        return prefs.getBoolean("password.protect.marketing.flg", false);
    }
    public static void setPasswordProtectMarketing(boolean b) {
        putBooleanPref("password.protect.marketing.flg", b);
    }
    public static boolean isPasswordProtectReport() {
        return prefs.getBoolean("password.protect.report.flg", false);
    }
    public static void setPasswordProtectReport(boolean b) {
        putBooleanPref("password.protect.report.flg", b);
    }
    public static boolean isPasswordProtectStatistics() {
        return prefs.getBoolean("password.protect.statistics.flg", false);
    }
    public static void setPasswordProtectStatistics(boolean b) {
        putBooleanPref("password.protect.statistics.flg", b);
    }

    // Catalog (Lebel) ---------------//

    public static String getCatalogTag1() {
        // Catalog tag getters fall back to the matching string resource, so the default follows
        // the app resources while a stored or imported tag stays fixed.
        return prefs.getString("catalog.tag.1", getResourceString(R.string.catalog_category_1));
    }
    public static void setCatalogTag1(String tag) {
        putStringPref("catalog.tag.1", tag);
    }
    public static String getCatalogTag11() {
        return prefs.getString("catalog.tag.1.1", getResourceString(R.string.catalog_category_1_1));
    }
    public static void setCatalogTag11(String tag) {
        putStringPref("catalog.tag.1.1", tag);
    }
    public static String getCatalogTag12() {
        return prefs.getString("catalog.tag.1.2", getResourceString(R.string.catalog_category_1_2));
    }
    public static void setCatalogTag12(String tag) {
        putStringPref("catalog.tag.1.2", tag);
    }
    public static String getCatalogTag2() {
        return prefs.getString("catalog.tag.2", getResourceString(R.string.catalog_category_2));
    }
    public static void setCatalogTag2(String tag) {
        putStringPref("catalog.tag.2", tag);
    }
    public static String getCatalogTag21() {
        return prefs.getString("catalog.tag.2.1", getResourceString(R.string.catalog_category_2_1));
    }
    public static void setCatalogTag21(String tag) {
        putStringPref("catalog.tag.2.1", tag);
    }
    public static String getCatalogTag22() {
        return prefs.getString("catalog.tag.2.2", getResourceString(R.string.catalog_category_2_2));
    }
    public static void setCatalogTag22(String tag) {
        putStringPref("catalog.tag.2.2", tag);
    }
    public static String getCatalogTag23() {
        return prefs.getString("catalog.tag.2.3", getResourceString(R.string.catalog_category_2_3));
    }
    public static void setCatalogTag23(String tag) {
        putStringPref("catalog.tag.2.3", tag);
    }
    public static String getCatalogTag3() {
        return prefs.getString("catalog.tag.3", getResourceString(R.string.catalog_category_3));
    }
    public static void setCatalogTag3(String tag) {
        putStringPref("catalog.tag.3", tag);
    }
    public static String getCatalogTag31() {
        return prefs.getString("catalog.tag.3.1", getResourceString(R.string.catalog_category_3_1));
    }
    public static void setCatalogTag31(String tag) {
        putStringPref("catalog.tag.3.1", tag);
    }
    public static String getCatalogTag32() {
        return prefs.getString("catalog.tag.3.2", getResourceString(R.string.catalog_category_3_2));
    }
    public static void setCatalogTag32(String tag) {
        putStringPref("catalog.tag.3.2", tag);
    }
    public static String getCatalogTag33() {
        return prefs.getString("catalog.tag.3.3", getResourceString(R.string.catalog_category_3_3));
    }
    public static void setCatalogTag33(String tag) {
        putStringPref("catalog.tag.3.3", tag);
    }
    public static String getCatalogTag34() {
        return prefs.getString("catalog.tag.3.4", getResourceString(R.string.catalog_category_3_4));
    }
    public static void setCatalogTag34(String tag) {
        putStringPref("catalog.tag.3.4", tag);
    }
    public static String getCatalogTag35() {
        return prefs.getString("catalog.tag.3.5", getResourceString(R.string.catalog_category_3_5));
    }
    public static void setCatalogTag35(String tag) {
        putStringPref("catalog.tag.3.5", tag);
    }


    // device ------------------------//

    // NameForSync
    public static String getDeviceNameForSync() {
        // Defaults to manufacturer and model joined by one space, read from android.os.Build.
        return prefs.getString("device.name.for.sync", Build.MANUFACTURER + " " + Build.MODEL);
    }
    public static void setDeviceNameForSync(String name) {
        putStringPref("device.name.for.sync", name);
    }
    // MultiDeviceSync
    public static boolean isUseMultiDeviceSync() {
        // Defaults to false when nothing is stored.
        return prefs.getBoolean("use.multi.device.sync", false);
    }
    public static void setUseMultiDeviceSync(boolean use) {
        putBooleanPref("use.multi.device.sync", use);
    }

    // schedule ----------------------//

    public static void clearScheduleColors() {
        // Removes the booking, overlap, general, Google calendar, walk-in and six per-stylist cell
        // colours so their getters return defaults again; the kennel check-in and check-out
        // colours and the per-stylist ids are kept. One apply writes all removals, with no backup
        // notification.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("schedule.color.booking");
        editor.remove("schedule.color.booking.overlap.1");
        editor.remove("schedule.color.booking.overlap.2");
        editor.remove("schedule.color.booking.overlap.3");
        editor.remove("schedule.color.booking.overlap.4");
        editor.remove("schedule.color.general.appointment");
        editor.remove("schedule.color.google.calendar");
        editor.remove("schedule.color.walk.in");
        editor.remove("schedule.cell.sm.color.1");
        editor.remove("schedule.cell.sm.color.2");
        editor.remove("schedule.cell.sm.color.3");
        editor.remove("schedule.cell.sm.color.4");
        editor.remove("schedule.cell.sm.color.5");
        editor.remove("schedule.cell.sm.color.6");
        editor.apply();
    }
    // TimeInterval
    public static int getScheduleTimeInterval() {
        // Default 15; import can replace it from schedule.time.interval.
        return prefs.getInt("schedule.time.interval", 15);
    }
    public static void setScheduleTimeInterval(int value) {
        putIntPref("schedule.time.interval", value);
    }
    // ShowTextOnBookingCell
    public static boolean isShowTextOnBookingCell() {
        return prefs.getBoolean("show.text.on.booking.cell.flg", false);
    }
    public static void setShowTextOnBookingCell(boolean flag) {
        putBooleanPref("show.text.on.booking.cell.flg", flag);
    }
    // Booking overlap color 1
    public static int getScheduleColorBookingOverlap1() {
        // Colours are packed ARGB ints from Color.rgb with alpha 255; rgb(0, 255, 127) is
        // 0xFF00FF7F.
        return prefs.getInt("schedule.color.booking.overlap.1", Color.rgb(0, 255, 127));
    }
    public static void setScheduleColorBookingOverlap1(int color) {
        putIntPref("schedule.color.booking.overlap.1", color);
    }
    // LgGreenOverlapColor (Lawn Green)
    public static int getScheduleColorBookingOverlap2() {
        return prefs.getInt("schedule.color.booking.overlap.2", Color.rgb(124, 252, 0));
    }
    public static void setScheduleColorBookingOverlap2(int color) {
        putIntPref("schedule.color.booking.overlap.2", color);
    }
    // Booking overlap color 3
    public static int getScheduleColorBookingOverlap3() {
        return prefs.getInt("schedule.color.booking.overlap.3", Color.rgb(107, 89, 204));
    }
    public static void setScheduleColorBookingOverlap3(int color) {
        putIntPref("schedule.color.booking.overlap.3", color);
    }
    // AquaOverlapColor
    public static int getScheduleColorBookingOverlap4() {
        return prefs.getInt("schedule.color.booking.overlap.4", Color.rgb(0, 255, 255));
    }
    public static void setScheduleColorBookingOverlap4(int color) {
        putIntPref("schedule.color.booking.overlap.4", color);
    }
    // GeneralBooking Color
    public static int getScheduleColorGeneralAppointment() {
        return prefs.getInt("schedule.color.general.appointment", Color.rgb(255, 255, 0));
    }
    public static void setScheduleColorGeneralAppointment(int color) {
        putIntPref("schedule.color.general.appointment", color);
    }
    // GoogleCalendar Color
    public static int getScheduleColorGoogleCalendar() {
        return prefs.getInt("schedule.color.google.calendar", Color.rgb(102, 51, 0));
    }
    public static void setScheduleColorGoogleCalendar(int color) {
        putIntPref("schedule.color.google.calendar", color);
    }
    // Booking Color
    public static int getScheduleColorBooking() {
        // Falls back to the public defaultCellColor, read at call time.
        return prefs.getInt("schedule.color.booking", defaultCellColor);
    }
    public static void setScheduleColorBooking(int color) {
        putIntPref("schedule.color.booking", color);
    }
    // WalkIn Color
    public static int getScheduleColorWalkIn() {
        return prefs.getInt("schedule.color.walk.in", Color.rgb(232, 116, 21));
    }
    public static void setScheduleColorWalkIn(int color) {
        putIntPref("schedule.color.walk.in", color);
    }
    // CalendarStartDayOfWeek
    public static int getCalendarStartDayOfWeek() {
        // Default 2, which is Monday in the numbering the by-day methods use.
        return prefs.getInt("calendar.start.day.of.week", 2);
    }
    public static void setCalendarStartDayOfWeek(int startDay) {
        putIntPref("calendar.start.day.of.week", startDay);
    }
    // UseKennel
    public static boolean isUseKennel() {
        // Defaults to false when nothing is stored.
        return prefs.getBoolean("use.kennel.flg", false);
    }
    public static void setUseKennelFlg(boolean b) {
        putBooleanPref("use.kennel.flg", b);
    }
    // CheckInColor
    public static int getScheduleColorKennelCheckIn() {
        return prefs.getInt("schedule.color.kennel.check.in", Color.rgb(0, 204, 0));
    }
    public static void setScheduleColorKennelCheckIn(int color) {
        putIntPref("schedule.color.kennel.check.in", color);
    }
    // CheckOutColor
    public static int getScheduleColorKennelCheckOut() {
        return prefs.getInt("schedule.color.kennel.check.out", Color.rgb(255, 0, 127));
    }
    public static void setScheduleColorKennelCheckOut(int color) {
        putIntPref("schedule.color.kennel.check.out", color);
    }
    // GoogleCalendarSync
    public static boolean isSyncGoogleCalendar() {
        return prefs.getBoolean("sync.google.calendar.flg", false);
    }
    public static void setSyncGoogleCalendar(boolean sync) {
        putBooleanPref("sync.google.calendar.flg", sync);
    }
    // ShowGoogleCalendarEvent
    public static boolean isShowGoogleCalendarEvent() {
        return prefs.getBoolean("show.google.calendar.event.flg", false);
    }
    public static void setShowGoogleCalendarEvent(boolean show) {
        putBooleanPref("show.google.calendar.event.flg", show);
    }
    // ShowNonNamedStylist
    public static boolean isShowNonNamedStylist() {
        return prefs.getBoolean("show.non.named.stylist", false);
    }
    public static void setShowNonNamedStylist(boolean show) {
        putBooleanPref("show.non.named.stylist", show);
    }
    // InfomationMessageShowed
    public static boolean isScheduleInstructionShowed() {
        // Defaults to false, so the getter reports not shown until the setter stores true.
        return prefs.getBoolean("schedule.instruction.showed.flg", false);
    }
    public static void setScheduleInstructionShowed(boolean b) {
        putBooleanPref("schedule.instruction.showed.flg", b);
    }
    // GridStylistColumnNumber(horizontal)
    public static int getScheduleLastStylistColumnNumberProgress() {
        // Default -1 when nothing is stored, unlike the day column default of 3 below.
        return prefs.getInt("schedule.last.stylist.column.number.progress", -1);
    }
    public static void setScheduleLastStylistColumnNumberProgress(int progress) {
        putIntPref("schedule.last.stylist.column.number.progress", progress);
    }
    // GridDayColumnNumber
    public static int getScheduleLastDayColumnNumberProgress() {
        return prefs.getInt("schedule.last.day.column.number.progress", 3);
    }
    public static void setScheduleLastDayColumnNumberProgress(int progress) {
        putIntPref("schedule.last.day.column.number.progress", progress);
    }
    // DisplayPageOfExcessStylist
    public static int getScheduleLastPageNumForExcessStylist() {
        // Default 0 when nothing is stored.
        return prefs.getInt("schedule.last.page.num.for.excess.stylist", 0);
    }
    public static void setScheduleLastPageNumForExcessStylist(int progress) {
        putIntPref("schedule.last.page.num.for.excess.stylist", progress);
    }
    // VerticalZoomScrollPosition
    public static int getScheduleVerticalZoomProgress() {
        // This key uses underscores, unlike the dotted keys elsewhere; it must stay as written for
        // stored values to be found.
        return prefs.getInt("schedule_vertical_zoom_progress", 10);
    }
    public static void setScheduleVerticalZoomProgress(int progress) {
        putIntPref("schedule_vertical_zoom_progress", progress);
    }
    // LastSelectedStylist
    public static int getScheduleLastSelectedStylistId() {
        // Default 0 when nothing is stored.
        return prefs.getInt("schedule.last.selected.stylist.id", 0);
    }
    public static void setScheduleLastSelectedStylistId(int id) {
        putIntPref("schedule.last.selected.stylist.id", id);
    }
    // DefaultBookingLength
    public static float getDefaultBookingLength() {
        // Defaults to 1.0f. Import stores a JSON whole number with putInt and a decimal with
        // putFloat, so either type can be present under this key.
        float retVal;
        try {
            retVal = prefs.getFloat("default.booking.length", 1.0f);
        }
        // the value may have been stored as an int
        catch (ClassCastException e) {
            // An int such as 2 written by import reads back as 2.0f.
            retVal = prefs.getInt("default.booking.length", 1);
        }
        return retVal;
    }
    public static void setDefaultBookingLength(float value) {
        putFloatPref("default.booking.length", value);
    }

    // calendar ----------------------//

    // CellSmStylist 1
    public static int getScheduleCellSmId1() {
        // Six slots, each pairing an id that defaults to -1 with a cell colour that defaults to
        // defaultCellColor; clearScheduleColors resets the slot colours but not the ids.
        return prefs.getInt("schedule.cell.sm.id.1", -1);
    }
    public static void setScheduleCellSmId1(int stylistId) {
        putIntPref("schedule.cell.sm.id.1", stylistId);
    }
    public static int getScheduleCellSmColor1() {
        return prefs.getInt("schedule.cell.sm.color.1", defaultCellColor);
    }
    public static void setScheduleCellSmColor1(int color) {
        putIntPref("schedule.cell.sm.color.1", color);
    }
    // CellSmStylist 2
    public static int getScheduleCellSmId2() {
        return prefs.getInt("schedule.cell.sm.id.2", -1);
    }
    public static void setScheduleCellSmId2(int stylistId) {
        putIntPref("schedule.cell.sm.id.2", stylistId);
    }
    public static int getScheduleCellSmColor2() {
        return prefs.getInt("schedule.cell.sm.color.2", defaultCellColor);
    }
    public static void setScheduleCellSmColor2(int color) {
        putIntPref("schedule.cell.sm.color.2", color);
    }
    // CellSmStylist 3
    public static int getScheduleCellSmId3() {
        return prefs.getInt("schedule.cell.sm.id.3", -1);
    }
    public static void setScheduleCellSmId3(int stylistId) {
        putIntPref("schedule.cell.sm.id.3", stylistId);
    }
    public static int getScheduleCellSmColor3() {
        return prefs.getInt("schedule.cell.sm.color.3", defaultCellColor);
    }
    public static void setScheduleCellSmColor3(int color) {
        putIntPref("schedule.cell.sm.color.3", color);
    }
    // CellSmStylist 4
    public static int getScheduleCellSmId4() {
        return prefs.getInt("schedule.cell.sm.id.4", -1);
    }
    public static void setScheduleCellSmId4(int stylistId) {
        putIntPref("schedule.cell.sm.id.4", stylistId);
    }
    public static int getScheduleCellSmColor4() {
        return prefs.getInt("schedule.cell.sm.color.4", defaultCellColor);
    }
    public static void setScheduleCellSmColor4(int color) {
        putIntPref("schedule.cell.sm.color.4", color);
    }
    // CellSmStylist 5
    public static int getScheduleCellSmId5() {
        return prefs.getInt("schedule.cell.sm.id.5", -1);
    }
    public static void setScheduleCellSmId5(int stylistId) {
        putIntPref("schedule.cell.sm.id.5", stylistId);
    }
    public static int getScheduleCellSmColor5() {
        return prefs.getInt("schedule.cell.sm.color.5", defaultCellColor);
    }
    public static void setScheduleCellSmColor5(int color) {
        putIntPref("schedule.cell.sm.color.5", color);
    }
    // CellSmStylist 6
    public static int getScheduleCellSmId6() {
        return prefs.getInt("schedule.cell.sm.id.6", -1);
    }
    public static void setScheduleCellSmId6(int stylistId) {
        putIntPref("schedule.cell.sm.id.6", stylistId);
    }
    public static int getScheduleCellSmColor6() {
        return prefs.getInt("schedule.cell.sm.color.6", defaultCellColor);
    }
    public static void setScheduleCellSmColor6(int color) {
        putIntPref("schedule.cell.sm.color.6", color);
    }

    // template-confirmation ---------//

    // General
    // Footer
    @Nullable
    public static String getConfirmationMessageFooter() {
        return prefs.getString("confirmation.message.footer", null);
    }
    // Header
    @Nullable
    public static String getConfirmationMessageHeader() {
        return prefs.getString("confirmation.message.header", null);
    }
    // Title
    public static String getConfirmationMessageTitle() {
        // Default title from the booking_confirmation resource; import can set it from
        // key.confirmation.subject.
        return prefs.getString("confirmation.message.title", getResourceString(R.string.booking_confirmation));
    }
    public static void setConfirmationMessageTitle(String title) {
        putStringPref("confirmation.message.title", title);
    }
    // SendAutomatically
    public static boolean isSendConfirmationMessage() {
        // Defaults to false; import can set it from send.confirmation.message.
        return prefs.getBoolean("send.confirmation.message", false);
    }
    public static void setSendConfirmationMessage(boolean send) {
        putBooleanPref("send.confirmation.message", send);
    }
    public static boolean isConfirmationCcMyself() {
        return prefs.getBoolean("confirmation.cc.myself", true);
    }
    public static void setConfirmationCcMyself(boolean ccMyself) {
        putBooleanPref("confirmation.cc.myself", ccMyself);
    }

    // SMS
    public static String getTemplateConfirmationSmsBody1() {
        // The SMS and other-channel templates share the same resource default until either is
        // saved separately.
        return prefs.getString("template.confirmation.sms.body.1", getResourceString(R.string.default_confirmation_template));
    }
    public static void setTemplateConfirmationSmsBody1(String body1) {
        putStringPref("template.confirmation.sms.body.1", body1);
    }

    // Others
    public static String getTemplateConfirmationOthersBody1() {
        return prefs.getString("template.confirmation.others.body.1", getResourceString(R.string.default_confirmation_template));
    }
    public static void setTemplateConfirmationOthersBody1(String body1) {
        putStringPref("template.confirmation.others.body.1", body1);
    }

    // template-reminder -------------//

    // SMS
    public static String getTemplateReminderSmsBody1() {
        return prefs.getString("template.reminder.sms.body.1", getResourceString(R.string.default_reminder_template));
    }
    public static void setTemplateReminderSmsBody1(String body1) {
        // A null body throws NullPointerException at contains; a rejected body leaves the earlier
        // stored template in place.
        if (body1.contains("\uFFFC")) // values containing the object replacement character are not stored
            return;
        putStringPref("template.reminder.sms.body.1", body1);
    }

    // Others
    public static String getTemplateReminderOthersBody1() {
        return prefs.getString("template.reminder.others.body.1", getResourceString(R.string.default_reminder_template));
    }
    public static void setTemplateReminderOthersBody1(String body1) {
        putStringPref("template.reminder.others.body.1", body1);
    }
    // Header
    @Nullable
    public static String getTemplateReminderHeader() {
        return prefs.getString("template.reminder.header", null);
    }
    // Footer
    @Nullable
    public static String getTemplateReminderFooter() {
        return prefs.getString("template.reminder.footer", null);
    }
    // Title
    public static String getTemplateReminderTitle() {
        // Default from the reminder_subject resource; import fills it from key.reminder.subject.
        return prefs.getString("template.reminder.title", getResourceString(R.string.reminder_subject));
    }
    public static void setTemplateReminderTitle(String title) {
        putStringPref("template.reminder.title", title);
    }
    // CcMyself
    public static boolean isReminderCcMyself() {
        return prefs.getBoolean("reminder.cc.myself", true);
    }
    public static void setReminderCcMyself(boolean ccMyself) {
        putBooleanPref("reminder.cc.myself", ccMyself);
    }

    // loyalty -----------------------//

    // General
    public static boolean isUseLoyaltyProgram() {
        // Defaults to false; import can set it from use.loyalty.program.
        return prefs.getBoolean("use.loyalty.program", false);
    }
    public static void setUseLoyaltyProgram(boolean use) {
        putBooleanPref("use.loyalty.program", use);
    }
    public static int getLoyaltyPointExpiry() {
        // Default 0 when nothing is stored; the setter names the unit as months.
        return prefs.getInt("loyalty.point.expiry", 0);
    }
    public static void setLoyaltyPointExpiry(int months) {
        putIntPref("loyalty.point.expiry", months);
    }

    // Template-LoyaltyReward
    // SMS
    public static String getTemplateLoyaltyRewardSmsBody() {
        return prefs.getString("template.loyalty.reward.sms.body", getResourceString(R.string.default_loyalty_reward_template));
    }
    public static void setTemplateLoyaltyRewardSmsBody(String body) {
        putStringPref("template.loyalty.reward.sms.body", body);
    }
    // Others
    public static String getTemplateLoyaltyRewardOthersBody() {
        return prefs.getString("template.loyalty.reward.others.body", getResourceString(R.string.default_loyalty_reward_template));
    }
    public static void setTemplateLoyaltyRewardOthersBody(String body) {
        putStringPref("template.loyalty.reward.others.body", body);
    }
    // Title
    public static String getTemplateLoyaltyRewardTitle() {
        // Builds the default from the loyalty_program resource plus the first salon name in square
        // brackets when that name is non-empty, so resource text T and salon S give T [S]; a
        // stored title replaces all of it.
        String rewardTitle = getResourceString(R.string.loyalty_program);
        if (!StringUtil.isEmpty(getReceiptSalonName1()))
            rewardTitle += " [" + getReceiptSalonName1() + "]";
        return prefs.getString("template.loyalty.reward.title", rewardTitle);
    }
    public static void setTemplateLoyaltyRewardTitle(String title) {
        putStringPref("template.loyalty.reward.title", title);
    }
    // CcMyself
    public static boolean isLoyaltyRewardCcMyself() {
        return prefs.getBoolean("loyalty.reward.cc.myself", true);
    }

    // loyalty-1. earn settings
    public static float getLoyaltyEarnSpentReqAmount() {
        // Read through getFloatPref, so an int written by import is accepted.
        return getFloatPref("loyalty.earn.spent.req.amount", 0f);
    }
    public static void setLoyaltyEarnSpentReqAmount(float value) {
        putFloatPref("loyalty.earn.spent.req.amount", value);
    }
    public static int getLoyaltyEarnType() {
        // Default 0 when nothing is stored.
        return prefs.getInt("loyalty.earn.type", 0);
    }
    public static void setLoyaltyEarnType(int type) {
        putIntPref("loyalty.earn.type", type);
    }
    public static double getLoyaltyVisitEarnMinPurchase() {
        // Stored as a float, so the double round trip loses precision: 0.1 is saved as 0.1f and
        // reads back as 0.10000000149011612.
        return getFloatPref("loyalty.visit.earn.min.purchase", 0);
    }
    public static void setLoyaltyVisitEarnMinPurchase(double value) {
        putFloatPref("loyalty.visit.earn.min.purchase", (float)value);
    }
    public static boolean isLoyaltyEarnOnlyWithService() {
        return prefs.getBoolean("loyalty.earn.only.with.service", false);
    }
    public static void setLoyaltyEarnOnlyWithService(boolean only) {
        putBooleanPref("loyalty.earn.only.with.service", only);
    }

    // loyalty-2. reward settings
    public static boolean isTipEnabled() {
        // Defaults to on unless the locale language is ja or AppFlavor.isTapPosAny returns true; a
        // stored flag overrides both.
        boolean defaultValue = !"ja".equals(Locale.getDefault().getLanguage()) && !AppFlavor.isTapPosAny();
        return prefs.getBoolean("tip.enable.flg", defaultValue);
    }
    public static void setTipEnableFlg(boolean enable) {
        putBooleanPref("tip.enable.flg", enable);
    }
    public static int getLoyaltyRewardType() {
        // Default 0 when nothing is stored.
        return prefs.getInt("loyalty.reward.type", 0);
    }
    public static void setLoyaltyRewardType(int type) {
        putIntPref("loyalty.reward.type", type);
    }
    public static int getLoyaltyDiscountReqPoint() {
        return prefs.getInt("loyalty.discount.req.point", 0);
    }
    public static void setLoyaltyDiscountReqPoint(int point) {
        putIntPref("loyalty.discount.req.point", point);
    }
    public static int getLoyaltyDiscountType() {
        return prefs.getInt("loyalty.discount.type", 0);
    }
    public static void setLoyaltyDiscountType(int type) {
        putIntPref("loyalty.discount.type", type);
    }
    public static float getLoyaltyDiscountAmount() {
        // Read through getFloatPref, so an int written by import is accepted.
        return getFloatPref("loyalty.discount.amount", 0f);
    }

    public static void setLoyaltyDiscountAmount(float value) {
        putFloatPref("loyalty.discount.amount", value);
    }

    // invoice -----------------------//

    public static String getInvoicePaymentInfo() {
        return prefs.getString("invoice.payment.info", null);
    }
    public static void setInvoicePaymentInfo(String paymentInfo) {
        putStringPref("invoice.payment.info", paymentInfo);
    }

    // checkout ----------------------//

    public static int getNextPaymentNo() {
        // Defaults to 1; this class only stores and returns the number and never advances it
        // itself.
        return prefs.getInt("next.payment.no", 1);
    }
    public static void setNextPaymentNo(int paymentNo) {
        putIntPref("next.payment.no", paymentNo);
    }
    public static int getCheckoutDiscountMode() {
        // Default 0 when nothing is stored.
        return prefs.getInt("checkout.discount.mode", 0);
    }
    public static void setCheckoutDiscountMode(int mode) {
        putIntPref("checkout.discount.mode", mode);
    }
    public static int getCheckoutTotalDiscountUnit() {
        return prefs.getInt("checkout.total.discount.unit", 0);
    }
    public static void setCheckoutTotalDiscountUnit(int unit) {
        putIntPref("checkout.total.discount.unit", unit);
    }

    // customer ----------------------//

    public static int getCustomerSearchTarget() {
        // Default 0 when nothing is stored.
        return prefs.getInt("customer.search.target", 0);
    }
    public static void setCustomerSearchTarget(int target) {
        putIntPref("customer.search.target", target);
    }

    // backup ------------------------//

    // LastBackupNotificationDate
    @Nullable
    public static Date getLastBackupRemindDate() {
        // Uses the date-time pattern, with the date-only fallback from parseDateTime.
        return parseDateTime(prefs.getString("last.backup.remind.date", null));
    }
    public static void setLastBackupRemindDate(Date date) {
        putStringPref("last.backup.remind.date", formatDateTime(date));
    }

    // user --------------------------//

    // ReviewKnowledge
    public static boolean isReviewOut() {
        return prefs.getBoolean("review.out.out", false);
    }
    public static void setReviewOut(boolean out) {
        putBooleanPref("review.out.out", out);
    }
    // ReviewAskCount
    public static int getReviewAskCount() {
        // Default 0 when nothing is stored.
        return prefs.getInt("review.ask.count", 0);
    }
    public static void setReviewAskCount(int count) {
        putIntPref("review.ask.count", count);
    }
    // LastReviewAskDate
    @Nullable
    public static Date getLastReviewAskDate() {
        // Uses the date-time pattern; a missing or unreadable value reads as null.
        return parseDateTime(prefs.getString("last.review.ask.date", null));
    }
    public static void setLastReviewAskDate(Date date) {
        putStringPref("last.review.ask.date", formatDateTime(date));
    }
    // LastSentMethod
    public static int getLastReminderSendMethod() {
        return prefs.getInt("last.reminder.send.method", 0);
    }
    public static void setLastReminderSendMethod(int method) {
        putIntPref("last.reminder.send.method", method);
    }
    // LastCatalogItemListColumnNumber
    public static int getLastCatalogListColumnNum() {
        // Defaults to 4 columns on tablets and 3 elsewhere, decided by BaseApplication.isTablet at
        // call time.
        return prefs.getInt("last.catalog.list.column.num", BaseApplication.isTablet ? 4 : 3);
    }
    public static void setLastCatalogListColumnNum(int num) {
        putIntPref("last.catalog.list.column.num", num);
    }
    // LastSelectedFavoriteFlag ServiceDefaultFavorite
    public static boolean isServiceDefaultFavorite() {
        return prefs.getBoolean("service.default.favorite", false);
    }
    public static void setServiceDefaultFavorite(boolean value) {
        putBooleanPref("service.default.favorite", value);
    }
    // LastSelectedFavoriteFlag GoodsDefaultFavorite
    public static boolean isGoodsDefaultFavorite() {
        return prefs.getBoolean("goods.default.favorite", false);
    }
    public static void setGoodsDefaultFavorite(boolean value) {
        putBooleanPref("goods.default.favorite", value);
    }

    // Android original ---------------//

    // LastDeveloperPayloadForBilling
    @Nullable
    public static String getLastDeveloperPayloadForBilling() {
        // Returns null when nothing is stored.
        return prefs.getString("last.developer.payload.for.billing", null);
    }
    public static void setLastDeveloperPayloadForBilling(String payload) {
        putStringPref("last.developer.payload.for.billing", payload);
    }
    // LastValidFiscalYearEndingMonth
    public static long getLastFinancialYearEndingMonth() {
        // Holds the long given to the setter, whose parameter names it as milliseconds; 0 when
        // unset.
        return prefs.getLong("last.financial.year.ending.month", 0);
    }
    public static void setLastFinancialYearEndingMonth(long timeInMillis) {
        putLongPref("last.financial.year.ending.month", timeInMillis);
    }
    // LastReminderTestParams
    @Nullable
    public static String getLastReminderTestEmail() {
        return prefs.getString("last.reminder.test.email", null);
    }
    public static void setLastReminderTestEmail(String email) {
        putStringPref("last.reminder.test.email", email);
    }
    @Nullable
    public static String getLastReminderTestTel() {
        return prefs.getString("last.reminder.test.tel", null);
    }
    public static void setLastReminderTestTel(String tel) {
        putStringPref("last.reminder.test.tel", tel);
    }
    //LastVersionCheckDate
    @Nullable
    public static Date getLastVersionCheckDate() {
        // Date-only; a null or unparseable value reads as null.
        return parseDate(prefs.getString("last.version.check.date", null));
    }
    public static void setLastVersionCheckDate(Date date) {
        putStringPref("last.version.check.date", formatDate(date));
    }
    //LastSystemDateCheckDate
    @Nullable
    public static Date getLastSystemDateCheckDate() {
        // Date-only; a null or unparseable value reads as null.
        return parseDate(prefs.getString("last.system.date.check.date", null));
    }
    public static void setLastSystemDateCheckDate(Date date) {
        putStringPref("last.system.date.check.date", formatDate(date));
    }
    // indicate new version history check
    public static int getVersionHistoryChecked() {
        // Stores an int version code; 0 until one is saved.
        return prefs.getInt("version.history.checked", 0);
    }
    public static void setVersionHistoryChecked(int versionCode) {
        putIntPref("version.history.checked", versionCode);
    }
}
