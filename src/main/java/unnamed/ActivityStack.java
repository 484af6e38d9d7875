/*
 * Keeps a static list of the app's live activities, fed by lifecycle callbacks. onActivityCreated
 * appends and onActivityDestroyed removes, so the list stays in creation order. register must run
 * before the list holds anything, and a second call would register a second callback that adds
 * each activity again. Every access locks on the list itself.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, oldest first, as the activity lifecycle reports them. The Application
 * calls register(this) once in onCreate.
 */
public class ActivityStack {
    /**
     * Guarded by its own monitor; every read and write below synchronizes on it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (activities) {
                    activities.add(activity);
                }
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
                synchronized (activities) {
                    activities.remove(activity);
                }
            }
        });
    }

    /**
     * A copy of the live activities, oldest first.
     */
    public static List<Activity> getActivities() {
        synchronized (activities) {
            // The copy is taken under the lock, so callers can iterate it without locking and see
            // none of the later adds or removes.
            return new ArrayList<>(activities);
        }
    }

    /**
     * The most recently created live activity, or null.
     */
    public static Activity getTopActivity() {
        synchronized (activities) {
            // The last entry is the newest created one, which is not always the activity in front:
            // an older activity resumed after a newer one still ranks below it.
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }
}
