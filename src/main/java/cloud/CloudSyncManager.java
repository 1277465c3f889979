/*
 * Wraps Dropbox SDK calls that upload, list, download, move and delete files, and links or unlinks
 * the account. Methods given a token build a new client for that token on every call through
 * DropboxClientHolder.createClient, while the others use the client the caller passes. Link state
 * comes from the holder's shared client. A switch listener links through sign-in or clears the
 * stored token, and DropboxLinkTask confirms the link off the main thread by reading the account.
 */
package cloud;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.CompoundButton;

import au.com.alrirex.util.AppPreferences;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.tapnail.host.dropbox.DropboxSignIn;

/**
 * Dropbox file operations used by backup, multi-device sync and image sync. Calls given a token
 * use a client for that token; the others use the client passed in.
 */
public class CloudSyncManager {

    public interface LinkChangeListener {
        void onLinkChanged();
    }

    public static boolean isAvailable() {
        return isLinked();
    }

    public static boolean isLinked() {
        // The first call builds the client from the stored token; later calls return the held one,
        // or null after unlinking.
        return DropboxClientHolder.getClient() != null;
    }

    /** Builds the client again from the stored token (none once a refused token was cleared). */
    public static void resetSession() {
        DropboxClientHolder.initClient();
    }

    public static boolean exists(String path) {
        DbxClientV2 client = DropboxClientHolder.getClient();
        if (client == null) {
            return false;
        }
        // Any DbxException, whether the path is missing or the request failed, gives false; with
        // no client no request is made.
        try {
            client.files().getMetadata(path);
            return true;
        } catch (DbxException e) {
            return false;
        }
    }

    private static DbxClientV2 client(String token) {
        // A new client on every call, built for exactly this token rather than the stored one.
        return DropboxClientHolder.createClient(token);
    }

    private static String pathIn(String dir, String name) {
        // A slash is added only when missing: ("/backup", "a.db") and ("/backup/", "a.db") both
        // give "/backup/a.db", and an empty dir gives "/a.db".
        return (dir.endsWith("/") ? dir : dir + "/") + name;
    }

    public static FileMetadata uploadFile(File file, String dir, String token) throws DbxException, IOException, InterruptedException {
        return uploadFile(file, dir, client(token));
    }

