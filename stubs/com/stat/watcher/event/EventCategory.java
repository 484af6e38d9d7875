/*
 * Stand-in for the stats SDK's event category: the one category the app uses, with its code.
 */
package com.stat.watcher.event;

public enum EventCategory {
    common(0);

    private final int code;

    EventCategory(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Gives the category with this code, or common when no category has it. */
    public static EventCategory fromCode(int code) {
        for (EventCategory category : values()) {
            if (category.code == code) {
                return category;
            }
        }
        return common;
    }
}
