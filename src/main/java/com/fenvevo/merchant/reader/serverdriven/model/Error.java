package com.fenvevo.merchant.reader.serverdriven.model;

/**
 * A JSON-RPC error object of the server: its code.
 */
public class Error {

    private Integer code;

    public Integer getCode() {
        return code;
    }
}
