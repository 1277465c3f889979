/*
 * Each public method fixes an android.util.Log priority and a tag and passes on to write, the one
 * place that filters by LogConfig and builds the text; the one-argument and (msg, Throwable) forms
 * use DEFAULT_TAG.
 */
package com.fenvevo.android.logging;

/**
 * Module log: writes to android.util.Log under the tag "SumUp" (or the given tag) for levels at or
 * above LogConfig's level.
 */
public final class Log {

    private static final String DEFAULT_TAG = "SumUp";

    private Log() {
    }

    public static void v(String msg) { write(android.util.Log.VERBOSE, DEFAULT_TAG, msg, null); }
    public static void v(String msg, Throwable t) { write(android.util.Log.VERBOSE, DEFAULT_TAG, msg, t); }
    public static void v(String tag, String msg) { write(android.util.Log.VERBOSE, tag, msg, null); }

    public static void d(String msg) { write(android.util.Log.DEBUG, DEFAULT_TAG, msg, null); }
    public static void d(String msg, Throwable t) { write(android.util.Log.DEBUG, DEFAULT_TAG, msg, t); }
    public static void d(String tag, String msg) { write(android.util.Log.DEBUG, tag, msg, null); }

    public static void w(String msg) { write(android.util.Log.WARN, DEFAULT_TAG, msg, null); }
    /**
     * Overloads resolve on the second argument's type: w("x", e) with a Throwable logs under
     * "SumUp", while w("Net", "x") logs under "Net".
     */
    public static void w(String msg, Throwable t) { write(android.util.Log.WARN, DEFAULT_TAG, msg, t); }
    public static void w(String tag, String msg) { write(android.util.Log.WARN, tag, msg, null); }

    public static void e(String msg) { write(android.util.Log.ERROR, DEFAULT_TAG, msg, null); }
    public static void e(String msg, Throwable t) { write(android.util.Log.ERROR, DEFAULT_TAG, msg, t); }
    public static void e(String tag, String msg) { write(android.util.Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { write(android.util.Log.ERROR, tag, msg, t); }

    private static void write(int level, String tag, String msg, Throwable t) {
        // Checked before the text is built; with the level set to "WARN" (5), a DEBUG (3) call
        // stops here.
        if (!LogConfig.isLoggable(level)) {
            return;
        }
        // String.valueOf writes a null msg as "null"; a Throwable's stack trace follows the
        // message on a new line.
        String text = t == null ? String.valueOf(msg) : msg + "\n" + android.util.Log.getStackTraceString(t);
        android.util.Log.println(level, tag, text);
    }
}
