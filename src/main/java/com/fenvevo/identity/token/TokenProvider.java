package com.fenvevo.identity.token;

/**
 * Gives the merchant's current access token for server calls; null when there is none.
 */
public interface TokenProvider {

    String getAccessToken();
}
