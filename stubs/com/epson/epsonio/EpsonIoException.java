// Stand-in for the Epson ePOS SDK's EpsonIoException (vendor SDK, not served).
package com.epson.epsonio;

public class EpsonIoException extends Exception {
    private final int status;

    public EpsonIoException(int status) {
        super("EpsonIoException " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
