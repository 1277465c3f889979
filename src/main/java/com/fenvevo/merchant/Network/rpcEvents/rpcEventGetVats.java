package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

public class rpcEventGetVats extends rpcEvent {

    public rpcEventGetVats(JSONObject response) {
        super(response);
    }

    /** The rates; null when the result is not a list. */
    public org.json.JSONArray getResultArray() {
        return mResponse.optJSONArray("result");
    }
}
