/*
 * Timed statistics event bound to one activity. A lazily created Stopwatch measures the duration,
 * and report adds that duration, plus optional process, activity and lifetime fields once stopped,
 * before handing the event to EventReporter in the chosen mode. Every report removes the event
 * from StatConfig and marks it stopped, so start and the static flush methods act only while not
 * yet stopped, while resumeForActivity reports again only after that. pauseForActivity pauses the
 * timer while the event runs.
 */
package unnamed;

import android.app.Activity;

import com.stat.watcher.report.EventReporter;
import com.stat.watcher.report.ReportMode;
import com.ully.android.StatLog;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DurationEventTracker extends StatEvent {
    private int activityHash;
    private long startTime;
    private long timestamp;
    private boolean stopped;
    private String canonicalName;
    private String activityName;
    private String processName;
    private Stopwatch timer;
    private TimeUnit timeUnit;
    private boolean logProcessName;
    private boolean logActivityName;
    private boolean logLifeTime;

    protected DurationEventTracker() {
        super(0, null);
    }

    /**
     * The timer is created on first use with timeUnit, so timeUnit must be set before the first
     * getDuration or pause.
     */
    private Stopwatch getTimer() {
        if (timer == null) {
            timer = new Stopwatch(this.timeUnit);
        }
        return timer;
    }

    /**
     * Stamps the current time and reports immediately; does nothing on a stopped tracker.
     */
    public static void flushNow(DurationEventTracker tracker) {
        if (!tracker.stopped) {
            tracker.timestamp = System.currentTimeMillis();
            tracker.report(ReportMode.now);
        }
    }

    public static void flushCommon(DurationEventTracker tracker) {
        if (!tracker.stopped) {
            tracker.timestamp = System.currentTimeMillis();
            tracker.report(ReportMode.common);
        }
    }

    /**
     * The duration is read from the timer at report time, and the timer is neither stopped nor
     * reset here.
     */
    private void report(ReportMode mode) {
        if (this.shouldReport()) {
            addNumber("event_duration", this.getDuration());
            // stopped is still false during the first report, so these fields are added only when
            // resumeForActivity reports again.
            if (this.stopped) {
                if (this.logProcessName) {
                    addString("process_name", this.processName);
                }
                if (this.logActivityName) {
                    addString("activity_name", this.activityName);
                    addString("canonical_name", this.canonicalName);
                }
                if (this.logLifeTime) {
                    // Lifetime is timestamp minus startTime; for example, startTime 1000 ms and
                    // timestamp 6000 ms give 5000.
                    addNumber("activity_life_time", this.timestamp - this.startTime);
                }
            }
            this.prepareReport();
            // A null mode takes the reporter's default path, which start and resumeForActivity
            // use.
            if (mode == null) {
                EventReporter.getInstance().report(this);
            } else if (mode == ReportMode.common) {
                EventReporter.getInstance().reportCommon(this);
            } else if (mode == ReportMode.now) {
                EventReporter.getInstance().reportNow(this);
            } else if (mode == ReportMode.lazy) {
                EventReporter.getInstance().reportLazy(this);
            }
        }
        // This runs even when shouldReport is false, so a filtered event is still unregistered and
        // marked stopped.
        StatConfig.getInstance().removeEvent(this);
        this.stopped = true;
    }

    public static void flushLazy(DurationEventTracker tracker) {
        if (!tracker.stopped) {
            tracker.timestamp = System.currentTimeMillis();
            tracker.report(ReportMode.lazy);
        }
    }

    private void pauseTimer() {
        if (StatLog.isEnabled()) {
            StatLog.verbose(StatConfig.TAG, "计时器", eventName, "暂停");
        }
        this.getTimer().pause();
    }

    /**
     * The put overrides route to the add methods, which call super directly, so nothing recurses
     * and both styles chain.
     */
    @Override
    public StatEvent putNumber(String key, Number value) {
        return this.addNumber(key, value);
    }

    @Override
    public StatEvent putString(String key, String value) {
        return this.addString(key, value);
    }

    @Override
    public StatEvent putDate(String key, Date value) {
        return this.addDate(key, value);
    }

    @Override
    public StatEvent setSent(boolean value) {
        return this.addSent(value);
    }

    public void start() {
        if (!stopped) {
            timestamp = System.currentTimeMillis();
            report(null);
        }
    }

    public void resumeForActivity(Activity activity) {
        // The activity is matched only by comparing its hashCode with activityHash.
        if (isActivity(activity.hashCode()) && stopped) {
            timestamp = System.currentTimeMillis();
            report(null);
        }
    }

    public DurationEventTracker addNumber(String key, Number value) {
        super.putNumber(key, value);
        return this;
    }

    public DurationEventTracker addString(String key, String value) {
        super.putString(key, value);
        return this;
    }

    public DurationEventTracker addDate(String key, Date value) {
        super.putDate(key, value);
        return this;
    }

    public DurationEventTracker addSent(boolean value) {
        super.setSent(value);
        return this;
    }

    @Override
    public JSONObject toJson() {
        return super.toJson();
    }

    public void pauseForActivity(Activity activity) {
        if (isActivity(activity.hashCode()) && !stopped) {
            pauseTimer();
        }
    }

    public boolean isActivity(int hashcode) {
        return activityHash == hashcode;
    }

    public long getDuration() {
        return getTimer().getElapsed();
    }
}
