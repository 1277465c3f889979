/*
 * Syncs the full data set between devices through the Dropbox folder /sync_v2, which holds one
 * backup archive and a sync.properties file. uploadData builds an archive with
 * BackupUtil.createBackupArchive in the local upload folder and uploads it and the properties into
 * a fresh, uniquely named folder. It then deletes /sync_v2 and moves the new folder into its
 * place, so the shared folder is replaced only after both uploads succeed. downloadAndRestore
 * downloads the first archive found there and restores it through BackupUtil.restoreFromBackup,
 * while keeping this device's sync, reminder and backup settings. The BaseApplication running
 * flags are shared with BackupUtil so that an upload and an online backup exclude each other.
 */
package au.com.alrirex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import au.com.alrirex.BaseApplication;

import app.support.AppConstants;
import app.support.DebugLog;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;
import org.apache.commons.io.FileUtils;

public class DataSyncExecutor {

    private static final String dropboxSyncDirectory = "/sync_v2";
    private static final String tmpDownloadDir = BaseApplication.appBasePath + "/tmp_dl";
    private static final String tmpUploadDir = BaseApplication.appBasePath + "/tmp_ul";

    /**
     * Writes the metadata as UTF-8 text straight from memory into sourceDir as sync.properties.
     * tstamp is the database file's modification time in milliseconds.
     */
    private static void uploadSyncProperties(String deviceName, String appVersion, long tstamp, String sourceDir) throws DbxException, IOException {
        SyncProperties properties = new SyncProperties(appVersion, deviceName, tstamp);
        String propText = properties.toPropertiesString();
        ByteArrayInputStream byteStream = new ByteArrayInputStream(propText.getBytes("UTF-8"));
        CloudSyncManager.uploadStream(byteStream, sourceDir, "sync.properties", DropboxClientHolder.getAccessToken());
    }

    /**
     * Throws IOException when /sync_v2 holds no file ending in a.zip or i.zip. The settings read
     * below belong to this device. They are saved first and written back in the finally block even
     * on failure, so preferences brought in by the restore never replace them.
     */
    public static void downloadAndRestore() throws DbxException, IOException {
        // keep current settings, the restore overwrites them
        boolean mustUploadForSync = AppPreferences.isAutoDataUploadForSync();
        int dataUploadInterval = AppPreferences.getAutoDataUploadIntervalMins();
        boolean useReminder = AppPreferences.isAutoReminderUse();
        String deviceName = AppPreferences.getDeviceNameForSync();
        boolean mustBackup = AppPreferences.isAutoBackupEnabled();
        int backupInterval = AppPreferences.getAutoBackupInterval();
        int reminderMode = AppPreferences.getAutoReminderMode();

        try {
            try {
                // Leftover downloads are removed first, and a failed delete is ignored.
                FileUtils.deleteDirectory(new File(tmpDownloadDir));
            } catch (IOException e) {
                if (BaseApplication.isDebuggable) {
                    e.printStackTrace();
                }
            }
            // download a file with a/i suffix
            Iterator<FileMetadata> iterator = CloudSyncManager.listFolder(dropboxSyncDirectory, DropboxClientHolder.getAccessToken()).iterator();
            FileMetadata syncFile = null;
            boolean isAndroidBackup = true;
            while (iterator.hasNext()) {
                // sync file suffix : a / i
                FileMetadata metadata = iterator.next();
                // The first entry with either suffix wins, and its suffix decides the restore
                // path: a.zip means Android, i.zip means iOS.
                if (metadata.getName().endsWith("a.zip") || metadata.getName().endsWith("i.zip")) {
                    syncFile = downloadSyncFile(metadata.getName());
                    isAndroidBackup = metadata.getName().endsWith("a.zip");
                    break;
                }
            }
            if (syncFile == null) {
                throw new IOException();
            }
            // call backup restore
            File localTmpFile = new File(tmpDownloadDir, syncFile.getName());
            BackupUtil.restoreFromBackup(localTmpFile, isAndroidBackup);
        } finally {
            // put the kept settings back
            AppPreferences.setAutoDataUploadForSync(mustUploadForSync);
            AppPreferences.setAutoDataUploadIntervalMins(dataUploadInterval);
            AppPreferences.setAutoReminderUse(useReminder);
            AppPreferences.setAutoReminderMode(reminderMode);
            AppPreferences.setDeviceNameForSync(deviceName);
            AppPreferences.setAutoBackupEnabled(mustBackup);
            AppPreferences.setAutoBackupInterval(backupInterval);
            // remove local tmp folder
            cleanTempDir(false); // it is download process, it is not necessary to remove upload dir.
            // start image download
            ImageSyncUtil.syncDownloadInBackground();
        }

    }

    /**
     * Creates the download folder if needed, then downloads /sync_v2/fileName into it. Any failure
     * is logged and rethrown.
     */
    private static FileMetadata downloadSyncFile(String fileName) throws IOException, DbxException {
        File tmpLocalDir = new File(tmpDownloadDir);
        boolean isExist = tmpLocalDir.exists();
        DebugLog.logDebugFormatted("DataSyncExecutor","temp folder %s exists : %b", tmpLocalDir.getName(), isExist);
        if (!isExist) {
            tmpLocalDir.mkdirs();
        }

        String backupFilePath = dropboxSyncDirectory + "/" + fileName;
        try {
            return CloudSyncManager.downloadToFile(backupFilePath, tmpLocalDir, DropboxClientHolder.getAccessToken());
        } catch (DbxException | IOException e) {
            e.printStackTrace();
            DebugLog.logDebugFormatted("DataSyncExecutor","DbxException on downloading file %s", fileName);
            throw e;
        }
    }

