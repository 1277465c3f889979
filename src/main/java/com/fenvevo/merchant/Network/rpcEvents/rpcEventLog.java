/*
 * Answer to a log call; it is read only for error fields.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

public class rpcEventLog extends rpcEvent {

    public rpcEventLog(JSONObject response) {
        super(response);
    }
}
