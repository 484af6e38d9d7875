/*
 * Stand-in for the reporting SDK's HTTP error report: the error is written to Logcat and nothing
 * is sent.
 */
package unnamed;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void reportHttpError(String tag, String urls, String code) {
        Log.w("ErrorReporter", "http error " + code + " tag=" + tag + " urls=" + urls);
    }
}
