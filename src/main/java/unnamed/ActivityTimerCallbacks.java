/*
 * Measures how long the app stays in the foreground by counting tracked activities that are
 * started but not yet stopped. onActivityStarted raises the count and sets resumePending, and the
 * next qualifying onActivityResumed starts the app timer, cancels task 657 and sends "app_show".
 * When onActivityStopped brings the count back to zero, it stops the timer, schedules task 657 and
 * records the stop time. A stop caused by a configuration change is skipped, and so is the start
 * that follows it, so the count stays balanced across rotation.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.ully.android.StatLog;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ActivityTimerCallbacks extends LifecycleCallbacks {
    private ActivityFilter filter;
    /**
     * Minimum gap for "app_resumed": stopped at t and resumed at t+45000 passes 45000 >= 30000, so
     * it is sent; resumed at t+10000 is not.
     */
    private int sessionGapMillis = 30 * 1000;

    /**
     * Zero means background; it is clamped back to zero before an increment if it ever went
     * negative.
     */
    private int startedCount = 0;
    /**
     * Set by a stop during a configuration change, so the matching restart is not counted a second
     * time.
     */
    private boolean ignoreNextStop = false;

    private boolean resumePending = false;
    private boolean inForeground = false;
    /**
     * Starts at 0, so on the first foreground entry the gap is the whole clock value and
     * "app_resumed" is sent.
     */
    private long lastStopTime = 0;


    public ActivityTimerCallbacks(StatConfig config, ActivityLifecycleTracker tracker) {
        super(config, tracker);
    }

    /**
     * Looks the timer up under group 511 and creates one when the lookup returns null.
     */
    private TimerStats getTimer() {
        TimerStats timer = stats.findTimer(511, "app_timer");
        if (timer == null) {
            timer = stats.createTimer(511, "app_timer");
        }
        return timer;
    }

    /**
     * Caches the filter from config; if config gives none, it falls back to a filter that names no
     * main activity and times every activity.
     */
    private ActivityFilter getFilter() {
        if (filter == null) {
            filter = stats.getConfig().getActivityFilter();
        }
        if (filter == null) {
            filter = new ActivityFilter() {

                @Override
                public boolean isMainActivity(Activity activity) {
                    return false;
                }

                @Override
                public boolean isTimerActivity(Activity activity) {
                    return true;
                }
            };
        }
        return filter;
    }

    @Override
    public void flush() {
        getTimer().flush();
    }

    boolean isTracked(Activity activity) {
        return getFilter().isTimerActivity(activity);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (getFilter().isMainActivity(activity)) {
            stats.getEvent(511, "app_create").send();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

        if (isTracked(activity)) {
            // Needs a preceding start (resumePending) plus the inherited isTrackable check, so a
            // resume without a new start does not restart the timer.
            if (resumePending && isTrackable(activity)) {
                inForeground = true;
                StatLog.log(StatConfig.TAG, "[App时长统计,进入前台]");
                getTimer().start();
                scheduler.cancel(657);
                stats.getSession().onForeground();

                stats.getEvent(511, "app_show").send();
                // Math.abs turns a clock that moved backwards into a gap of the same size.
                if (Math.abs(System.currentTimeMillis() - lastStopTime) >= sessionGapMillis) {
                    stats.getEvent(511, "app_resumed").send();
                }
            }
            // resumePending is cleared only once in the foreground, so a resume that failed
            // isTrackable leaves it pending for the next resume.
            if (inForeground) {
                resumePending = false;
            }

        }
    }


    @Override
    public void onActivityStarted(Activity activity) {
        if (isTracked(activity)) {
            if ((startedCount == 0) || !inForeground) {
                resumePending = true;
            }
            // resumePending is already set at this point, but the counter is not incremented for
            // this restart.
            if (ignoreNextStop) {
                ignoreNextStop = false;
                return;
            }
            if (startedCount < 0) {
                startedCount = 0;
            }
            startedCount++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (isTracked(activity)) {

            if (activity.isChangingConfigurations()) {
                ignoreNextStop = true;
                return;
            }

            // Example: A starts (1), B starts (2), A stops (1), B stops (0), and only the last
            // stop moves the app to background.
            startedCount--;

            if (startedCount == 0) {
                inForeground = false;
                getTimer().stop();
                StatLog.log(StatConfig.TAG, "[App时长统计,进入后台time:" + getTimer().getDuration() + "])");
                // Task 657 is cancelled again in onActivityResumed if the app returns to the
                // foreground first.
                scheduler.schedule(657, this);
                stats.getSession().onBackground();
                lastStopTime = System.currentTimeMillis();
            }

        }

    }
}
