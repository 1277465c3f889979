// Stand-in for Epson ePOS receipt printers on the network or Bluetooth (the device is not here).
// A printer is "switched on" with connect(); what the app prints to it is kept as text, one
// entry per sendData, so a run can read the receipt that was printed.
package net.tapnail.host.printer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EpsonPrinterDevice {

    private static final Map<String, EpsonPrinterDevice> devices = new LinkedHashMap<>();

    public final String address;
    public final String printerName;
    private final List<String> printed = new ArrayList<>();
    private int drawerPulses;

    private EpsonPrinterDevice(String address, String printerName) {
        this.address = address;
        this.printerName = printerName;
    }

    /** Puts a printer at address, where the finder and openPrinter can reach it. */
    public static synchronized EpsonPrinterDevice connect(String address, String printerName) {
        EpsonPrinterDevice device = new EpsonPrinterDevice(address, printerName);
        devices.put(address, device);
        return device;
    }

    public static synchronized void disconnect(String address) {
        devices.remove(address);
    }

    public static synchronized EpsonPrinterDevice find(String address) {
        return address == null ? null : devices.get(address);
    }

    public static synchronized List<EpsonPrinterDevice> all() {
        return new ArrayList<>(devices.values());
    }

    public synchronized void receive(String text, int pulses) {
        if (text.length() > 0) {
            printed.add(text);
        }
        drawerPulses += pulses;
    }

    /** Everything printed so far, in order. */
    public synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }

    public synchronized int getDrawerPulses() {
        return drawerPulses;
    }
}
