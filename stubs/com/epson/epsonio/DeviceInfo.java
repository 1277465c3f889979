// Stand-in for the Epson ePOS SDK's DeviceInfo: one printer the finder found.
package com.epson.epsonio;

public class DeviceInfo {
    private final String printerName;
    private final String deviceName;

    DeviceInfo(String printerName, String deviceName) {
        this.printerName = printerName;
        this.deviceName = deviceName;
    }

    public String getPrinterName() {
        return printerName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
