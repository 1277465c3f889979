/*
 * Routes app logging by BaseApplication.isDebuggable. In debuggable builds, messages go to Logcat
 * and exceptions print their stack trace. In other builds, only logException and logToCrashlytics
 * do anything: they forward to Firebase Crashlytics. Every other method is a no-op outside
 * debuggable builds.
 */
package app.support;

import android.util.Log;

import au.com.alrirex.BaseApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DebugLog {

    /**
     * An exception is either printed or recorded, never both. The early return keeps debug builds
     * from reporting to Crashlytics.
     */
    public static final void logException(Exception e) {
        if (BaseApplication.isDebuggable) {
            // print in log cat
            e.printStackTrace();
            return;
        }
        // send to fire base
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    // log in Fire base. on debug, same as logDebug
    public static final void logToCrashlytics(String tag, String msg) {
        // The tag is used only in the debug branch; Crashlytics receives the message alone.
        if (BaseApplication.isDebuggable) {
            logDebug(tag, msg);
            return;
        } else {
            // send to fire base
            FirebaseCrashlytics.getInstance().log(msg);
        }
    }

    public static final void logDebug(String tag, String message) {
        if (BaseApplication.isDebuggable) {
            // A null message is replaced with the text (null), so callers may pass null here; the
            // other methods pass their message through unchanged.
            Log.d(tag, message == null ? "(null)" : message);
        }
    }

    public static final void logDebugFormatted(String tag, String format, Object... args) {
        if (BaseApplication.isDebuggable) {
            // String.format runs only in debuggable builds, so its cost and any
            // IllegalFormatException for a mismatched format are confined to those builds.
            Log.d(tag, String.format(format, args));
        }
    }

    public static final void logError(String tag, String msg) {
        if (BaseApplication.isDebuggable) {
            Log.e(tag, msg);
        }
    }

    public static final void logInfo(String tag, String msg) {
        if (BaseApplication.isDebuggable) {
            Log.i(tag, msg);
        }
    }

    public static final void logWarning(String tag, String msg) {
        if (BaseApplication.isDebuggable) {
            Log.w(tag, msg);
        }
    }

    public static final void logWarningThrowable(String tag, Throwable tr) {
        if (BaseApplication.isDebuggable) {
            Log.w(tag, tr);
        }
    }

}
