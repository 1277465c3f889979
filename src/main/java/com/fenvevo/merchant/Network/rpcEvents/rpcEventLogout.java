/*
 * Answer to a logout call; it is read only for error fields.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

public class rpcEventLogout extends rpcEvent {

    public rpcEventLogout(JSONObject response) {
        super(response);
    }
}
