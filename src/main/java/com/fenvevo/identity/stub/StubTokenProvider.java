package com.fenvevo.identity.stub;

import com.fenvevo.identity.token.TokenProvider;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

import javax.inject.Inject;

/**
 * The token of the module's own login session (UserModel), for builds without the identity
 * service.
 */
public class StubTokenProvider implements TokenProvider {

    @Inject
    public StubTokenProvider() {
    }

    @Override
    public String getAccessToken() {
        CoreState coreState = CoreState.Instance();
        return coreState == null ? null : coreState.get(UserModel.class).getAccessToken();
    }
}
