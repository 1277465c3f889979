package com.fenvevo.identity.auth;

import android.app.Activity;
import android.content.Intent;

import kotlin.coroutines.Continuation;

import authorization.AuthorizationResult;

/**
 * Authorization manager.
 */
public interface AuthManager {
    /**
     * Request code for the authorization activity result. It must stay equal to Companion.RC_AUTH,
     * which repeats the value.
     */
    int RC_AUTH = 34;

    Companion COMPANION = Companion.$$INSTANCE;

    /**
     * Holder for the same constant. The private constructor keeps $$INSTANCE as the only instance.
     */
    final class Companion {
        private Companion() {

        }

        static final Companion $$INSTANCE = new Companion();

        /**
         * Keep equal to the interface-level RC_AUTH above.
         */
        public static final int RC_AUTH = 34;
    }

    /**
     * Authorization callback
     */
    interface AuthorizationCallback {
        /**
         * Authorization successful
         *
         * @param accessToken authorization token
         */
        void onSuccess(String accessToken);

        /**
         * Authorization failure callback
         */
        void onError();
    }

    /**
     * Checks if the authorization has cached token.
     *
     * @return true if authorization has cached token.
     */
    boolean isAuthenticated();

    /**
     * Check if authorization token needs refresh.
     *
     * @return true if token needs to be refreshed, false otherwise.
     */
    boolean needsTokenRefresh();

    /**
     * Clears cached data - access token etc.
     */
    void clear();

    /**
     * Returns cached access token.
     *
     * @return the access token if it is cached, null otherwise
     */
    String getCachedToken();

    /**
     * Shows authorization UI.
     */
    Object showAuthorization(Activity context, String lastKnownLogin, Continuation<? super AuthorizationResult> continuation);

    /**
     * Finishes user authorization.
     *
     * @param data the intent returned from onActivityResult().
     */
    void finalizeAuthorization(Intent data, AuthorizationCallback callback);
}
