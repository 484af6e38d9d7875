/*
 * params is the left line, the right line and a scale from 0.8 to 1.2. warp uses remapX on the
 * span between the lines to work out, once per column, where each output column samples. The same
 * map is applied to every row, so the photo keeps its size and changes only horizontally.
 */
package com.velvoro.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Slim: two vertical lines to drag to the body's sides. Above the seek bar's middle (50) the part
 * between them is pressed together, down to 0.8 of its width at 100; below the middle it is
 * widened, up to 1.2 at 0. The sides are stretched or pressed so the photo keeps its width.
 */
public class RefineAdjustView extends WarpAdjustView {

    private static final float MAX_CHANGE = 0.2f;
    private static final float MIN_GAP = 0.05f;

    private float left = 0.3f;
    private float right = 0.7f;

    public RefineAdjustView(Context context) {
        super(context);
    }

    @Override
    protected int neutral() {
        return 50;
    }

    @Override
    protected float[] params(int progress) {
        // Example: progress 75 gives 1 - 25 / 50 * 0.2 = 0.9. Progress 50 gives 1, which changes
        // nothing.
        return new float[]{left, right, 1 - (clamp(progress, 0, 100) - 50) / 50f * MAX_CHANGE};
    }

    @Override
    protected Bitmap warp(Bitmap source, float[] params) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = pixelsOf(source);
        int[] out = new int[in.length];
        // Both values are measured on width - 1, so the parts 0 and 1 land on the first and last
        // column.
        float center = (params[0] + params[1]) / 2 * (width - 1);
        float half = (params[1] - params[0]) / 2 * (width - 1);
        // The column map depends only on x, so it is built once instead of once per pixel.
        float[] sourceX = new float[width];
        for (int x = 0; x < width; x++) {
            sourceX[x] = remapX(x, center, half, params[2], width);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = sample(in, width, height, sourceX[x], y);
            }
        }
        return bitmapOf(out, width, height);
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        canvas.drawLine(viewX(left), imageRect.top, viewX(left), imageRect.bottom, handlePaint);
        canvas.drawLine(viewX(right), imageRect.top, viewX(right), imageRect.bottom, handlePaint);
    }

    @Override
    protected int findHandle(float x, float y, float tolX, float tolY) {
        if (Math.abs(x - left) <= tolX) {
            return 0;
        }
        if (Math.abs(x - right) <= tolX) {
            return 1;
        }
        return -1;
    }

    @Override
    protected void moveHandle(int handle, float x, float y) {
        if (handle == 0) {
            left = clamp(x, 0.02f, right - MIN_GAP);
        } else {
            right = clamp(x, left + MIN_GAP, 0.98f);
        }
    }
}