    /**
     * Returns null on any failure to load sync.properties, and also when the SyncProperties
     * constructor throws. For example, a missing db_tstamp makes Double.valueOf throw
     * NullPointerException, which is caught here. A number-format error is caught inside the
     * constructor instead and yields a partly filled object.
     */
    public static SyncProperties fetchSyncProperties() {
        SyncProperties prop = null;
        try {
            Properties properties = CloudSyncManager.loadProperties(dropboxSyncDirectory + "/sync.properties", DropboxClientHolder.getAccessToken());
            prop = new SyncProperties(properties);
        } catch (Exception e)  {
            DebugLog.logDebug("DataSyncExecutor","sync.prop not found on dbox");
        }
        return prop;
    }

    public static boolean isOnlineDataImportable(Context context, boolean isOnlineDataIOS, int onlineVersionCode) {
        // online version code e.g. 1.4.8=148
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Android data needs an app version code at least equal to the online one. iOS data
            // compares only the codes divided by 10, which drops the last digit. Example: with app
            // 148 and online 149, Android data is refused (148 < 149) and iOS data is allowed (14
            // >= 14).
            boolean allow = (!isOnlineDataIOS && info.versionCode >= onlineVersionCode) || (isOnlineDataIOS && info.versionCode/10 >= onlineVersionCode/10);
            DebugLog.logDebugFormatted("DataSyncExecutor","online data importable ? %b app ver %d online ver %d isIOSData %b ", allow, info.versionCode, onlineVersionCode, isOnlineDataIOS);
            return allow; //can download if apps version is the same or newer.
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * For an upload it also clears the shared sync flag; a download leaves the flag as it is.
     */
    private static void cleanTempDir(boolean isUpload) {
        if (isUpload) {
            BaseApplication.syncRunning = false;
        }
        try {
            FileUtils.deleteDirectory(new File((isUpload ? tmpUploadDir : tmpDownloadDir)));
        } catch (IOException e) {
            if (BaseApplication.isDebuggable) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns quietly when a sync or backup is already flagged. Otherwise the flag set in the try
     * is cleared by cleanTempDir(true) in the finally block. Image upload runs whether or not the
     * data upload succeeded.
     */
    public static void uploadData(String deviceName, String appVersion) throws DbxException, IOException {

        if (BaseApplication.syncRunning || BaseApplication.backupRunning) {
            DebugLog.logDebug("DataSyncExecutor","another upload sync / backup process runnning.");
            return;
        }

        try {
            BaseApplication.syncRunning = true;   // lock here, unlock after back up upload has completed
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            String date = format.format(new Date());
            // Gives a name like /sync_temp_<six UUID characters>_<yyyyMMdd>, so an upload that
            // stops halfway never lands in /sync_v2.
            String uploadDir = "/sync_temp_" + UUID.randomUUID().toString().substring(0, 6) +"_" + date;

            // get last db modified time
            long dbTstamp = new File(AppConstants.DB_FILE_PATH).lastModified();

            DebugLog.logDebug("DataSyncExecutor","start uploading process");
            // create a backup archive
            File backupFile = BackupUtil.createBackupArchive(tmpUploadDir);
            uploadFile(backupFile, uploadDir);
            uploadSyncProperties(deviceName, appVersion, dbTstamp, uploadDir);
            // if dropbox sync dir exists, delete it
            try {
                // Deleting a /sync_v2 that does not exist, as on a first upload, throws and is
                // only logged.
                CloudSyncManager.deleteFolder(dropboxSyncDirectory, DropboxClientHolder.getAccessToken());
            } catch (DbxException e) {
                DebugLog.logDebugFormatted("DataSyncExecutor","sync folder delete failed ---> ok %s", e.getMessage());
            }
            // rename folder to copy path
            CloudSyncManager.moveFolder(uploadDir, dropboxSyncDirectory, DropboxClientHolder.getAccessToken());

            // update last auto data upload time
            AppPreferences.setAutoDataUploadLastUploadTime(dbTstamp);

            DebugLog.logDebug("DataSyncExecutor","end uploading process");
        } finally {
            // remove upload file
            cleanTempDir(true);
            // image file sync
            ImageSyncUtil.uploadSyncImages();
        }
    }

    private static void uploadFile(File uploadingFile, String dstDir) throws IOException, DbxException {
        try {
            FileMetadata metadata = CloudSyncManager.uploadWithMetadata(uploadingFile, dstDir, DropboxClientHolder.getAccessToken());
            DebugLog.logDebugFormatted("DataSyncExecutor","The uploaded to DB : %s rev : %s", uploadingFile.getName(), metadata.getRev());
        } catch (DbxException | IOException e) {
            e.printStackTrace();
            DebugLog.logDebugFormatted("DataSyncExecutor","DbxException on uploading file %s", uploadingFile);
            throw e;
        }

    }

}
