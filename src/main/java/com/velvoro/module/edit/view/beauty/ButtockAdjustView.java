/*
 * params is the top line, the bottom line (as parts of the height) and a strength from 0 to 0.25.
 * Each row inside the band gets a scale that follows half a sine wave: 1 at the lines and 1 -
 * strength midway. remapX then scales that row's span of centre ± a quarter of the width by this
 * factor and evens out the sides. Rows outside the band are copied unchanged.
 */
package com.velvoro.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Waist: two horizontal lines to drag around the waist. The seek bar (0 to 100) presses the
 * middle half of the photo's width together between them, most at the band's middle (down to
 * 0.75 of the width at 100) and not at all at the lines, so the outline curves in.
 */
public class ButtockAdjustView extends WarpAdjustView {

    private static final float MAX_STRENGTH = 0.25f;
    private static final float MIN_GAP = 0.05f;

    private float top = 0.45f;
    private float bottom = 0.65f;

    public ButtockAdjustView(Context context) {
        super(context);
    }

    @Override
    protected int neutral() {
        return 0;
    }

    @Override
    protected float[] params(int progress) {
        return new float[]{top, bottom, clamp(progress, 0, 100) / 100f * MAX_STRENGTH};
    }

    @Override
    protected Bitmap warp(Bitmap source, float[] params) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = pixelsOf(source);
        int[] out = in.clone();
        float bandTop = params[0] * (height - 1);
        float bandBottom = params[1] * (height - 1);
        float center = (width - 1) / 2f;
        float half = (width - 1) / 4f;
        // Only whole rows inside the band change. MIN_GAP keeps the divisor positive for any photo
        // taller than one row. Example with strength 0.25: the middle row gives sin(pi/2) = 1 and
        // scale 0.75. A row a quarter of the way down gives sin(pi/4) ≈ 0.707 and scale ≈ 0.82.
        for (int y = (int) Math.ceil(bandTop); y <= bandBottom; y++) {
            float scale = 1 - params[2] * (float) Math.sin(Math.PI * (y - bandTop) / (bandBottom - bandTop));
            for (int x = 0; x < width; x++) {
                out[y * width + x] = sample(in, width, height, remapX(x, center, half, scale, width), y);
            }
        }
        return bitmapOf(out, width, height);
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        canvas.drawLine(imageRect.left, viewY(top), imageRect.right, viewY(top), handlePaint);
        canvas.drawLine(imageRect.left, viewY(bottom), imageRect.right, viewY(bottom), handlePaint);
    }

    @Override
    protected int findHandle(float x, float y, float tolX, float tolY) {
        // Only y counts, and the top line is tested first, so when both lines are within tolY the
        // top one is taken.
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
            // Each line stays inside the photo and at least MIN_GAP from the other, so top always
            // stays above bottom.
            top = clamp(y, 0f, bottom - MIN_GAP);
        } else {
            bottom = clamp(y, top + MIN_GAP, 1f);
        }
    }
}
