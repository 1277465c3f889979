package analytics;

/**
 * Values switched remotely by identifier (feature flags such as
 * "location_services_malfunction_reporting_enabled").
 */
public interface RemoteConfiguration {

    /** Told when newly fetched values are in use. */
    interface Notifier {
        void onConfigurationUpdated();
    }

    boolean boolForIdentifier(String identifier);

    String stringForIdentifier(String identifier);
}
