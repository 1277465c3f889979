package com.fenvevo.identity.stub;

import android.app.Activity;
import android.content.Intent;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

import javax.inject.Inject;

import authorization.AuthorizationResult;
import kotlin.coroutines.Continuation;

/**
 * Authorization for builds without the identity service: the merchant is authenticated while the
 * module's own login session (UserModel) holds a token; asking for authorization returns that
 * token, or an error when there is no session.
 */
public class StubAuthManager implements AuthManager {

    @Inject
    public StubAuthManager() {
    }

    private static String sessionToken() {
        CoreState coreState = CoreState.Instance();
        return coreState == null ? null : coreState.get(UserModel.class).getAccessToken();
    }

    @Override
    public boolean isAuthenticated() {
        return sessionToken() != null;
    }

    @Override
    public boolean needsTokenRefresh() {
        return false;
    }

    @Override
    public void clear() {
        CoreState coreState = CoreState.Instance();
        if (coreState != null) {
            coreState.get(UserModel.class).clearAccessToken();
        }
    }

    @Override
    public String getCachedToken() {
        return sessionToken();
    }

    @Override
    public Object showAuthorization(Activity context, String lastKnownLogin, Continuation<? super AuthorizationResult> continuation) {
        String token = sessionToken();
        return new AuthorizationResult(token, token == null ? "Not logged in" : null);
    }

    @Override
    public void finalizeAuthorization(Intent data, AuthorizationCallback callback) {
        String token = sessionToken();
        if (token != null) {
            callback.onSuccess(token);
        } else {
            callback.onError();
        }
    }
}
