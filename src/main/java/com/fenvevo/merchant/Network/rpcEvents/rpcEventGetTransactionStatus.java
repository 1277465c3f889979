/*
 * Adds nothing to rpcEventCheckout; its own class lets listeners tell status answers apart.
 */
package com.fenvevo.merchant.Network.rpcEvents;

import org.json.JSONObject;

public class rpcEventGetTransactionStatus extends rpcEventCheckout {

    public rpcEventGetTransactionStatus(JSONObject response) {
        super(response);
    }
}
