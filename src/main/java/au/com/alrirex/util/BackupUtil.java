/*
 * Builds, uploads and restores full-data backups. createBackupArchive zips the database file, the
 * preferences XML and a temporary JSON export of the preferences into one archive.
 * startOnlineBackup makes that archive in the primary folder on a worker thread, uploads it to
 * Dropbox, and reports to BackupRestoreActivity or through a notification. The two restore methods
 * unpack an archive into a shared temporary folder, replace the live database and preferences (and
 * photos for nested archives), then reopen the database and refresh the repositories.
 * BaseApplication.backupRunning and syncRunning are shared with the data sync code so that an
 * online backup and a sync upload don't run at once. isAutoBackupDue and showBackupReminder decide
 * from stored dates when to back up or remind.
 */
package au.com.alrirex.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.BackupRestoreActivity;

import app.support.AppConstants;
import app.support.AvailabilityChecker;
import app.support.DebugLog;
import app.db.DatabaseHelper;
import app.data.DatabaseHolder;
import app.support.ServiceRepository;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;
import dialog.AlertDialogBuilder;
import org.apache.commons.io.FileUtils;

import net.tapnail.R;

import org.json.JSONObject;

public class BackupUtil {

    private static String logTag = BackupUtil.class.getSimpleName();
    private static DateFormatter timestampFormat = new DateFormatter("yyyy-MM-dd_HHmmss", Locale.US);
    /**
     * Maps each photo folder name under AppConstants.PHOTO_DIR to the zip entry that holds that
     * folder in a nested backup. restoreFromZip also uses the keys as folder names inside iOS
     * backups. HashMap iteration order is unspecified, so photo folders are restored in no fixed
     * order.
     */
    static final Map<String, String> photoZipNames = new HashMap<>();

    static {
        photoZipNames.put("customer", "customer_photo.zip");
        photoZipNames.put("catalog", "catalog_photo.zip");
        photoZipNames.put("drawing", "sr_drawing.zip");
        photoZipNames.put("goods", "goods_photo.zip");
        photoZipNames.put("expense", "expense_photo.zip");

    };

    /**
     * Writes the archive to FileUtil.getPrimaryDir(), which is where startOnlineBackup looks for
     * it to upload and later delete it.
     */
    public static File backupToDefaultDir() {
        // backup to primary folder
        return createBackupArchive(FileUtil.getPrimaryDir().getPath());
    }

    public static File createBackupArchive(String dir) {
        // create a backup in a directory
        DebugLog.logDebug(logTag, "start backup db");
        List<File> files = new ArrayList<>();

        files.add(new File(AppConstants.DB_FILE_PATH));
        File prefXmlFile = new File(AppConstants.prefsDir, "pref_alrirex.xml");
        files.add(prefXmlFile);
        // The JSON export is written into dir itself so it can be zipped beside the other files.
        // It is deleted right after archiving, so only the zip stays behind.
        File tmpPrefsFile = new File(dir, "preference.json");
        AppPreferences.exportPreferences(tmpPrefsFile);
        files.add(tmpPrefsFile);

        DebugLog.logDebug(logTag, "start archive backup files");
        File[] archiveFiles = files.toArray(new File[files.size()]);
        // The trailing "a" before ".zip" marks the archive as Android-made.
        // DataSyncExecutor.downloadAndRestore tests for the "a.zip" suffix to pick the Android
        // restore path, so the name must keep it. Names look like bu_yyyy-MM-dd_HHmmssa.zip, so
        // two archives made in the same second in one dir get the same name.
        String backupFileName = "bu_" + timestampFormat.format(new Date()) + "a.zip";

        FileUtil.archiveFiles(archiveFiles, dir, backupFileName, false);
        tmpPrefsFile.delete();
        return new File(dir, backupFileName);
    }

