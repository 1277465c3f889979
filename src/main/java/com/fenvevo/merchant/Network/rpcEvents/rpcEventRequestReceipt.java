/*
 * Answer to a receipt request; it is read only for error fields.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

public class rpcEventRequestReceipt extends rpcEvent {

    public rpcEventRequestReceipt(JSONObject response) {
        super(response);
    }
}
