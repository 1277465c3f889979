package featureconfig;

/**
 * A remotely switched feature: whether it is on, and its value.
 */
public class RemoteFeatureConfiguration {

    private final boolean mEnabled;
    private final String mValue;

    public RemoteFeatureConfiguration(boolean enabled, String value) {
        mEnabled = enabled;
        mValue = value;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public String getValue() {
        return mValue;
    }
}
