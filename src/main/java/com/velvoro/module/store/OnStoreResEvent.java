/*
 * Value object that LocalResManager posts on the default EventBus, carrying the kind of change,
 * the resource type and the resource id, all fixed at construction.
 */
package com.velvoro.module.store;

public class OnStoreResEvent {
    private EventType eventType;
    private LocalResManager.ResType resType;
    private String resId;

    public OnStoreResEvent(EventType type, LocalResManager.ResType resType, String resId){
        this.eventType = type;
        this.resType = resType;
        this.resId = resId;
    }

    public EventType getEventType() {
        return eventType;
    }

    public LocalResManager.ResType getResType() {
        return resType;
    }

    public String getResId() {
        return resId;
    }

    /**
     * LocalResManager posts ADD after a save, DELETE after a row removal and FAILED when
     * validation rejects a file.
     */
    public enum EventType{
        ADD, DELETE, INDEX_CHANGE, FAILED
    }
}
