// Stand-in for the Epson ePOS-Print SDK's EposException (vendor SDK, not served).
package com.epson.eposprint;

public class EposException extends Exception {
    public static final int ERR_PARAM = 1;
    public static final int ERR_OPEN = 2;
    public static final int ERR_CONNECT = 3;
    public static final int ERR_ILLEGAL = 5;

    private final int errorStatus;
    private final int printerStatus;
    private final int batteryStatus;

    public EposException(int errorStatus) {
        this(errorStatus, 0, 0);
    }

    public EposException(int errorStatus, int printerStatus, int batteryStatus) {
        super("EposException " + errorStatus);
        this.errorStatus = errorStatus;
        this.printerStatus = printerStatus;
        this.batteryStatus = batteryStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getPrinterStatus() {
        return printerStatus;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }
}
