// Stand-in for a built-in (hardware) barcode scanner SDK's scan event: the SDK is not served, so
// whatever reads a code (a device service, or a test) posts one of these on the default EventBus,
// and CheckOutActivity's onScan subscriber adds the goods with that barcode.
package scanner;

public class ScanEvent {

    private final ScanData scanData;

    public ScanEvent(String data, String sourceName) {
        this.scanData = new ScanData(data, new Source(sourceName));
    }

    public ScanData getScanData() {
        return scanData;
    }

    @Override
    public String toString() {
        return "ScanEvent{" + scanData.getData() + ", " + scanData.getSource().getName() + "}";
    }

    public static class ScanData {
        private final String data;
        private final Source source;

        ScanData(String data, Source source) {
            this.data = data;
            this.source = source;
        }

        public String getData() {
            return data;
        }

        public Source getSource() {
            return source;
        }
    }

    public static class Source {
        private final String name;

        Source(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
