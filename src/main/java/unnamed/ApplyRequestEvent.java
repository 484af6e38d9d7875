/*
 * An EventBus payload that carries where an apply request started, which resource type it targets
 * and the resource's id. All three fields are public, final and set once in the constructor.
 */
package unnamed;

import com.velvoro.module.store.LocalResManager;

/**
 * EventBus event: the user asked to apply an installed resource (sticker, filter, template) from
 * the store.
 */
public class ApplyRequestEvent {
    /** Where the request comes from (StoreDownloadButton's applyFrom: 1 = a detail page). */
    public final int source;
    public final LocalResManager.ResType resType;
    public final String resId;

    public ApplyRequestEvent(int applyFrom, LocalResManager.ResType resType, String resourceId) {
        this.source = applyFrom;
        this.resType = resType;
        this.resId = resourceId;
    }
}
