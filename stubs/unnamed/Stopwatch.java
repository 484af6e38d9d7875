/*
 * Stand-in for the stats SDK's stopwatch: it runs from its creation until paused and gives the
 * elapsed time in its unit.
 */
package unnamed;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class Stopwatch {
    private final TimeUnit unit;
    private final long startedAt = SystemClock.elapsedRealtime();
    private long pausedAt = -1;

    public Stopwatch(TimeUnit unit) {
        this.unit = unit;
    }

    public void pause() {
        if (pausedAt < 0) {
            pausedAt = SystemClock.elapsedRealtime();
        }
    }

    public long getElapsed() {
        long end = pausedAt < 0 ? SystemClock.elapsedRealtime() : pausedAt;
        return unit.convert(end - startedAt, TimeUnit.MILLISECONDS);
    }
}
