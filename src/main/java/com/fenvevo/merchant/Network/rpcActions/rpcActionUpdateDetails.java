/*
 * Builder-style call: each setter adds one param and returns this, so setters chain. With no
 * setter called, only the access token is sent. The answer is parsed as account details.
 */
package com.fenvevo.merchant.Network.rpcActions;

import com.fenvevo.merchant.Network.rpcEvents.rpcEvent;
import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetDetails;

import org.json.JSONObject;

/**
 * Changes account settings; the answer is the updated account details.
 */
public class rpcActionUpdateDetails extends rpcAction {

    public rpcActionUpdateDetails setCheckoutPreferenceId(int checkoutPreferenceId) {
        // The int goes out as a JSON number; calling the setter again replaces the earlier value.
        put("checkout_preference_id", checkoutPreferenceId);
        return this;
    }

    @Override
    public String getMethod() {
        return "update_details";
    }

    @Override
    public rpcEvent createEvent(JSONObject response) {
        return new rpcEventGetDetails(response);
    }
}
