/*
 * Runs once the user confirms clearing. It shows a spinner dialog that cannot be cancelled, then
 * starts ClearOnlineDataTask on a new thread. The task gets the dialog and a Handler, which it
 * uses to post its result back.
 */
package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * OnClickListener for when user confirmed deleting online data
 */
class ClearOnlineDataConfirmListener implements DialogInterface.OnClickListener {
    final ClearOnlineDataClickListener clickListener;

    ClearOnlineDataConfirmListener(ClearOnlineDataClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ProgressDialog pd = new ProgressDialog(clickListener.activity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCancelable(false);
        pd.show();
        // Built inside a dialog click callback, so it is bound to that UI thread's looper and the
        // posted result runs there.
        final Handler handler = new Handler();
        final Runnable task = new ClearOnlineDataTask(this, handler, pd);
        final Thread thread = new Thread(task);
        thread.start();
    }
}
