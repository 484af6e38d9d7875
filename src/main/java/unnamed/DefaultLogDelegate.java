/*
 * Default LogDelegate: debug starts false, so log prints nothing until setDebug(true) is called,
 * while logError always writes.
 */
package unnamed;

import android.util.Log;

/**
 * Writes AppLog's messages to Logcat; plain messages only while debug is on.
 */
public class DefaultLogDelegate implements LogDelegate {
    private static final String TAG = "AppLog";

    /**
     * False until setDebug is called, so plain messages are silent by default.
     */
    private boolean debug;

    @Override
    public void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void logError(String msg) {
        Log.e(TAG, msg);
    }
}
