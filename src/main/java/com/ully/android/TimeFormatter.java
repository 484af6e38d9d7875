/*
 * DateFormat.format uses the device's default time zone, so the same millis print differently in
 * different zones.
 */
package com.ully.android;

import android.text.format.DateFormat;

/** Formats a wall-clock time in milliseconds as local "yyyy-MM-dd HH:mm:ss". */
public class TimeFormatter {

    public static CharSequence format(long timeMillis) {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", timeMillis);
    }
}
