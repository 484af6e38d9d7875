/*
 * Stand-in for the stats SDK's duration counter: it adds up the time between start and stop,
 * and flush writes the total to Logcat as an event.
 */
package unnamed;

import android.os.SystemClock;

public class TimerStats {
    private final int categoryCode;
    private final String name;
    private long total;
    private long startedAt = -1;

    TimerStats(int categoryCode, String name) {
        this.categoryCode = categoryCode;
        this.name = name;
    }

    public void start() {
        if (startedAt < 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public void stop() {
        if (startedAt >= 0) {
            total += SystemClock.elapsedRealtime() - startedAt;
            startedAt = -1;
        }
    }

    /** The time counted so far, in milliseconds. */
    public long getDuration() {
        return startedAt < 0 ? total : total + SystemClock.elapsedRealtime() - startedAt;
    }

    /** Writes the time counted so far as an event and counts again from zero. */
    public void flush() {
        new StatEvent(categoryCode, name).put("duration", getDuration()).send();
        total = 0;
        if (startedAt >= 0) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }
}
