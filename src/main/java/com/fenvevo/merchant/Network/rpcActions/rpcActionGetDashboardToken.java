/*
 * Parameterless call for get_dashboard_token. Its answer becomes rpcEventGetDashboardToken, and
 * the inherited defaults send the access token to the API base address.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDashboardToken;

import org.json.JSONObject;

public class rpcActionGetDashboardToken extends rpcAction {

    @Override
    public String getMethod() {
        return "get_dashboard_token";
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        return new rpcEventGetDashboardToken(response);
    }
}
