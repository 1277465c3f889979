// Stand-in for the Epson ePOS-Print SDK's Print (vendor SDK, not served): a connection to one
// printer stand-in (net.tapnail.host.printer.EpsonPrinterDevice); sendData hands it the buffer.
package com.epson.eposprint;

import android.content.Context;

import net.tapnail.host.printer.EpsonPrinterDevice;

public class Print {
    public static final int ST_OFF_LINE = 8;

    private EpsonPrinterDevice device;

    public Print(Context context) {
    }

    /**
     * Only the device name is used; the SDK opens a connection of the given device type and sets
     * status monitoring from the last two arguments.
     */
    public void openPrinter(int deviceType, String deviceName, int enabled, int interval) throws EposException {
        EpsonPrinterDevice found = EpsonPrinterDevice.find(deviceName);
        if (found == null) {
            throw new EposException(EposException.ERR_CONNECT);
        }
        device = found;
    }

    public void sendData(Builder builder, int timeout, int[] status) throws EposException {
        sendData(builder, timeout, status, new int[1]);
    }

    public void sendData(Builder builder, int timeout, int[] status, int[] battery) throws EposException {
        if (device == null || EpsonPrinterDevice.find(device.address) != device) {
            status[0] = ST_OFF_LINE;
            throw new EposException(EposException.ERR_ILLEGAL, ST_OFF_LINE, 0);
        }
        device.receive(builder.takeText(), builder.takePulses());
        status[0] = 0;
        battery[0] = 0;
    }

    public void closePrinter() throws EposException {
        if (device == null) {
            throw new EposException(EposException.ERR_ILLEGAL);
        }
        device = null;
    }
}
