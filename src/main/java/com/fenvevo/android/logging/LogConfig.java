package com.fenvevo.android.logging;

/**
 * Holds the lowest level Log writes. Levels are the android.util.Log priorities, set by name.
 */
public final class LogConfig {

    private static volatile int sLogLevel = android.util.Log.VERBOSE;

    private LogConfig() {
    }

    /**
     * Takes a name such as "WARN" or "DEBUG"; an unknown name leaves the level unchanged.
     */
    public static void setLogLevel(String levelName) {
        switch (levelName.toUpperCase(java.util.Locale.US)) {
            case "VERBOSE":
                sLogLevel = android.util.Log.VERBOSE;
                break;
            case "DEBUG":
                sLogLevel = android.util.Log.DEBUG;
                break;
            case "INFO":
                sLogLevel = android.util.Log.INFO;
                break;
            case "WARN":
                sLogLevel = android.util.Log.WARN;
                break;
            case "ERROR":
                sLogLevel = android.util.Log.ERROR;
                break;
            default:
                break;
        }
    }

    static boolean isLoggable(int level) {
        return level >= sLogLevel;
    }
}
