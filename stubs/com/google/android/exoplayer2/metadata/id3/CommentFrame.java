/*
 * Stand-in for ExoPlayer 2's ID3 comment frame (COMM): its description and text.
 */
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;

public final class CommentFrame implements Metadata.Entry {
    public final String description;
    public final String text;

    /**
     * No language argument here, unlike ExoPlayer's (language, description, text).
     */
    public CommentFrame(String description, String text) {
        this.description = description;
        this.text = text;
    }
}
