/*
 * Records the position the user taps in the CSV choice dialog in
 * DropboxListCallback.selectedIndex, which FileImportClickListener reads when OK is pressed.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

import app.support.DebugLog;

class FileChoiceListener implements DialogInterface.OnClickListener {

    final DropboxListCallback callback;

    FileChoiceListener(DropboxListCallback cb) {
        this.callback = cb;
    }

    @Override
    public void onClick (DialogInterface dialog, int which){
        DebugLog.logDebug(callback.activity.tag, Integer.toString(which));
        callback.selectedIndex = which;
    }
}
