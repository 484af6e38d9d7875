/*
 * params is the top line, the bottom line and a stretch from 0.7 to 1.3. warp builds a new bitmap
 * whose height changes by band * (stretch - 1). Rows above the band are copied, rows in the
 * resized band sample back into the original band, and rows below are shifted by the height
 * change. Progress 50 gives stretch 1, which is an exact copy.
 */
package com.velvoro.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Taller: two horizontal lines to drag around the legs. Above the seek bar's middle (50) the band
 * between them is stretched down, up to 1.3 times its height at 100, and the photo grows by as
 * much; below the middle the band is shortened, down to 0.7 at 0.
 */
public class LeggyAdjustView extends WarpAdjustView {

    private static final float MAX_CHANGE = 0.3f;
    private static final float MIN_GAP = 0.05f;

    private float top = 0.55f;
    private float bottom = 0.95f;

    public LeggyAdjustView(Context context) {
        super(context);
    }

    @Override
    protected int neutral() {
        return 50;
    }

    @Override
    protected float[] params(int progress) {
        // Example: progress 75 gives 1 + 25 / 50 * 0.3 = 1.15, and progress 0 gives 0.7.
        return new float[]{top, bottom, 1 + (clamp(progress, 0, 100) - 50) / 50f * MAX_CHANGE};
    }

    @Override
    protected Bitmap warp(Bitmap source, float[] params) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = pixelsOf(source);
        float bandTop = params[0] * height;
        float band = (params[1] - params[0]) * height;
        float stretch = params[2];
        int newHeight = Math.max(1, Math.round(height + band * (stretch - 1)));
        int[] out = new int[width * newHeight];
        for (int y = 0; y < newHeight; y++) {
            float sourceY;
            if (y < bandTop) {
                sourceY = y;
            } else if (y < bandTop + band * stretch) {
                // Dividing by stretch spreads each source row over stretch output rows. Positions
                // between rows are blended by sample.
                sourceY = bandTop + (y - bandTop) / stretch;
            } else {
                // In the example above, row 1100 takes source row 980, so the part below the band
                // keeps its size.
                sourceY = y - band * (stretch - 1);
            }
            for (int x = 0; x < width; x++) {
                out[y * width + x] = sample(in, width, height, x, sourceY);
            }
        }
        return bitmapOf(out, width, newHeight);
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        canvas.drawLine(imageRect.left, viewY(top), imageRect.right, viewY(top), handlePaint);
        canvas.drawLine(imageRect.left, viewY(bottom), imageRect.right, viewY(bottom), handlePaint);
    }

    @Override
    protected int findHandle(float x, float y, float tolX, float tolY) {
        if (Math.abs(y - top) <= tolY) {
            return 0;
        }
        if (Math.abs(y - bottom) <= tolY) {
            return 1;
        }
        return -1;
    }

    @Override
    protected void moveHandle(int handle, float x, float y) {
        if (handle == 0) {
            // Keeping the lines MIN_GAP apart keeps band above zero, so the middle case always
            // covers some rows.
            top = clamp(y, 0f, bottom - MIN_GAP);
        } else {
            bottom = clamp(y, top + MIN_GAP, 1f);
        }
    }
}
