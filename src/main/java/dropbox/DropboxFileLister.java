/*
 * Runs one folder listing off the main thread and reports the outcome on the main thread. A caught
 * exception is kept in a field in the background and read back in onPostExecute.
 */
package dropbox;

import android.os.AsyncTask;

import cloud.CloudSyncManager;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.util.List;

/**
 * Lists the files of one Dropbox folder in the background and hands them to the callback.
 */
public class DropboxFileLister extends AsyncTask<String, Void, List<FileMetadata>> {

    public interface ListCallback {
        void onFilesListed(List<FileMetadata> files);

        void onError(Exception e);
    }

    private final DbxClientV2 client;
    private final ListCallback callback;
    /**
     * Written on the worker thread; the AsyncTask hands it over before onPostExecute runs.
     */
    private Exception error;

    public DropboxFileLister(DbxClientV2 client, ListCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    protected List<FileMetadata> doInBackground(String... params) {
        try {
            // Only the first parameter, the folder path, is used.
            return CloudSyncManager.listFiles(params[0], client);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<FileMetadata> files) {
        // Checked first, so a failure calls only onError and never onFilesListed with the null
        // result.
        if (error != null) {
            callback.onError(error);
        } else {
            callback.onFilesListed(files);
        }
    }
}
