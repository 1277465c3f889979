/*
 * Handles a tap on the clear-online-data button. With no active network it returns early, and the
 * network helper is asked to alert. Otherwise it asks for confirmation, and the OK button hands
 * control to ClearOnlineDataConfirmListener. The activity kept here is reached by every later step
 * of the clearing chain through this listener.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.view.View;

import app.support.NetworkUtil;

import dialog.AlertDialogBuilder;

import net.tapnail.R;

/**
 * click listener for deleting online data
 */
class ClearOnlineDataClickListener implements View.OnClickListener {
    final DataSyncActivity activity;

    ClearOnlineDataClickListener(DataSyncActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.hasActiveNetworkWithAlert(activity, true)) {
            return;
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(R.string.data_sync);
        builder.setMessage(R.string.msg_clear_online_data_for_synchronize);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel
            }
        });
        // The confirm listener gets this listener rather than the activity, and reads the activity
        // through it.
        builder.setPositiveButton(R.string.ok, new ClearOnlineDataConfirmListener(this));
        builder.setCancelable(true);
        builder.show();
    }
}
