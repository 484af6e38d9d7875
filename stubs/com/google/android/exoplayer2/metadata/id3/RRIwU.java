/*
 * Stand-in for ExoPlayer 2's ID3 decoder under its obfuscated name, holding only the frame
 * predicate type (RRIwU_2) that GaplessInfoHolder names; no member of it is called.
 */
package com.google.android.exoplayer2.metadata.id3;

public final class RRIwU {
    private RRIwU() {
    }

    public interface RRIwU_2 {
    }
}
