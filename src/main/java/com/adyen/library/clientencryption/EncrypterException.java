/*
 * Checked exception carrying a message together with its cause.
 */
package com.adyen.library.clientencryption;

public class EncrypterException extends Exception {
    public EncrypterException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
