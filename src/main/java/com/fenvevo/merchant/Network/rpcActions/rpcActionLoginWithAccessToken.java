/*
 * Sends the given token as the login credential and answers with rpcEventLogin.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventLogin;

import org.json.JSONObject;

/**
 * Logs in with an access token a calling app was given.
 */
public class rpcActionLoginWithAccessToken extends rpcAction {

    public rpcActionLoginWithAccessToken(String accessToken) {
        put("access_token", accessToken);
    }

    @Override
    public String getMethod() {
        return "login_with_token";
    }

    @Override
    public boolean requiresAccessToken() {
        return false;
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        return new rpcEventLogin(response);
    }
}
