/*
 * Stand-in for the analytics SDK's page-stay timer: it writes the page's events and the time
 * spent on it to Logcat and keeps nothing else.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

public class PageStayTimer {
    private static final String TAG = "PageStayTimer";
    private final String page;
    private long startedAt = -1;

    public PageStayTimer(String page) {
        this.page = page;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (page != null && startedAt >= 0) {
            Log.d(TAG, page + " stay " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        }
        startedAt = -1;
    }

    public void record(String event) {
        Log.d(TAG, page + " " + event);
    }
}
