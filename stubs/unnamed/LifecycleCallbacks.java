/*
 * Stand-in for the stats SDK's activity-lifecycle base: it gives subclasses the app's stats
 * (timers, events, session, written to Logcat) and a task scheduler; its callbacks do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    protected final Stats stats;
    protected final Scheduler scheduler;
    protected final ActivityLifecycleTracker tracker;

    protected LifecycleCallbacks(StatConfig config, ActivityLifecycleTracker tracker) {
        this.stats = new Stats(config);
        this.scheduler = new Scheduler();
        this.tracker = tracker;
    }

    /** Writes out what has been counted so far. */
    public abstract void flush();

    /** An activity that is finishing is not counted. */
    protected boolean isTrackable(Activity activity) {
        return !activity.isFinishing();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** The app's stats: timers by category and name, events, and the foreground session. */
    protected static class Stats {
        private final StatConfig config;
        private final Map<String, TimerStats> timers = new HashMap<>();
        private final Session session = new Session();

        Stats(StatConfig config) {
            this.config = config;
        }

        public StatConfig getConfig() {
            return config;
        }

        public TimerStats findTimer(int categoryCode, String name) {
            return timers.get(categoryCode + ":" + name);
        }

        public TimerStats createTimer(int categoryCode, String name) {
            TimerStats timer = new TimerStats(categoryCode, name);
            timers.put(categoryCode + ":" + name, timer);
            return timer;
        }

        public StatEvent getEvent(int categoryCode, String name) {
            return new StatEvent(categoryCode, name);
        }

        public Session getSession() {
            return session;
        }
    }

    /** Writes the app's moves to and from the foreground to Logcat. */
    protected static class Session {
        public void onForeground() {
            Log.d(StatConfig.TAG, "session foreground");
        }

        public void onBackground() {
            Log.d(StatConfig.TAG, "session background");
        }
    }

    /** Runs a scheduled flush at once, so no task is ever pending and cancel has nothing to do. */
    protected static class Scheduler {
        public void schedule(int taskId, LifecycleCallbacks callbacks) {
            callbacks.flush();
        }

        public void cancel(int taskId) {
        }
    }
}
