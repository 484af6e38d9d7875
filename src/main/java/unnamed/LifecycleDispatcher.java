/*
 * Glide Lifecycle that holds listeners weakly and broadcasts start, stop and destroy. A listener
 * added late immediately gets the callback for the current state. Broadcasts iterate a snapshot,
 * so listeners may add or drop themselves during a callback.
 */
package unnamed;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.util.Util;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

class LifecycleDispatcher implements Lifecycle {
    //Weak
    private final Set<LifecycleListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener, Boolean>());
    private boolean started;
    private boolean destroyed;

    @Override
    public void addListener(LifecycleListener listener) {
        // Destroyed takes priority over started when the current state is replayed; a new listener
        // is told to stop when neither is set.
        listeners.add(listener);
        if (destroyed) {
            listener.onDestroy();
        } else if (started) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    void onStart() {
        started = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(listeners)) {
            lifecycleListener.onStart();
        }
    }

    void onStop() {
        started = false;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(listeners)) {
            lifecycleListener.onStop();
        }

    }

    void onDestroy() {
        // Never reset, so every listener added after this gets only onDestroy.
        destroyed = true;
        for (LifecycleListener lifecycleListener : Util.getSnapshot(listeners)) {
            lifecycleListener.onDestroy();
        }
    }
}
