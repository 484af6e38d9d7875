/*
 * Writes to android.util.Log only when the current level reaches a threshold: 1 for debug, 2 for
 * info and 4 for error. The level starts at 0, which silences all three. It becomes 5 at class
 * load when StatLog.isDebug() is true, and setLevel can change it at any time.
 */
package com.green.utils;

import android.util.Log;

import com.ully.android.StatLog;

public class LogUtils {
    private static int level = 0;
    static {
        if (StatLog.isDebug()) {
            level = 5;
        }
    }

    public static int getLevel() {
        return level;
    }

    public static void setLevel(int level) {
        LogUtils.level = level;
    }

    public static void debug(String tag, String msg) {
        if (getLevel() >= 1) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (getLevel() >= 2) {
            Log.i(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (getLevel() >= 4) {
            Log.e(tag, msg);
        }
    }
}
