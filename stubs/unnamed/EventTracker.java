/*
 * Stand-in for the analytics SDK's event facade: an event is written to Logcat with its
 * parameters when sent, and nothing else is kept or sent.
 */
package unnamed;

import com.stat.watcher.event.EventCategory;

public final class EventTracker {
    private EventTracker() {
    }

    /** Starts an event; add its parameters with put and finish it with send. */
    public static StatEvent event(String eventName) {
        return new StatEvent(EventCategory.common.getCode(), eventName);
    }
}
