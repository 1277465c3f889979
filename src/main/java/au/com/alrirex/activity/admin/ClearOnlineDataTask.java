/*
 * Runs on a worker thread. It deletes the online sync folder, then resets the stored last
 * auto-upload time to zero. Any exception skips the reset, is logged, and sets failed. The result
 * runnable is posted through the handler either way, so the spinner is dismissed even when
 * deletion fails.
 */
package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.os.Handler;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.util.AppPreferences;

import app.support.DebugLog;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;

/**
 * a task object for clearing online data
 */
class ClearOnlineDataTask implements Runnable {
    final ProgressDialog dialog;
    boolean failed;
    final Handler handler;
    final ClearOnlineDataConfirmListener confirmListener;

    ClearOnlineDataTask(ClearOnlineDataConfirmListener listener, Handler handler, ProgressDialog dialog) {
        this.confirmListener = listener;
        this.handler = handler;
        this.dialog = dialog;
        this.failed = false;
    }

    @Override
    public void run() {
        try {
            CloudSyncManager.deleteFolder("/sync_v2", DropboxClientHolder.getAccessToken());
            // Runs only when deleteFolder returned without throwing.
            AppPreferences.setAutoDataUploadLastUploadTime(0L);
        } catch (Exception e) {
            DebugLog.logDebug(confirmListener.clickListener.activity.tag, "error during clear");
            if (BaseApplication.isDebuggable) {
                e.printStackTrace();
            }
            failed = true;
        }
        // Posting through the handler moves the UI work off this worker thread.
        handler.post(new ClearOnlineDataResultRunnable(this));
    }
}
