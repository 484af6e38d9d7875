/*
 * Base class with an empty hook for each activity lifecycle callback, so subclasses override only
 * what they need; onResume stores the current time in startTimeMillis.
 */
package unnamed;

import android.app.Activity;

public abstract class ActivityLifecycleTracker {
    protected long startTimeMillis;

    public void onCreate(Activity activity) {

    }

    public void onStart(Activity activity) {

    }

    public void onResume(Activity activity) {
        startTimeMillis = System.currentTimeMillis();
    }

    public void onPause(Activity activity) {

    }

    public void onStop(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }
}
