/*
 * Sends java.util.logging records to Android's Log. The logger name, cut to its last 23
 * characters, is the tag, and LevelMapper gives the priority.
 */
package app.logging;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

final class AndroidLogHandler extends Handler {

    @Nonnull
    private String trimLoggerName(@Nullable String rawLoggerName) {
        if (rawLoggerName == null) {
            return "";
        }
        // Keeps the rightmost 23 characters: a 30-character name loses its first 7.
        if (rawLoggerName.length() > 23) {
            return rawLoggerName.substring(rawLoggerName.length() - 23, rawLoggerName.length());
        }
        return rawLoggerName;
    }

    @Override
    public void publish(LogRecord record) {
        // Records that fail the handler's level or filter are dropped. A thrown exception is
        // printed as a second entry with the same tag and priority.
        if (record != null && super.isLoggable(record)) {
            String loggerName = trimLoggerName(record.getLoggerName());
            int androidLevel = LevelMapper.toAndroidLevel(record.getLevel());
            Log.println(androidLevel, loggerName, record.getMessage());
            if (record.getThrown() != null) {
                Log.println(androidLevel, loggerName, Log.getStackTraceString(record.getThrown()));
            }
        }

    }

    @Override
    public void flush() {
    }

    @Override
    public void close() throws SecurityException {
    }
}
