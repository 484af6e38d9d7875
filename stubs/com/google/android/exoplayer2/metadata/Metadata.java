/*
 * Stand-in for ExoPlayer 2's Metadata: a list of metadata entries, with the members the app's
 * GaplessInfoHolder calls.
 */
package com.google.android.exoplayer2.metadata;

public final class Metadata {

    /** One metadata entry, such as an ID3 frame. */
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }
}
