// Stand-in for the EXIF tag type of the app's copy of an EXIF writer: one tag id and its value,
// made by ExifBuilder.createTag and written by ExifBuilder.writeTo.
package com.green.exif;

public class ExifTag {
    final int tagId;
    final Object value;

    ExifTag(int tagId, Object value) {
        this.tagId = tagId;
        this.value = value;
    }
}
