package cloud;

import android.text.TextUtils;

import app.support.AppConstants;

import au.com.alrirex.util.AppPreferences;

import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * Holds the Dropbox client built from the access token stored in the preferences. The client is
 * built on first use; once cleared it stays unlinked until initClient is called again.
 */
public class DropboxClientHolder {

    private static DbxClientV2 client;
    private static boolean loaded;

    public static String getAccessToken() {
        return AppPreferences.getDropboxAccessToken();
    }

    public static synchronized DbxClientV2 getClient() {
        if (!loaded) {
            initClient();
        }
        return client;
    }

    /** (Re)builds the client from the stored token; no token gives no client. */
    public static synchronized void initClient() {
        String token = getAccessToken();
        client = TextUtils.isEmpty(token) ? null : createClient(token);
        loaded = true;
    }

    /** Drops the client until initClient is called; the stored token is kept. */
    public static synchronized void clearClient() {
        client = null;
        loaded = true;
    }

    /** Logs out: the stored token and the client are removed. */
    public static synchronized void clearAccessToken() {
        AppPreferences.setDropboxAccessToken(null);
        clearClient();
    }

    static DbxClientV2 createClient(String token) {
        return new DbxClientV2(createConfig(), token, createHost());
    }

    static DbxRequestConfig createConfig() {
        return DbxRequestConfig.newBuilder("tapnail-android")
                .withHttpRequestor(new HostRequestor(AppConstants.DROPBOX_SERVER_URL)).build();
    }

    static DbxHost createHost() {
        String host = hostOf(AppConstants.DROPBOX_SERVER_URL);
        return new DbxHost(host, host, host, host);
    }

    /** The host name of the setting's address, without scheme or port (the SDK adds "https://"). */
    static String hostOf(String url) {
        return URI.create(url).getHost();
    }

    /**
     * The SDK builds "https://host/..." addresses; this requestor sends them to the server address
     * of the setting, with the scheme the setting names.
     */
    static class HostRequestor extends HttpRequestor {
        final StandardHttpRequestor requestor = new StandardHttpRequestor(StandardHttpRequestor.Config.DEFAULT_INSTANCE);
        final String serverUrl;

        HostRequestor(String serverUrl) {
            this.serverUrl = serverUrl;
        }

        String map(String url) {
            String prefix = "https://" + hostOf(serverUrl);
            return url.startsWith(prefix) ? serverUrl + url.substring(prefix.length()) : url;
        }

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return requestor.doGet(map(url), headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPost(map(url), headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return requestor.startPut(map(url), headers);
        }
    }
}
