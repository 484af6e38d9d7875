/*
 * Thin static wrappers over android.util.Log. isEnabled and isDebug ask Log.isLoggable about the
 * StatLog tag. The writer methods log under the caller's tag and never check those switches, so
 * callers must check them first.
 */
package com.ully.android;

import android.util.Log;

/**
 * Logcat logging for the app's helpers. Both switches follow Logcat's own level for the "StatLog"
 * tag: logging is enabled at the default level (INFO), debug output only after
 * {@code setprop log.tag.StatLog DEBUG}.
 */
public class StatLog {
    private static final String TAG = "StatLog";

    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String tag, String... parts) {
        // The varargs parts are joined with no separator, so ("a", "b") logs "ab".
        Log.d(tag, join(parts));
    }

    public static void verbose(String tag, String... parts) {
        Log.v(tag, join(parts));
    }

    public static void log(String tag, String... parts) {
        Log.i(tag, join(parts));
    }

    public static void info(String tag, String msg, Object... parts) {
        // msg is the prefix and each part is appended through its string value, so a null part
        // prints "null".
        StringBuilder sb = new StringBuilder(msg);
        for (Object part : parts) {
            sb.append(part);
        }
        Log.i(tag, sb.toString());
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logEvent(String event, String detail) {
        // Always uses the StatLog tag and puts one space between event and detail.
        Log.i(TAG, event + " " + detail);
    }

    private static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        // A null entry is appended as the text "null".
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
