package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Listeners are held weakly, so registering one here does not keep it alive.
 */
class LifecycleDispatcher implements Lifecycle {
    //Weak
    private final Set<LifecycleListener2> listeners =
            Collections.newSetFromMap(new WeakHashMap<LifecycleListener2, Boolean>());
    private boolean started;
    private boolean destroyed;

    @Override
    public void addListener(LifecycleListener2 listener) {
        // A new listener is told the current state at once; destroyed wins over started.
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
        for (LifecycleListener2 lifecycleListener : CollectionUtils.getSnapshot(listeners)) {
            lifecycleListener.onStart();
        }
    }

    void onStop() {
        started = false;
        for (LifecycleListener2 lifecycleListener : CollectionUtils.getSnapshot(listeners)) {
            lifecycleListener.onStop();
        }

    }

    void onDestroy() {
        destroyed = true;
        for (LifecycleListener2 lifecycleListener : CollectionUtils.getSnapshot(listeners)) {
            lifecycleListener.onDestroy();
        }
    }
}
