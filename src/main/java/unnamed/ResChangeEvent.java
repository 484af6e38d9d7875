/*
 * Immutable event naming the resource type that changed and, when known, the single resource, so
 * subscribers can refresh only that type.
 */
package unnamed;

import com.velvoro.module.store.LocalResManager;

/**
 * EventBus event: the installed resources of a type changed (a download landed, one was deleted
 * or reordered). resourceId names the resource when one is known, else it is null.
 */
public class ResChangeEvent {
    public final LocalResManager.ResType resType;
    public final String resourceId;

    public ResChangeEvent(LocalResManager.ResType resType) {
        // The one-argument form leaves resourceId null, so subscribers cannot narrow the change to
        // one resource.
        this(resType, null);
    }

    public ResChangeEvent(LocalResManager.ResType resType, String resourceId) {
        this.resType = resType;
        this.resourceId = resourceId;
    }
}
