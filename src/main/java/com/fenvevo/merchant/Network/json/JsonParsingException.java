/*
 * Checked failure of parseModel; the cause is null when no Gson exception lies behind it.
 */
package com.fenvevo.merchant.Network.json;

public class JsonParsingException extends Exception {

    public JsonParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