    /**
     * Due when auto backup is enabled and either no backup time has ever been stored, or the
     * stored time plus the interval in days has passed. Example: a last backup at 10:00 on day 5
     * with a 7-day interval becomes due just after 10:00 on day 12. At exactly that instant
     * after() is false, so it is not yet due. When auto backup is off, the result is always false.
     */
    public static boolean isAutoBackupDue() {

        DebugLog.logDebugFormatted(logTag, "autobackup enabled %b", AppPreferences.isAutoBackupEnabled());
        if (AppPreferences.isAutoBackupEnabled()) {
            // need to back up ?
            if (AppPreferences.getAutoBackupDropboxLastBackupDateTime() == null) {
                DebugLog.logDebug(logTag, "last backup null,, execute backup,,, ");
                return true;
            } else {
                Calendar cal = new GregorianCalendar();
                cal.setTime(AppPreferences.getAutoBackupDropboxLastBackupDateTime());
                // add interval
                cal.add(Calendar.DAY_OF_YEAR, AppPreferences.getAutoBackupInterval());
                // with in interval days?
                DebugLog.logDebugFormatted(logTag, "check if need to backup (auto periodic) last : %s interval: %d days",
                        StringUtil.formatDateTime(AppPreferences.getAutoBackupDropboxLastBackupDateTime()), AppPreferences.getAutoBackupInterval());
                if (new Date().after(cal.getTime())) {
                    DebugLog.logDebug(logTag, "need to backup");
                    return true;
                }
            }
        }

        DebugLog.logDebug(logTag, "NO need to backup");
        return false;
    }