    public static FileMetadata uploadFile(File file, String dir, DbxClientV2 client) throws DbxException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            // OVERWRITE replaces a file of the same name instead of failing; the try closes the
            // stream even when the upload throws.
            return client.files().uploadBuilder(pathIn(dir, file.getName()))
                    .withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
        }
    }

    public static void uploadFiles(List<File> files, String dir, DbxClientV2 client, IOUtil.ProgressListener listener) throws DbxException, IOException {
        // Files upload one at a time in list order, and a failure stops the loop with the earlier
        // files already uploaded. The same listener receives each file's progress in turn.
        for (File file : files) {
            try (InputStream in = new FileInputStream(file)) {
                client.files().uploadBuilder(pathIn(dir, file.getName()))
                        .withMode(WriteMode.OVERWRITE).uploadAndFinish(in, listener);
            }
        }
    }

    public static FileMetadata uploadStream(InputStream in, String dir, String name, String token) throws DbxException, IOException {
        // The stream is read to its end but not closed here; the caller closes it.
        return client(token).files().uploadBuilder(pathIn(dir, name))
                .withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
    }

    public static FileMetadata uploadWithMetadata(File file, String dir, String token) throws DbxException, IOException {
        return uploadFile(file, dir, client(token));
    }

    public static List<FileMetadata> listFolder(String path, String token) throws DbxException {
        return listFolder(path, false, client(token));
    }

    /** The files (not folders) under path, every page of the listing. */
    public static List<FileMetadata> listFolder(String path, boolean recursive, DbxClientV2 client) throws DbxException {
        List<FileMetadata> files = new ArrayList<>();
        // Listings come in pages: each result carries a cursor, and listFolderContinue fetches the
        // next page until getHasMore is false.
        ListFolderResult result = client.files().listFolderBuilder(path).withRecursive(recursive).start();
        while (true) {
            for (Metadata metadata : result.getEntries()) {
                // Folder and deleted entries are skipped, so only files are returned.
                if (metadata instanceof FileMetadata) {
                    files.add((FileMetadata) metadata);
                }
            }
            if (!result.getHasMore()) {
                break;
            }
            result = client.files().listFolderContinue(result.getCursor());
        }
        return files;
    }

    public static List<FileMetadata> listFiles(String path, DbxClientV2 client) throws DbxException {
        return listFolder(path, false, client);
    }

    /** Downloads path into dir under its own name. */
    public static FileMetadata downloadFile(String path, File dir, DbxClientV2 client) throws DbxException, IOException {
        // Takes the text after the last slash, so "/backup/a.db" gives "a.db"; a path with no
        // slash is used whole as the name.
        String name = path.substring(path.lastIndexOf('/') + 1);
        File target = new File(dir, name);
        // A local file of that name is overwritten; both streams close whether the download
        // finishes or throws.
        try (DbxDownloader<FileMetadata> downloader = client.files().download(path);
             OutputStream out = new FileOutputStream(target)) {
            return downloader.download(out);
        }
    }

    public static FileMetadata downloadToFile(String path, File dir, String token) throws DbxException, IOException {
        return downloadFile(path, dir, client(token));
    }

    public static Properties loadProperties(String path, String token) throws DbxException, IOException {
        Properties properties = new Properties();
        try (DbxDownloader<FileMetadata> downloader = client(token).files().download(path);
             InputStream in = downloader.getInputStream()) {
            properties.load(in);
        }
        return properties;
    }

    public static void deleteFolder(String path, String token) throws DbxException {
        // deleteV2 removes whatever is at path, a file or a folder with its contents.
        client(token).files().deleteV2(path);
    }

    public static void moveFolder(String from, String to, String token) throws DbxException {
        move(from, to, client(token));
    }

    public static void move(String from, String to, DbxClientV2 client) throws DbxException {
        client.files().moveV2(from, to);
    }

    /**
     * Switch listener: on links the account through the sign-in, off unlinks it. A change that
     * already matches the link state (a switch set from code) does nothing.
     */
    public static CompoundButton.OnCheckedChangeListener createLinkSwitchListener(final Activity activity, final LinkChangeListener listener) {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the switch from code, including the setChecked(false) below, fires this
                // listener again; this guard ends those calls because the state already matches.
                if (isChecked == isLinked()) {
                    return;
                }
                if (isChecked) {
                    String token = DropboxSignIn.signIn(activity);
                    // A null token means sign-in gave no account, so the switch is set back to
                    // off.
                    if (token != null) {
                        AppPreferences.setDropboxAccessToken(token);
                        // The token is stored first so that initClient builds the client from it
                        // and isLinked turns true.
                        DropboxClientHolder.initClient();
                    } else {
                        buttonView.setChecked(false);
                    }
                } else {
                    DropboxClientHolder.clearAccessToken();
                }
                // Runs after linking, after unlinking and after a failed sign-in, so the listener
                // should read isLinked again.
                listener.onLinkChanged();
            }
        };
    }

    /**
     * Confirms the link by reading the account; the listener gets its e-mail, or null when the
     * account cannot be read.
     */
    public static class DropboxLinkTask extends AsyncTask<Void, Void, String> {

        public interface DropboxLinkResultListener {
            void onDropboxLinkResult(String email);
        }

        /**
         * A weak reference lets the listener, such as a screen, be collected while the task runs;
         * a collected listener gets no result.
         */
        private final WeakReference<DropboxLinkResultListener> listenerRef;

        public DropboxLinkTask(DropboxLinkResultListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected String doInBackground(Void... params) {
            DbxClientV2 client = DropboxClientHolder.getClient();
            if (client == null) {
                return null;
            }
            try {
                // Runs off the main thread; a Dropbox error or a missing client gives null instead
                // of an exception.
                return client.users().getCurrentAccount().getEmail();
            } catch (DbxException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String email) {
            DropboxLinkResultListener listener = listenerRef.get();
            if (listener != null) {
                listener.onDropboxLinkResult(email);
            }
        }
    }
}
