// Stand-in for the app's copy of an EXIF writer: encodes a Bitmap as JPEG and writes the tags
// added to it through the support library's ExifInterface.
package com.green.exif;

import android.graphics.Bitmap;
import android.support.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ExifBuilder {
    // The EXIF (TIFF) tag numbers.
    public static final int TAG_IMAGE_WIDTH = 0x0100;
    public static final int TAG_IMAGE_LENGTH = 0x0101;
    public static final int TAG_SOFTWARE = 0x0131;
    public static final int TAG_DATE_TIME = 0x0132;

    private static final int JPEG_QUALITY = 90;

    private final List<ExifTag> tags = new ArrayList<>();

    public ExifTag createTag(int tagId, Object value) {
        return new ExifTag(tagId, value);
    }

    public void addTag(ExifTag tag) {
        tags.add(tag);
    }

    /**
     * Writes the bitmap as a JPEG carrying the added tags. A tag with a null value is left out.
     * ExifInterface can only save into a file, so the JPEG goes through a temporary file.
     */
    public void writeTo(Bitmap bitmap, OutputStream out) throws IOException {
        File temp = File.createTempFile("exif", ".jpg");
        try {
            OutputStream fileOut = new FileOutputStream(temp);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fileOut)) {
                    throw new IOException("JPEG encoding failed");
                }
            } finally {
                fileOut.close();
            }

            ExifInterface exif = new ExifInterface(temp.getAbsolutePath());
            for (ExifTag tag : tags) {
                exif.setAttribute(attributeName(tag.tagId),
                        tag.value == null ? null : String.valueOf(tag.value));
            }
            exif.saveAttributes();

            InputStream in = new FileInputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
        } finally {
            temp.delete();
        }
    }

    private static String attributeName(int tagId) {
        switch (tagId) {
            case TAG_IMAGE_WIDTH:
                return ExifInterface.TAG_IMAGE_WIDTH;
            case TAG_IMAGE_LENGTH:
                return ExifInterface.TAG_IMAGE_LENGTH;
            case TAG_SOFTWARE:
                return ExifInterface.TAG_SOFTWARE;
            case TAG_DATE_TIME:
                return ExifInterface.TAG_DATETIME;
            default:
                throw new IllegalArgumentException("Unknown EXIF tag: " + tagId);
        }
    }
}
