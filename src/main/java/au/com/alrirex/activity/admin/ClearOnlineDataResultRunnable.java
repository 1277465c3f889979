/*
 * Posted back by ClearOnlineDataTask after the delete attempt. It reads the task's failed flag to
 * choose between an error message and a "deleted" toast. It then dismisses the spinner and
 * refreshes the activity's status.
 */
package au.com.alrirex.activity.admin;

import android.widget.Toast;

import net.tapnail.R;

/**
 * Runnable to show the result of clearing online data
 */
class ClearOnlineDataResultRunnable implements Runnable {
    final ClearOnlineDataTask task;

    ClearOnlineDataResultRunnable(ClearOnlineDataTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.failed) {
            task.confirmListener.clickListener.activity.showErrorMessage(R.string.msg_error_retry_later);
        } else {
            Toast.makeText(task.confirmListener.clickListener.activity, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
        }
        task.dialog.dismiss();
        task.confirmListener.clickListener.activity.refreshStatus();
    }
}
