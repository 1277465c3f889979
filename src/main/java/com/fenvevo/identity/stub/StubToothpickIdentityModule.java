/*
 * Toothpick module mapping AuthManager to StubAuthManager and TokenProvider to StubTokenProvider.
 * Each injection gets a new instance created in the installing scope.
 */
package com.fenvevo.identity.stub;

import com.fenvevo.identity.auth.AuthManager;
import com.fenvevo.identity.token.TokenProvider;

import toothpick.config.Module;

public final class StubToothpickIdentityModule extends Module {
    public StubToothpickIdentityModule() {
        bind(AuthManager.class).to(StubAuthManager.class).instancesInScope();
        bind(TokenProvider.class).to(StubTokenProvider.class).instancesInScope();
    }
}
