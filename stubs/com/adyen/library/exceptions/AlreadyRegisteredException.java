// Stands in for the Adyen POS library's exception (no public artifact): thrown when the library is
// registered a second time in one process.
package com.adyen.library.exceptions;

public class AlreadyRegisteredException extends Exception {

    public AlreadyRegisteredException(String message) {
        super(message);
    }
}
