/*
 * Canvas.drawText places text by its baseline, and the font's ascent is negative, so top minus
 * ascent moves the baseline down far enough that the tallest glyphs start at top.
 */
package com.green.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/** Draws a line of text by the top of its row instead of by its baseline. */
public class TextDrawer {

    public static void drawText(Canvas canvas, String text, int x, int top, Paint paint) {
        canvas.drawText(text, x, top - paint.getFontMetrics().ascent, paint);
    }
}
