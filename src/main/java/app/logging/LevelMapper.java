/*
 * Maps a java.util.logging level to an Android log priority by testing its numeric value against
 * thresholds from the top down, so a custom level lands in the band it reaches.
 */
package app.logging;

import android.util.Log;

import java.util.logging.Level;

/**
 * java.util.logging levels to Android log priorities.
 */
final class LevelMapper {

    private LevelMapper() {
    }

    static int toAndroidLevel(Level level) {
        int value = level.intValue();
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (value >= Level.FINE.intValue()) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }
}
