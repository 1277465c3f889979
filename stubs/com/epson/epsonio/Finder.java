// Stand-in for the Epson ePOS SDK's Finder (vendor SDK, not served): lists the printer stand-ins
// (net.tapnail.host.printer.EpsonPrinterDevice) switched on while a search runs.
package com.epson.epsonio;

import android.content.Context;

import net.tapnail.host.printer.EpsonPrinterDevice;

import java.util.List;

public class Finder {
    public static final int ERR_ILLEGAL = 5;
    public static final int ERR_PROCESSING = 7;

    private static boolean running;

    /**
     * The deviceType and option arguments are ignored here, unlike the library's Finder, whose
     * search covers only the interface deviceType names at the given option.
     */
    public static synchronized void start(Context context, int deviceType, String option) throws EpsonIoException {
        if (running) {
            throw new EpsonIoException(ERR_PROCESSING);
        }
        running = true;
    }

    public static synchronized void stop() throws EpsonIoException {
        if (!running) {
            throw new EpsonIoException(ERR_ILLEGAL);
        }
        running = false;
    }

    public static synchronized DeviceInfo[] getDeviceInfoList(int filter) throws EpsonIoException {
        if (!running) {
            throw new EpsonIoException(ERR_ILLEGAL);
        }
        List<EpsonPrinterDevice> devices = EpsonPrinterDevice.all();
        DeviceInfo[] list = new DeviceInfo[devices.size()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new DeviceInfo(devices.get(i).printerName, devices.get(i).address);
        }
        return list;
    }
}
