/*
 * Handles OK in the CSV choice dialog by starting a FileLoadTask for the file at the shared
 * selected index. The mode is 1 when the customer import button began the flow and 2 otherwise.
 */
package au.com.alrirex.activity.admin;

import android.content.DialogInterface;

import java.util.List;

import net.tapnail.R;

class FileImportClickListener implements DialogInterface.OnClickListener {

    final List files;
    final DropboxListCallback callback;

    FileImportClickListener(final DropboxListCallback cb, final List l) {
        callback = cb;
        files = l;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.activity.new FileLoadTask(callback.activity, callback.view.getId() ==
                R.id.button_customer_data_import ? 1 : 2).execute(new String[] {(String)files.get(callback.selectedIndex)});
    }
}
