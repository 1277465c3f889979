/*
 * Parameterless call for get_shelves. Its answer becomes rpcEventGetShelfDetails, with the access
 * token and the API base address from the rpcAction defaults.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetShelfDetails;

import org.json.JSONObject;

public class rpcActionGetShelfDetails extends rpcAction {

    @Override
    public String getMethod() {
        return "get_shelves";
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        return new rpcEventGetShelfDetails(response);
    }
}
