/*
 * Stand-in for the stats SDK's configuration singleton: it makes events (written to Logcat when
 * sent) and gives the activity filter; it keeps no events.
 */
package unnamed;

import android.content.Context;

import com.stat.watcher.event.EventCategory;

public class StatConfig {
    public static final String TAG = "Stats";

    private static StatConfig instance;

    private final Context context;
    private ActivityFilter activityFilter;

    private StatConfig(Context context) {
        this.context = context;
    }

    /** The configuration made by init, or null before it. */
    public static StatConfig getInstance() {
        return instance;
    }

    public static StatConfig init(Context context) {
        if (instance == null) {
            instance = new StatConfig(context.getApplicationContext());
        }
        return instance;
    }

    public StatEvent createEvent(String eventName) {
        return new StatEvent(EventCategory.common.getCode(), eventName);
    }

    /** No event is kept, so there is nothing to drop. */
    public void removeEvent(StatEvent event) {
    }

    /** The filter that reads the activities' stats meta-data from the manifest. */
    public ActivityFilter getActivityFilter() {
        if (activityFilter == null) {
            activityFilter = new AppActivityFilter(context);
        }
        return activityFilter;
    }
}
