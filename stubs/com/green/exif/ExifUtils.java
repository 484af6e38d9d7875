// Stand-in for the app's copy of an EXIF reader: the rotation a JPEG's EXIF orientation asks for,
// read through the support library's ExifInterface.
package com.green.exif;

import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ExifUtils {

    /** Degrees (0, 90, 180 or 270) the JPEG must be rotated by; 0 when it has no readable EXIF. */
    public static int getOrientation(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