    /**
     * Returns at once, and the backup runs on a new thread. If a backup or sync is already flagged
     * as running, nothing is started. The flag is set here on the calling thread before the worker
     * starts, and it is cleared in the worker's finally block.
     */
    public static void startOnlineBackup(final Context context, final boolean isAuto) {
        // runs in background; the result is shown in the activity or as a notification
        if (BaseApplication.backupRunning || BaseApplication.syncRunning) {
            DebugLog.logDebug(logTag, "online backup/sync already running,,,,");
            return;
        }

        BaseApplication.backupRunning = true;

        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. The activity callbacks below are posted back to
        // that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File backupFile;
                // The archive is created on the worker thread, before the try, in the primary
                // folder. backupLocalCopy below rebuilds the path to that same file.
                backupFile = backupToDefaultDir();
                try {
                    DebugLog.logDebug(logTag, "start backup on thread");
                    // upload backup file
                    File backupLocalCopy = new File(FileUtil.getPrimaryDir(), backupFile.getName());
                    // The last-backup time is stored only after this upload returns without an
                    // exception. isAutoBackupDue and showBackupReminder read that time.
                    CloudSyncManager.uploadFile(backupLocalCopy, "/", DropboxClientHolder.getAccessToken());
                    // set date time in pref

                    AppPreferences.setAutoBackupDropboxLastBackupDateTime(new Date());
                    // A BackupRestoreActivity context gets the result through its callback on the
                    // Handler's thread. Any other context gets a success notification only if the
                    // user enabled completion notices.
                    if (context instanceof BackupRestoreActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((BackupRestoreActivity) context).onOnlineBackupSucceeded(backupFile.getName());
                            }
                        });
                    } else if (AppPreferences.isAutoBackupNotifyWhenComplete()) {
                        // notify backup complete
                        String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                        builder.setAutoCancel(true);
                        builder.setTicker(context.getString(R.string.noti_title_auto_backup_complete));
                        builder.setContentTitle(context.getString(R.string.noti_title_auto_backup_complete));
                        builder.setContentText(context.getString(R.string.msg_online_backup_succeeded, backupFile.getName()));
                        builder.setSmallIcon(R.drawable.logo_icon);
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_icon));

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Android O and later need a channel before a notification can be posted.
                        // Creating a channel whose ID already exists does not add a second one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Creating a Notification Channel
                            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                    context.getString(R.string.app_name),
                                    NotificationManager.IMPORTANCE_DEFAULT);
                            notificationChannel.setLightColor(Color.GREEN);
                            notificationChannel.enableVibration(true);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }

                        // Success and failure notices use the same ID, so a newer notice replaces
                        // an older one still showing.
                        notificationManager.notify(1 /* Request Code */, builder.build());
                    }

                } catch (DbxException | IOException | InterruptedException e) {
                    DebugLog.logDebug(logTag, e.toString());
                    final String message;
                    // Errors are classified by their type and text. A refused token (the SDK's
                    // InvalidAccessTokenException, whose text carries no status) or 401/403 means the token is no longer
                    // accepted, so auto backup is switched off and the token cleared to force a
                    // new sign-in. 507 and "insufficient_space" both mean the Dropbox storage is
                    // full.
                    if (e instanceof InvalidAccessTokenException || e.toString().contains("401") || e.toString().contains("403")) {
                        message = context.getString(R.string.msg_dropbox_exception_authentication_fail);
                        // turn off auto backup
                        AppPreferences.setAutoBackupEnabled(false);
                        //log out
                        DropboxClientHolder.clearAccessToken();
                    } else if (e.toString().contains("507")) {
                        message = context.getString(R.string.msg_dropbox_exception_storage_shortage);
                    } else if (e.toString().contains("insufficient_space")) {
                        message = context.getString(R.string.msg_dropbox_exception_storage_shortage);
                    } else {
                        message = context.getString(R.string.msg_dropbox_exception_unexpected);
                    }
                    // Failures shown in the activity carry both the chosen message and the raw
                    // exception text. The notification shows only the chosen message.
                    final Exception exception = e;
                    if (context instanceof BackupRestoreActivity) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((BackupRestoreActivity) context).onOnlineBackupFailed(message+"\n\n" + exception.getMessage());
                            }
                        });
                    } else { // not in activity
                        String channelId = AppConstants.NOTIFICATION_CHANNEL_ID;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                        builder.setAutoCancel(true);
                        builder.setTicker(context.getString(R.string.noti_title_auto_backup_failed));
                        builder.setContentTitle(context.getString(R.string.noti_title_auto_backup_failed));
                        builder.setContentText(message);
                        builder.setSmallIcon(R.drawable.logo_icon);
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_icon));

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Creating a Notification Channel
                            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                                    context.getString(R.string.app_name),
                                    NotificationManager.IMPORTANCE_DEFAULT);
                            notificationChannel.setLightColor(Color.GREEN);
                            notificationChannel.enableVibration(true);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                        notificationManager.notify(1 /* Request Code */, builder.build());
                    }
                } finally {
                    // The nested finally means backupRunning is cleared even if deleting the local
                    // archive throws, so later backups and syncs are not locked out.
                    try {
                        File backupLocalCopy = new File(FileUtil.getPrimaryDir(), backupFile.getName());
                        backupLocalCopy.delete();
                    } finally {
                        BaseApplication.backupRunning = false;
                    }
                }
                // reset the cloud session
                CloudSyncManager.resetSession();
            }
        }).start();

        // images sync
        if (isAuto) {
            // Runs on the calling thread right after the worker starts, without waiting for the
            // backup to finish.
            ImageSyncUtil.uploadSyncImages();
        }

    }


    /**
     * Shows at most one reminder per 14 days. It shows only while auto backup is off, no backup
     * time is stored within the last 14 days, and the app was installed more than 14 days ago. cal
     * is set to now minus 14 days, and any checked date later than it causes a skip. Example: for
     * a reminder shown 10 days ago, cal lies 4 days before that reminder, so before() is true and
     * nothing is shown.
     */
    public static void showBackupReminder(final Context context) {
        // run only when auto backup is off
        if (AppPreferences.isAutoBackupEnabled()) {
            DebugLog.logDebug(logTag, "Autobackup enabled");
            return;
        }

        // within past 2 weeks
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -14);
        // if reminded recently, skip
        if (AppPreferences.getLastBackupRemindDate() != null) {
            if (cal.getTime().before(AppPreferences.getLastBackupRemindDate())) {
                DebugLog.logDebug(logTag, "2 wks within last backup reminder");
                return;
            }
        }
        // if backuped recently, skip
        if (AppPreferences.getAutoBackupDropboxLastBackupDateTime() != null) {
            if (cal.getTime().before(AppPreferences.getAutoBackupDropboxLastBackupDateTime())) {
                DebugLog.logDebug(logTag, "2 wks within last local backup");
                return;
            }
        }
        // if installed recently, skip
        if (cal.getTime().before(new Date(AvailabilityChecker.getInstallTimeMillis(context)))) {
            DebugLog.logDebug(logTag, "2 wks within install");
            return;
        }

        // display msg
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.warning);
        // The message is HTML-formatted and includes the last backup date, or "N/A" when none is
        // stored.
        builder.setMessage(Html.fromHtml(context.getString(R.string.msg_backup_remind,
                (AppPreferences.getAutoBackupDropboxLastBackupDateTime() == null ? "N/A" : StringUtil.formatDate(AppPreferences.getAutoBackupDropboxLastBackupDateTime())))));
        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel
            }
        });
        builder.setPositiveButton(R.string.setup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, BackupRestoreActivity.class);
                context.startActivity(intent);

            }
        });
        builder.setCancelable(true);
        // The reminder date is recorded as soon as the dialog is shown, whichever button is
        // pressed later. Dismissing the dialog therefore still starts a new 14-day quiet period.
        builder.show();
        // record in pref
        AppPreferences.setLastBackupRemindDate(new Date());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean restoreFromZip(File backupZipFile) throws IOException {
        // from backup archive
        boolean restoreOK = true;
        // Both restore methods extract into this same folder and delete it in their finally
        // blocks, so they must not run at the same time.
        String tempExtractLocation = BaseApplication.appBasePath + "/tmp/extract";
        try {
            DebugLog.logDebug(logTag, "Restore... ");
            // extract to temp dir
            File tempPath = new File(tempExtractLocation);
            tempPath.mkdirs();
            FileUtil.unzipFiles(backupZipFile, tempPath, true);
            DebugLog.logDebug(logTag, "db.zip, customer_photo.zip, catalog_photo.zip extracted.");

            // an archive containing zip files is an android backup
            boolean androidBackupFile = false;
            //Iterate through all files and directories
            String[] tmpExtractFiles = tempPath.list();
            // An archive that holds nested .zip entries (db.zip, photo zips, prefs.zip) is treated
            // as Android. One with loose files and photo folders is treated as iOS.
            for (String tmpExtractedFile : tmpExtractFiles) {
                if (tmpExtractedFile.endsWith(".zip")) {
                    androidBackupFile = true;
                    break;
                }
            }
            File prefFile = new File(tempExtractLocation, "preference.json");
            if (androidBackupFile) {
                // start extraction process from tmp dir
                DebugLog.logDebug(logTag, "start restore database");
                File dbFile = new File(tempExtractLocation, "db.zip");
                // need to check db version
                FileUtil.unzipFiles(dbFile, new File(tempExtractLocation), false);
                // The schema version is read from the extracted copy before any live data is
                // touched. A backup from a newer schema than this app knows is rejected by
                // returning false, and the finally block still removes the extracted files.
                SQLiteDatabase db = SQLiteDatabase.openDatabase(tempExtractLocation + "/alrirex.db", null, SQLiteDatabase.OPEN_READWRITE);
                int tmpDbVer = db.getVersion();
                DebugLog.logDebugFormatted(logTag, "current db version : tmp db version  %d : %d", DatabaseHelper.getDatabaseVersion(), tmpDbVer);
                db.close();

                if (DatabaseHelper.getDatabaseVersion() < tmpDbVer) {
                    restoreOK = false;
                    return restoreOK;
                }
                // The live database is closed before its file is overwritten by unzipping db.zip
                // into the legacy database location.
                DatabaseHolder.close();
                FileUtil.unzipFiles(dbFile, new File(AppConstants.dbFileLegacy), false);

                DebugLog.logDebug(logTag, "database restored");
                // restore photos
                for (String prefix : photoZipNames.keySet()) {
                    String fileName = photoZipNames.get(prefix);
                    DebugLog.logDebugFormatted(logTag, "start restore %s photo", prefix);
                    String zipLocation = tempExtractLocation;
                    File photoZipFile = new File(zipLocation, fileName);
                    File photoFile = new File(AppConstants.PHOTO_DIR + "/" + prefix);
                    if (!photoFile.exists()) {
                        photoFile.mkdir();
                    }
                    FileUtil.unzipFiles(photoZipFile, photoFile, true);
                    DebugLog.logDebugFormatted(logTag, "%s photo restored", prefix);
                }
                // restore preferences (zip)
                DebugLog.logDebug(logTag, "start restpre preference");
                // In this format the preferences come from prefs.zip. Any preference.json is
                // deleted without being read.
                FileUtil.unzipFiles(new File(tempExtractLocation, "prefs.zip"), new File(AppConstants.prefsDir), false);
                DebugLog.logDebug(logTag, "preference restored");
                // remove pref json file
                prefFile.delete();

            } else {  //ios backup
                DebugLog.logDebug(logTag, "extract backup file from iOS");
                // get database
                File dbFile = new File(tempExtractLocation, "alrirex2.db");
                File dbFile2 = new File(tempExtractLocation, "alrirex.db");
                if (dbFile.exists()) {
                    DebugLog.logDebug(logTag, "alrirex2.db found, rename to alrirex.db");
                    FileUtils.copyFile(dbFile, dbFile2);
                    dbFile.delete();
                }
                // The iOS database is migrated inside the temporary folder, before the live
                // database is closed and replaced.
                DatabaseHelper.migrateFile(dbFile2);
                DatabaseHolder.close();
                FileUtils.copyFile(dbFile2, new File(AppConstants.DB_FILE_PATH));
                dbFile2.delete();

                // replace all photo
                for (String prefix : photoZipNames.keySet()) {
                    File photoFile = new File(AppConstants.PHOTO_DIR + "/" + prefix);
                    File photoSrcFile = new File(tempExtractLocation + "/" + prefix);
                    if (photoFile.exists()) {
                        FileUtils.deleteDirectory(photoFile);
                    }
                    if (photoSrcFile.exists()) {
                        FileUtils.copyDirectory(photoSrcFile, photoFile, true);
                    }
                    if (!photoFile.exists()) {
                        photoFile.mkdir();
                    }
                }
                // import preference
                try {
                    String json = FileUtils.readFileToString(new File(tempExtractLocation, "preference.json"), "UTF-8");
                    JSONObject jsonData = new JSONObject(json);
                    AppPreferences.importPreferencesFromJson(jsonData);
                } catch (Exception ex) {
                    DebugLog.logDebugFormatted(logTag, "pref json not found --> ok, old backup : %s", ex.getMessage());
                }
            }
            // db update or not, need to update db holder
            DatabaseHolder.setDatabase(new DatabaseHelper(BaseApplication.getAppContext()).getWritableDatabase());
            ((BaseApplication) BaseApplication.getApplication()).reinitDatabase();
            // repository refresh
            ServiceRepository.refresh();
            // Returns true here. false comes only from the version check above.
            return restoreOK;
        } finally {
            // clean up tmp files
            try {
                FileUtils.deleteDirectory(new File(tempExtractLocation));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores a single-level archive, either one made by createBackupArchive (isAndroidBackup
     * true) or an iOS one holding alrirex.db and preference.json. It returns false without
     * changing live data when the backup's database version is newer than this app's. Otherwise it
     * replaces the database and preferences, reopens the database and returns true. Photos are not
     * touched here.
     */
    public static boolean restoreFromBackup(File backupFile, boolean isAndroidBackup) throws IOException, SQLiteException {
        boolean restoreOK = true;
        String tempExtractLocation = BaseApplication.appBasePath + "/tmp/extract";
        try {
            DebugLog.logDebug(logTag, "Restore... ");
            // extract to temp dir
            File tempPath = new File(tempExtractLocation);
            tempPath.mkdirs();
            FileUtil.unzipFiles(backupFile, tempPath, true);
            DebugLog.logDebug(logTag, "alrirex.db, preference.xml, preference.json extracted.");

            File prefFile = new File(tempExtractLocation, "preference.json");

            // start extraction process from tmp dir
            // get database file
            File tmpDbFile = new File(tempExtractLocation, "alrirex.db");
            File dbFile = new File(AppConstants.DB_FILE_PATH);
            // The extracted database's modification time is kept so it can be written back on the
            // live file after reopening. uploadData reads the live file's modification time as the
            // sync timestamp.
            long originalTimestamp = tmpDbFile.lastModified();

            if (isAndroidBackup) {
                // need to check db version
                SQLiteDatabase db = SQLiteDatabase.openDatabase(tmpDbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                int tmpDbVer = db.getVersion();
                DebugLog.logDebugFormatted(logTag, "current db version : tmp db version  %d : %d", DatabaseHelper.getDatabaseVersion(), tmpDbVer);
                db.close();

                if (DatabaseHelper.getDatabaseVersion() < tmpDbVer) {
                    restoreOK = false;
                    return restoreOK;
                }

                // Android backups are copied without migration. The live database is closed
                // first, so its write-ahead log is folded in and cannot mask the copied file.
                DatabaseHolder.close();
                FileUtils.copyFile(tmpDbFile, dbFile);
                DebugLog.logDebugFormatted(logTag, "copying to %s", dbFile);

                DebugLog.logDebug(logTag, "database restored");
                // restore preferences
                DebugLog.logDebug(logTag, "start restpre preference");
                // Android preferences are restored by copying the XML file over the live one.
                // preference.json is not read and is deleted.
                FileUtils.copyFile(
                        new File(tempExtractLocation, "pref_alrirex.xml"),
                        new File(AppConstants.prefsDir, "pref_alrirex.xml"));
                DebugLog.logDebug(logTag, "preference restored");
                // remove pref json file
                prefFile.delete();

            } else {  //ios backup
                DebugLog.logDebug(logTag, "extract backup file from iOS");
                // iOS data is migrated in the temporary folder before the live database is closed
                // and overwritten.
                DatabaseHelper.migrateFile(tmpDbFile);
                DatabaseHolder.close();
                FileUtils.copyFile(tmpDbFile, dbFile);
                tmpDbFile.delete();
                // import preference
                try {
                    String json = FileUtils.readFileToString(prefFile, "UTF-8");
                    JSONObject jsonData = new JSONObject(json);
                    AppPreferences.importPreferencesFromJson(jsonData);
                } catch (Exception ex) {
                    DebugLog.logDebugFormatted(logTag, "pref json not found --> ok, old backup : %s", ex.getMessage());
                }
            }
            DebugLog.logDebugFormatted(logTag, "db tstamp 1 : %s", StringUtil.formatDateTimeWithSeconds(new Date(dbFile.lastModified())));
            // db update or not, need to update db holder
            DatabaseHolder.setDatabase(new DatabaseHelper(BaseApplication.getAppContext()).getWritableDatabase());
            DebugLog.logDebugFormatted(logTag, "db tstamp 2  : %s", StringUtil.formatDateTimeWithSeconds(new Date(dbFile.lastModified())));
            // Sets the live file's time back to the backup's, so the restored database reports the
            // backup's age rather than the restore time. The three tstamp logs record the time
            // before reopening, after reopening and after the reset.
            dbFile.setLastModified(originalTimestamp);
            DebugLog.logDebugFormatted(logTag, "db tstamp 3  : %s", StringUtil.formatDateTimeWithSeconds(new Date(dbFile.lastModified())));

            ((BaseApplication) BaseApplication.getApplication()).reinitDatabase();
            // repository refresh
            ServiceRepository.refresh();
            return restoreOK;
        } finally {
            // clean up tmp files
            try {
                // Runs on every exit, including the version rejection and exceptions. A failed
                // delete is only printed.
                FileUtils.deleteDirectory(new File(tempExtractLocation));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


}
