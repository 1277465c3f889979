package com.fenvevo.readerlib.pinplus.model;

/** Bytes that do not make a PIN+ message. */
public class PinPlusParseErrorException extends Exception {

    public PinPlusParseErrorException(String message) {
        super(message);
    }
}
