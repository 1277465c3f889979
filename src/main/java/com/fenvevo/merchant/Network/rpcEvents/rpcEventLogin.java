package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

/**
 * A login answer: the account details plus the session's access token.
 */
public class rpcEventLogin extends rpcEventGetDetails {

    public rpcEventLogin(JSONObject response) {
        super(response);
    }

    public String getAccessToken() {
        return getResultObject() == null ? null : getResultObject().optString("access_token", null);
    }
}
