package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

public class rpcEventGetDashboardToken extends rpcEvent {

    public rpcEventGetDashboardToken(JSONObject response) {
        super(response);
    }

    /** The one-time token the dashboard page is opened with. */
    public String getToken() {
        return getResultObject() == null ? null : getResultObject().optString("token", null);
    }
}
