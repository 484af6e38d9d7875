/*
 * Stand-in for ExoPlayer 2's ID3 decoder, holding only its frame predicate type that
 * GaplessInfoHolder names; no member of it is called.
 */
package com.google.android.exoplayer2.metadata.id3;

public final class Id3Decoder {
    private Id3Decoder() {
    }

    /**
     * Empty here; ExoPlayer's declares evaluate over the frame id.
     */
    public interface FramePredicate {
    }
}
