/*
 * Keeps five image folders on the device in step with matching folders under /images/ in Dropbox,
 * going through CloudSyncManager with the client from DropboxClientHolder. Each SyncTarget maps to
 * a local directory via getSyncFolder and a remote folder via buildTargetPath.
 * syncDownloadInBackground downloads images the database names but the folder lacks and deletes
 * local images the database no longer names, while uploadSyncImages uploads local images absent
 * from the online listing. Both bulk runs refuse to start while BaseApplication's image-sync flag
 * is set, set it themselves and clear it when done; migrateSyncFolders sets and clears it without
 * checking, and single-file transfers through AsyncTasks ignore it.
 */
package au.com.alrirex.util;

import static app.support.DebugLog.logDebug;
import static app.support.DebugLog.logDebugFormatted;

import android.os.AsyncTask;
import android.os.Handler;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;
import app.data.BookingMgr;
import app.data.CatalogPhotoMgr;
import app.data.ExpenseDao;
import app.data.GoodsMasterMgr;
import app.support.AppConstants;
import app.util.collections.CollectionOps;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.Goods;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSyncUtil {

    private static final String TAG = "ImageSyncUtil";

    /**
     * onSyncFinished is posted to the thread that called uploadSyncImages; onFileDownloaded runs
     * from AsyncTask's onPostExecute on the main thread.
     */
    public interface SyncListener {
        void onSyncFinished(boolean success);

        void onFileDownloaded(File file);
    }

    /**
     * Each value maps to a local directory in getSyncFolder and a remote subfolder in
     * buildTargetPath; adding one means extending both, plus the hand-written per-target lists in
     * the bulk runs and loadOnlineImagesByTarget.
     */
    public enum SyncTarget {
        SYNC_TARGET_CUSTOMER,
        SYNC_TARGET_CATALOG,
        SYNC_TARGET_DRAWING,
        SYNC_TARGET_GOODS,
        SYNC_TARGET_EXPENSE
    }

    /**
     * Downloads syncFolderPath plus fileName, e.g. /images/goods/ plus a.jpg, into targetPath
     * after creating that folder; returns the metadata, or null after a Dropbox or I/O error,
     * which is only printed.
     */
    private static FileMetadata downloadFile(final String fileName, final String syncFolderPath, final String targetPath) {
        FileMetadata result = null;

        File temp = new File(targetPath);

        logDebugFormatted(TAG, "temp folder %s exists : %b", temp.getName(), temp.exists());
        if (!temp.exists()) {
            temp.mkdirs();
        }

        try {
            result = CloudSyncManager.downloadFile(syncFolderPath + fileName, temp, DropboxClientHolder.getClient());
        } catch (DbxException | IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    // download single file
    public static void syncDownload(final String fileName, final SyncTarget syncTarget, final SyncListener syncListener) {
        // For SYNC_TARGET_GOODS and a.jpg this fetches /images/goods/a.jpg into GOODS_IMAGE_DIR;
        // when Dropbox is not linked nothing runs and the listener is never called.
        String syncFolderPath = buildTargetPath(syncTarget, "/images/");
        String targetPath = getSyncFolder(syncTarget);
        if (CloudSyncManager.isLinked()) {
            // Arguments go in the order ImageDownloadTask reads them: file name, remote folder,
            // local folder.
            new ImageDownloadTask(syncListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileName, syncFolderPath, targetPath);
        }
    }

    private static void downloadIncremental(List<String> localDBImageFiles, List<String> pcImageFiles, final String syncFolderPath, final String targetPath) {
        // Download candidates come from difference(database names, local names); the swapped call
        // further down gives the local files to delete.
        List<String> downloadList = CollectionOps.difference(localDBImageFiles, pcImageFiles);

        // downlaod missing image only if files exists online
        try {
            // list online files
            List<FileMetadata> onlineFiles = CloudSyncManager.listFiles(syncFolderPath, DropboxClientHolder.getClient());
            // build list of file names
            List<String> onlineFileNames = new ArrayList<>();
            for (FileMetadata fileMetadta : onlineFiles) {
                onlineFileNames.add(fileMetadta.getName());
            }

            logDebugFormatted(TAG, "before remove online non-existing %d", downloadList.size());
            // Only names also present in the online listing stay, so no request is made for a file
            // that was never uploaded.
            downloadList = CollectionOps.intersection(downloadList, onlineFileNames);
            logDebugFormatted(TAG, "after remove online non-existing %d", downloadList.size());
        } catch (DbxException e) {
            // keep the full download list when the online listing fails
        }

        List<String> deleteList = CollectionOps.difference(pcImageFiles, localDBImageFiles);

        logDebugFormatted(TAG, "downlodIncrementalImageFiles %s: localImageSize %d localDBImageSize %d downloadSize %d deleteSize %d", syncFolderPath, pcImageFiles.size(),
                localDBImageFiles.size(), downloadList.size(), deleteList.size());
        // single execution downloading all files
        for (String fileName : downloadList) {
            // Downloads run one after another on the current thread; a failed one only prints its
            // error, and since the file is still missing it becomes a candidate again on the next
            // run.
            downloadFile(fileName, syncFolderPath, targetPath);
        }

        // delete if file not exist on DB loclal
        for (String fileName : deleteList) {
            // The bare name is resolved directly under targetPath, and a false result from delete
            // is ignored.
            new File(targetPath, fileName).delete();
        }
    }

    /**
     * The flag test and set share one lock on the class, so of two callers racing here only one
     * starts a worker; uploadSyncImages uses the same lock and flag, so the bulk download and bulk
     * upload never run at once.
     */
    public static void syncDownloadInBackground() {
        synchronized (ImageSyncUtil.class) {
            if (BaseApplication.isImageSyncInProgress()) {
                logDebug(TAG, "another imageSync is running.");
                return;
            }
            BaseApplication.setImageSyncInProgress(true);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is set before the worker starts and cleared in finally, so an exception
                // does not leave it stuck.
                BaseApplication.setImageSyncInProgress(true);
                try {
                    // local image file list
                    List<String> localCustomerImageFiles = FileUtil.listFileNames(new File(AppConstants.CUSTOMER_IMAGE_DIR), "jpg");
                    List<String> localCatalogImageFiles = FileUtil.listFileNames(new File(AppConstants.CATALOG_IMAGE_DIR), "jpg");
                    List<String> localGoodsImageFiles = FileUtil.listFileNames(new File(AppConstants.GOODS_IMAGE_DIR), "jpg");
                    List<String> localExpenseImageFiles = FileUtil.listFileNames(new File(AppConstants.EXPENSE_IMAGE_DIR), "jpg");
                    List<String> localDrawingImageFiles = FileUtil.listFileNames(new File(AppConstants.DRAWING_IMAGE_DIR), "png");

                    // local DB image list
                    List<String> localCustomerDBImageFiles = BookingMgr.getPhotoFiles();
                    List<String> localCatalogDBImageFiles = CatalogPhotoMgr.listPhotoPaths();
                    // Goods and expense rows without a photo or receipt name are skipped so they
                    // never become download candidates.
                    List<String> localGoodsDBImageFiles = new ArrayList<>();
                    for (Goods goods : GoodsMasterMgr.listAll()) {
                        if (!StringUtil.isEmpty(goods.getPhotoFileName())) {
                            localGoodsDBImageFiles.add(goods.getPhotoFileName());
                        }
                    }
                    List<String> localExpenseDBImageFiles = new ArrayList<>();
                    for (Expense expense : ExpenseDao.listAll()) {
                        if (!StringUtil.isEmpty(expense.getReceiptFile())) {
                            localExpenseDBImageFiles.add(expense.getReceiptFile());
                        }
                    }
                    List<String> localDrawingDBImageFiles = BookingMgr.getDrawingFiles();

                    // download missing file only
                    downloadIncremental(localCustomerDBImageFiles, localCustomerImageFiles, "/images/customer/", AppConstants.CUSTOMER_IMAGE_DIR);
                    // Each call finishes its downloads and deletions before the next target
                    // starts; an unchecked exception from any of them skips the remaining targets
                    // and goes straight to the finally.
                    downloadIncremental(localCatalogDBImageFiles, localCatalogImageFiles, "/images/catalog/", AppConstants.CATALOG_IMAGE_DIR);
                    downloadIncremental(localGoodsDBImageFiles, localGoodsImageFiles, "/images/goods/", AppConstants.GOODS_IMAGE_DIR);
                    downloadIncremental(localExpenseDBImageFiles, localExpenseImageFiles, "/images/expense/", AppConstants.EXPENSE_IMAGE_DIR);
                    downloadIncremental(localDrawingDBImageFiles, localDrawingImageFiles, "/images/drawing/", AppConstants.DRAWING_IMAGE_DIR);
                } finally {
                    logDebug(TAG, "Setting false for isImageSyncInProgress : syncDownload");
                    BaseApplication.setImageSyncInProgress(false);
                }
            }
        });
        t.start();
    }

    private static String getSyncFolder(final SyncTarget syncTarget) {
        // A null target yields a null directory.
        return syncTarget == SyncTarget.SYNC_TARGET_CUSTOMER ? AppConstants.CUSTOMER_IMAGE_DIR : syncTarget == SyncTarget.SYNC_TARGET_CATALOG ? AppConstants.CATALOG_IMAGE_DIR : syncTarget == SyncTarget.SYNC_TARGET_DRAWING ? AppConstants.DRAWING_IMAGE_DIR : syncTarget == SyncTarget.SYNC_TARGET_GOODS ? AppConstants.GOODS_IMAGE_DIR : syncTarget == SyncTarget.SYNC_TARGET_EXPENSE ? AppConstants.EXPENSE_IMAGE_DIR : null;
    }

    /**
     * Every target gets an empty list up front, so the caller's get() returns a list even for a
     * target with no online files.
     */
    private static Map<SyncTarget, List<String>> loadOnlineImagesByTarget() throws DbxException {
        DbxClientV2 client = DropboxClientHolder.getClient();
        Map<SyncTarget, List<String>> onlineImages = new HashMap<>();

        for (SyncTarget target : SyncTarget.values()) {
            onlineImages.put(target, new ArrayList<String>());
        }

        // get list on Dropbox
        try {
            // One recursive listing of /images serves all five targets instead of one request per
            // folder.
            for (FileMetadata metadata : CloudSyncManager.listFolder("/images", true, client)) {
                // Names ending in .jpg or png pass; the lowercase path is then checked for
                // customer/, goods/, catalog/, expense/ and drawing/ in that order and the first
                // hit wins, so /images/goods/a.jpg lands under SYNC_TARGET_GOODS and a path
                // matching none is dropped.
                if (metadata.getName().endsWith(".jpg") || metadata.getName().endsWith("png")) {
                    if (metadata.getPathLower().contains("customer/")) {
                        onlineImages.get(SyncTarget.SYNC_TARGET_CUSTOMER).add(metadata.getName());
                    } else if (metadata.getPathLower().contains("goods/")) {
                        onlineImages.get(SyncTarget.SYNC_TARGET_GOODS).add(metadata.getName());
                    } else if (metadata.getPathLower().contains("catalog/")) {
                        onlineImages.get(SyncTarget.SYNC_TARGET_CATALOG).add(metadata.getName());
                    } else if (metadata.getPathLower().contains("expense/")) {
                        onlineImages.get(SyncTarget.SYNC_TARGET_EXPENSE).add(metadata.getName());
                    } else if (metadata.getPathLower().contains("drawing/")) {
                        onlineImages.get(SyncTarget.SYNC_TARGET_DRAWING).add(metadata.getName());
                    }
                }
            }
        } catch (DbxException e1) {
            // A failed listing is passed on to the caller, so no upload runs on partial lists.
            logDebug(TAG, "error loading /images folder ==> possible");
            throw e1;
        }
        return onlineImages;
    }

    /**
     * Appends the target's folder name to the given prefix, so /images/ with SYNC_TARGET_CATALOG
     * gives /images/catalog/; a null target returns the prefix unchanged.
     */
    static String buildTargetPath(final SyncTarget syncTarget, String syncFolder) {
        if (syncTarget == SyncTarget.SYNC_TARGET_CUSTOMER) {
            syncFolder += "customer/";
        } else if (syncTarget == SyncTarget.SYNC_TARGET_CATALOG) {
            syncFolder += "catalog/";
        } else if (syncTarget == SyncTarget.SYNC_TARGET_DRAWING) {
            syncFolder += "drawing/";
        } else if (syncTarget == SyncTarget.SYNC_TARGET_GOODS) {
            syncFolder += "goods/";
        } else if (syncTarget == SyncTarget.SYNC_TARGET_EXPENSE) {
            syncFolder += "expense/";
        }
        return syncFolder;
    }

    public static void migrateSyncFolders() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                logDebug(TAG, "migrating sync image folders to /images/ ");
                // Any existing /images folder stops the whole migration, even when some /sync
                // folders remain.
                if (CloudSyncManager.exists("/images")) {
                    logDebug(TAG, "/images/ folder exists, skip migrating");
                    return;
                }
                // Setting the flag makes both bulk runs skip while the moves are in progress.
                BaseApplication.setImageSyncInProgress(true);
                for (SyncTarget target : SyncTarget.values()) {
                    try {
                        String folder = buildTargetPath(target, "/sync/");
                        // The trailing slash is stripped, so the move goes from, say, /sync/goods
                        // to /images/goods.
                        if (folder.endsWith("/")) {
                            folder = folder.substring(0, folder.length() - 1);
                        }
                        String newFolder = buildTargetPath(target, "/images/");
                        if (newFolder.endsWith("/")) {
                            newFolder = newFolder.substring(0, newFolder.length() - 1);
                        }
                        // Each move sits in its own try, so a missing /sync folder for one target
                        // does not stop the others, and the flag is still cleared after the loop.
                        CloudSyncManager.move(folder, newFolder, DropboxClientHolder.getClient());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                BaseApplication.setImageSyncInProgress(false);
            }
        });
    }

    //=============================
    // Image Upload
    //=============================
    // Uploading single file
    public static void uploadFile(File file, final SyncTarget syncTarget) {

        String syncFolder = buildTargetPath(syncTarget, "/images/");
        if (CloudSyncManager.isLinked()) {
            logDebug(TAG, "start uploading in background");
            // Queuing on THREAD_POOL_EXECUTOR lets single uploads run in parallel; the next log
            // line runs once the task is queued, not when the upload ends.
            new ImageUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getPath(), syncFolder);
            logDebug(TAG, "end uploading in background");
        }
    }

    /**
     * Local files are matched to online names by bare file name with a linear contains, so a local
     * file whose name appears anywhere in that target's online list is skipped; errors are printed
     * and swallowed so the next target still runs.
     */
    private static void uploadMissing(List<File> localFiles, List<String> onlineFileNames, String targetFolder) {
        try {
            int localSize = localFiles.size();
            int onlineSize = onlineFileNames.size();
            logDebugFormatted(TAG, "local size : %d online size : %d", localSize, onlineSize);

            // upload missing files back
            List<File> uploadFiles = new ArrayList<>();
            // create list for files missing online
            for (File localFile : localFiles) {
                if (!onlineFileNames.contains(localFile.getName())) {
                    uploadFiles.add(localFile);
                }
            }
            logDebugFormatted(TAG, "upload size (%s) : %d", targetFolder, uploadFiles.size());
            // upload
            if (uploadFiles.size() > 0) {
                // A targetFolder such as customer/ gives the remote folder /images/customer/.
                CloudSyncManager.uploadFiles(uploadFiles, "/images/" + targetFolder, DropboxClientHolder.getClient(), null);
            }
        } catch (DbxException | IOException e) {
            e.printStackTrace();
        }
    }

    // upload local images that are missing online
    public static void uploadSyncImages() {
        uploadSyncImages(null);
    }

    public static void uploadSyncImages(final SyncListener syncListener) {
        //if one more other one sync is running, skip
        synchronized (ImageSyncUtil.class) {
            // When another bulk run holds the flag this returns at once, and syncListener is never
            // called.
            if (BaseApplication.isImageSyncInProgress()) {
                logDebug(TAG, "another imageSync is running.");
                return;
            }
            BaseApplication.setImageSyncInProgress(true);
        }
        // new Handler() binds to the calling thread's Looper, so with a listener this must be
        // called from a thread that has one, and the result is delivered there.
        final Handler handler = syncListener == null ? null : new Handler();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaseApplication.setImageSyncInProgress(true);
                    // get local image file list
                    List<File> localCustomerImageFiles = FileUtil.listFiles(new File(AppConstants.CUSTOMER_IMAGE_DIR), "jpg");
                    List<File> localCatalogImageFiles = FileUtil.listFiles(new File(AppConstants.CATALOG_IMAGE_DIR), "jpg");
                    List<File> localGoodsImageFiles = FileUtil.listFiles(new File(AppConstants.GOODS_IMAGE_DIR), "jpg");
                    List<File> localExpenseImageFiles = FileUtil.listFiles(new File(AppConstants.EXPENSE_IMAGE_DIR), "jpg");
                    List<File> localDrawingImageFiles = FileUtil.listFiles(new File(AppConstants.DRAWING_IMAGE_DIR), "png");

                    // online file list
                    Map<SyncTarget, List<String>> onlineImages = loadOnlineImagesByTarget();
                    List<String> customerFileNames = onlineImages.get(SyncTarget.SYNC_TARGET_CUSTOMER);
                    List<String> catalogFileNames = onlineImages.get(SyncTarget.SYNC_TARGET_CATALOG);
                    List<String> goodsFileNames = onlineImages.get(SyncTarget.SYNC_TARGET_GOODS);
                    List<String> expenseFileNames = onlineImages.get(SyncTarget.SYNC_TARGET_EXPENSE);
                    List<String> drawingFileNames = onlineImages.get(SyncTarget.SYNC_TARGET_DRAWING);

                    uploadMissing(localCustomerImageFiles, customerFileNames, "customer/");
                    uploadMissing(localCatalogImageFiles, catalogFileNames, "catalog/");
                    uploadMissing(localGoodsImageFiles, goodsFileNames, "goods/");
                    uploadMissing(localExpenseImageFiles, expenseFileNames, "expense/");
                    uploadMissing(localDrawingImageFiles, drawingFileNames, "drawing/");
                    if (syncListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncListener.onSyncFinished(true);
                            }
                        });
                    }
                } catch (DbxException e1) {
                    e1.printStackTrace();
                    //error
                    if (syncListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncListener.onSyncFinished(false);
                            }
                        });
                    }
                } finally {
                    // An unchecked exception skips both listener calls but still clears the flag
                    // here.
                    logDebug(TAG, "Setting false for isImageSyncInProgress : uploadSync");
                    BaseApplication.setImageSyncInProgress(false);
                }
            }
        });
        t.start();
    }

    // download single image
    private static class ImageDownloadTask extends AsyncTask<String, Void, File> {

        /**
         * The weak reference lets the listener be collected while the download runs; onPostExecute
         * then skips the callback.
         */
        private WeakReference<SyncListener> listenerRef;

        ImageDownloadTask(final SyncListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected File doInBackground(String... param) {
            // Parameters follow syncDownload's order, name, remote folder, local folder; unlike
            // downloadFile, this does not create the local folder first.
            String folder = param[1];
            String targetFile = param[0];
            String targetPath = param[2];
            FileMetadata metadata;
            try {
                metadata = CloudSyncManager.downloadFile(folder + targetFile, new File(targetPath), DropboxClientHolder.getClient());
            } catch (DbxException | IOException e) {
                metadata = null;
                e.printStackTrace();
            }
            if (metadata != null && metadata.getName() != null) {
                logDebugFormatted(TAG, "file downloaded from imageSync : %s/%s", folder, targetFile);
                // The returned File uses the name Dropbox reports, placed under the local folder.
                return new File(targetPath, metadata.getName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            SyncListener listener = listenerRef.get();
            // The listener hears only about successful downloads; a failure produces no callback.
            if (result != null && listener != null) {
                listener.onFileDownloaded(result);
            }
        }
    }

    // upload single file
    // first param is file path, second is target folder
    private static class ImageUploadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... param) {
            String filePath = param[0];
            String targetFolder = param[1];
            try {
                // Failures are only printed; the caller gets no signal.
                CloudSyncManager.uploadFile(new File(filePath), targetFolder, DropboxClientHolder.getClient());
            } catch (DbxException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
