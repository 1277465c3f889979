package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The merchant's product shelves; the result holds them under "shelves".
 */
public class rpcEventGetShelfDetails extends rpcEvent {

    public rpcEventGetShelfDetails(JSONObject response) {
        super(response);
    }

    public JSONArray getShelves() {
        return getResultObject() == null ? null : getResultObject().optJSONArray("shelves");
    }
}
