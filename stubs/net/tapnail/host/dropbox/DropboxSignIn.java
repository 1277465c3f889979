// Stand-in for linking a Dropbox account (Dropbox's OAuth sign-in in a browser, not here): the
// sign-in always succeeds and hands back an access token, which the Dropbox replacement
// (DropboxServer) accepts until it is revoked or expired there.
package net.tapnail.host.dropbox;

import android.content.Context;

public class DropboxSignIn {

    public static final String TOKEN = "sl.local-dropbox-token";

    public static String signIn(Context context) {
        return TOKEN;
    }
}
