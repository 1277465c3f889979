package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventLogin;
import com.fenvevo.merchant.jsonRpcUtilities.jsonEnvelope;
import com.fenvevo.merchant.managers.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with email and password. The password travels as its hash; passwordIsHashed says it
 * already is one (the stored hash of an automatic login).
 */
public class rpcActionLoginWithPassword extends rpcAction {

    public rpcActionLoginWithPassword(String email, String password, boolean passwordIsHashed) {
        put("username", email);
        put("password_hash", passwordIsHashed ? password : PreferencesManager.hashPassword(password));
        put("auto_login", passwordIsHashed);
        try {
            put("device", jsonEnvelope.getDeviceInfoObject());
        } catch (JSONException e) {
            put("device", null);
        }
    }

    @Override
    public String getMethod() {
        return "login";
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
