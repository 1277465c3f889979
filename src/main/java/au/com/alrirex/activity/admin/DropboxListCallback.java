/*
 * Receives the Dropbox folder listing and offers the CSV files in a single-choice dialog.
 * FileChoiceListener stores the tapped position in selectedIndex, and FileImportClickListener
 * reads that position and the original button view to start FileLoadTask in the activity.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;
import android.view.View;

import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import app.support.DebugLog;

import java.util.ArrayList;
import java.util.List;

import dialog.AlertDialogBuilder;

import dropbox.DropboxFileLister;

import net.tapnail.R;

class DropboxListCallback implements DropboxFileLister.ListCallback {

    final DataImportActivity activity;
    final View view;
    /**
     * Starts at 0 to match the dialog's preselected first item, so pressing OK without tapping
     * imports the first file.
     */
    int selectedIndex;

    DropboxListCallback(DataImportActivity a, View v) {
        activity = a;
        view = v;
    }

    @Override
    public void onFilesListed(List<FileMetadata> files) {
        // Hides the progress indicator that onFileImportClicked showed.
        activity.hideProgress();
        final List<String> fileList  = new ArrayList<>();
        for (Metadata md : files) {
            DebugLog.logDebugFormatted(activity.tag, "list file : %s", md.getName());
            // Keeps names whose lowercase form ends in "csv".
            if (md.getName().toLowerCase().endsWith("csv")) {
                fileList.add(md.getName());
            }
        }
        if (fileList.size() == 0) {
            activity.showMessage(R.string.msg_no_csv_file_found);
        } else {
            // show list dialog
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(R.string.select_csv_file_to_import);
            String[] items = fileList.toArray(new String[fileList.size()]);
            builder.setSingleChoiceItems(items, 0, new FileChoiceListener(this));
            builder.setPositiveButton(R.string.ok, new FileImportClickListener(this, fileList));
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

    }

    @Override
    public void onError(Exception e) {
        DebugLog.logDebugFormatted(activity.tag, "listFolderFailed : %s", e.getMessage());
        // The message adds the app's Dropbox folder path, built from the app name.
        activity.showMessage(activity.getString(R.string.msg_no_csv_file_found) + " : <DropBox>/Apps/" + activity.getString(R.string.app_name));
        activity.hideProgress();
    }
}
