/*
 * The account details arrive as the result object, and Gson maps them onto UserDetails through
 * JsonHelperFactory's shared parser.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import com.fenvevo.merchant.Models.UserDetails;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;

import org.json.JSONObject;

/**
 * The merchant's account details; the result holds them.
 */
public class rpcEventGetDetails extends rpcEvent {

    public rpcEventGetDetails(JSONObject response) {
        super(response);
    }

    public UserDetails getUserDetails() throws JsonParsingException {
        // With no result, getResultString is null and parseModel throws JsonParsingException.
        return JsonHelperFactory.getParser().parseModel(getResultString(), UserDetails.class);
    }
}
