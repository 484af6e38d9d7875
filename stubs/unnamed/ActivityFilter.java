/*
 * Stand-in for the stats SDK's activity filter: which activity is the main one and which are
 * timed.
 */
package unnamed;

import android.app.Activity;

public interface ActivityFilter {
    boolean isMainActivity(Activity activity);

    boolean isTimerActivity(Activity activity);
}
