/*
 * Each circle pushes the pixels near its centre outward. An output pixel at distance d, in radii,
 * from a centre takes its colour from d times factor, where factor = 1 - strength * (1 - d * d).
 * The centre therefore grows most and the rim not at all. params carries both centres and the
 * strength, and the centres live in the centers field, which the handles move.
 */
package com.velvoro.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Breast enlarge: two circles to drag onto the chest; the seek bar (0 to 100) swells the photo
 * inside them, up to a magnification of 2 at the centres. The circles' radius is a tenth of the
 * photo's shorter side.
 */
public class BustyAdjustView extends WarpAdjustView {

    private static final float RADIUS = 0.1f;
    private static final float MAX_STRENGTH = 0.5f;

    /**
     * x, y of the first circle, then x, y of the second, each as a part of the photo's width or
     * height. params copies them, so a recorded step keeps its places when the handles move later.
     */
    private final float[] centers = {0.38f, 0.42f, 0.62f, 0.42f};

    public BustyAdjustView(Context context) {
        super(context);
    }

    @Override
    protected int neutral() {
        return 0;
    }

    @Override
    protected float[] params(int progress) {
        // Example: progress 60 gives 0.6 * 0.5 = 0.3 strength, and progress 0 gives 0, which
        // changes nothing.
        return new float[]{centers[0], centers[1], centers[2], centers[3],
                clamp(progress, 0, 100) / 100f * MAX_STRENGTH};
    }

    @Override
    protected Bitmap warp(Bitmap source, float[] params) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] in = pixelsOf(source);
        int[] out = in.clone();
        // Measured on the bitmap being warped, so a scaled-down preview and the full photo get the
        // same relative circle.
        float radius = RADIUS * Math.min(width, height);
        float strength = params[4];
        for (int c = 0; c < 2; c++) {
            float cx = params[c * 2] * width;
            float cy = params[c * 2 + 1] * height;
            // Only each circle's bounding box is visited, and pixels outside both circles keep the
            // copy from in. Where the two boxes overlap, a pixel is computed twice with the same
            // result.
            int left = Math.max(0, (int) (cx - radius));
            int top = Math.max(0, (int) (cy - radius));
            int right = Math.min(width - 1, (int) Math.ceil(cx + radius));
            int bottom = Math.min(height - 1, (int) Math.ceil(cy + radius));
            for (int y = top; y <= bottom; y++) {
                for (int x = left; x <= right; x++) {
                    // The nearer circle moves the pixel, so overlapping circles do not add up.
                    float best = 1f;
                    float bestX = 0;
                    float bestY = 0;
                    for (int k = 0; k < 2; k++) {
                        float dx = x - params[k * 2] * width;
                        float dy = y - params[k * 2 + 1] * height;
                        // d is the distance in radii. Because best starts at 1, only points
                        // strictly inside a circle are moved. Example: strength 0.3 and d 0.5 give
                        // factor 0.775, so the pixel takes the colour from 77.5% of its distance,
                        // which enlarges the area.
                        float d = (float) Math.hypot(dx, dy) / radius;
                        if (d < best) {
                            best = d;
                            float factor = 1 - strength * (1 - d * d);
                            bestX = params[k * 2] * width + dx * factor;
                            bestY = params[k * 2 + 1] * height + dy * factor;
                        }
                    }
                    if (best < 1f) {
                        // Samples always come from in, never out, so pixels written earlier in
                        // this pass never feed later ones.
                        out[y * width + x] = sample(in, width, height, bestX, bestY);
                    }
                }
            }
        }
        return bitmapOf(out, width, height);
    }

    @Override
    protected void drawHandles(Canvas canvas) {
        // The ring uses a tenth of the shown rect's shorter side. The rect keeps the photo's
        // aspect, so it matches the circle used in warp.
        float radius = RADIUS * Math.min(imageRect.width(), imageRect.height());
        canvas.drawCircle(viewX(centers[0]), viewY(centers[1]), radius, handlePaint);
        canvas.drawCircle(viewX(centers[2]), viewY(centers[3]), radius, handlePaint);
    }

    @Override
    protected int findHandle(float x, float y, float tolX, float tolY) {
        // dx and dy are turned into view pixels. The hit radius is the ring plus tolX in pixels,
        // so a touch just outside the ring still grabs it. When both circles qualify, the first
        // one wins.
        float radius = RADIUS * Math.min(imageRect.width(), imageRect.height()) + tolX * imageRect.width();
        for (int c = 0; c < 2; c++) {
            float dx = (x - centers[c * 2]) * imageRect.width();
            float dy = (y - centers[c * 2 + 1]) * imageRect.height();
            if (Math.hypot(dx, dy) <= radius) {
                return c;
            }
        }
        return -1;
    }

    @Override
    protected void moveHandle(int handle, float x, float y) {
        // The base view clamps x and y to 0..1 before calling, so a centre never leaves the photo.
        centers[handle * 2] = x;
        centers[handle * 2 + 1] = y;
    }
}
