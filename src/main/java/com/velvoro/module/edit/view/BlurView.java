/*
 * Shows a preview of the photo with everything outside a focus area blurred, and lets touch move
 * and size that area. requestRender scales the photo to the view, blurs a copy once for each
 * strength with repeated box blurs, then mixes sharp and blurred pixels by blurAmount into the
 * preview that onDraw fits and centres. Focus position and size are fractions of the photo, so the
 * same values drive the preview, the touch guide and getBlurBitmap, which repeats the work at full
 * size. The blur caches are rebuilt only on a new size or strength; a focus change only
 * recomposes.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.green.utils.DensityUtils;
import com.library.gpuimage.GPUImage;

/**
 * Blurs the photo outside a sharp focus area: a circle (CIRCULAR) or a horizontal band (LINEAR).
 * One finger moves the area, two fingers size it; strength (0 to 100) sets how strong the blur
 * is. The blur fades in from the area's edge to 1.5 times its size.
 */
public class BlurView extends View {

    public enum BlurMode {
        CIRCULAR, LINEAR
    }

    /**
     * Pinch limits for focusSize: at 0.05 the circle radius is 5% of the shorter side, at 0.8 it
     * is 80%.
     */
    private static final float MIN_FOCUS = 0.05f;
    private static final float MAX_FOCUS = 0.8f;

    private Bitmap image;
    private BlurMode mode = BlurMode.CIRCULAR;
    private int strength = 50;
    /**
     * The focus centre as parts of the photo's width and height.
     */
    private float focusX = 0.5f;
    private float focusY = 0.5f;
    /**
     * Circle radius as part of the shorter side, or half band height as part of the height.
     */
    private float focusSize = 0.25f;

    /**
     * preview is the bitmap onDraw shows, previewPixels are the sharp scaled pixels, and
     * previewBlur is their blurred copy made at previewBlurStrength; -1 there means no valid blur
     * yet.
     */
    private Bitmap preview;
    private int[] previewPixels;
    private int[] previewBlur;
    private int previewBlurStrength = -1;
    /**
     * The preview's drawn bounds in view coordinates; touch moves are divided by its size to get
     * fraction changes.
     */
    private final RectF imageRect = new RectF();
    private boolean touching;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BlurView(Context context) {
        this(context, null);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xCCFFFFFF);
        guidePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.5f));
    }

    /**
     * The photo is always fitted inside the view (CENTER_INSIDE).
     */
    public void setScaleType(GPUImage.ScaleType scaleType) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        // Clearing preview makes requestRender rescale from the new bitmap even when the size is
        // unchanged, and -1 forces a new blur.
        preview = null;
        previewBlurStrength = -1;
        requestRender();
    }

    public void setStrength(int strength) {
        // Clamps out-of-range values, for example 150 becomes 100 and -5 becomes 0.
        this.strength = Math.max(0, Math.min(100, strength));
        requestRender();
    }

    public void setBlurMode(BlurMode mode) {
        this.mode = mode;
        requestRender();
    }

    public void refresh() {
        requestRender();
    }

    /**
     * Draws the blur again for the shown size.
     */
    public void requestRender() {
        // With no photo, or before layout, there is nothing to scale, but the view is still
        // invalidated so it redraws.
        if (image == null || getWidth() <= 0 || getHeight() <= 0) {
            invalidate();
            return;
        }
        // Fits the photo in the view but never enlarges it. A 4000x3000 photo in a 1000x800 view
        // gets min(1, 0.25, 0.267) = 0.25, so the preview is 1000x750.
        float scale = Math.min(1f, Math.min(getWidth() * 1f / image.getWidth(), getHeight() * 1f / image.getHeight()));
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        // Scaling and reading pixels happen only when the size changes; the new pixels make the
        // old blur stale, so the strength marker is reset.
        if (preview == null || preview.getWidth() != width || preview.getHeight() != height) {
            Bitmap scaled = Bitmap.createScaledBitmap(image, width, height, true);
            previewPixels = new int[width * height];
            scaled.getPixels(previewPixels, 0, width, 0, 0, width, height);
            preview = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            previewBlurStrength = -1;
        }
        // The blur depends only on pixels and strength, so moving or resizing the focus reuses it.
        if (previewBlurStrength != strength) {
            previewBlur = blur(previewPixels, width, height, radiusFor(width, height));
            previewBlurStrength = strength;
        }
        // Runs on every render because the focus may have moved.
        preview.setPixels(compose(previewPixels, previewBlur, width, height), 0, width, 0, 0, width, height);
        invalidate();
    }

    public void release() {
        image = null;
        preview = null;
        previewPixels = null;
        previewBlur = null;
    }

    /**
     * The whole photo with the blur, at its own size.
     */
    public Bitmap getBlurBitmap() {
        if (image == null) {
            return null;
        }
        // Works on the original pixels, so radiusFor gives a radius in proportion to the full size
        // and the blur looks as it does in the preview. The cost grows with the pixel count.
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = compose(pixels, blur(pixels, width, height, radiusFor(width, height)), width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Strength 100 blurs over 1/40 of the longer side.
     */
    private int radiusFor(int width, int height) {
        // For example, strength 50 on a 1000x750 preview gives 50/100 * 1000/40 = 12.5, which
        // rounds to 13. Strength 0 gives 0, and blur then returns an unchanged copy.
        return Math.round(strength / 100f * Math.max(width, height) / 40f);
    }

    /**
     * Three box blurs across and three down, which comes close to a gaussian blur.
     */
    private static int[] blur(int[] pixels, int width, int height, int radius) {
        // The clone leaves the caller's sharp pixels untouched for compose.
        int[] result = pixels.clone();
        if (radius <= 0) {
            return result;
        }
        int[] scratch = new int[result.length];
        // Each pass blurs rows into scratch and then columns back into result, so result holds the
        // finished pixels after the third pass.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(result, scratch, width, height, radius, true);
            boxBlur(scratch, result, width, height, radius, false);
        }
        return result;
    }

    /**
     * A running mean over 2 * radius + 1 pixels along rows (horizontal) or columns, edges
     * repeated.
     */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        // The same loop walks rows (step 1) or columns (step width); start is the first pixel of
        // the line.
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            // The channel sums are long. Alpha is read with >>> so a set top bit cannot make it
            // negative.
            long sa = 0;
            long sr = 0;
            long sg = 0;
            long sb = 0;
            // Seeds the window centred on pixel 0. clamp repeats the edge pixel for negative
            // indices, so at radius 2 the window is pixels 0, 0, 0, 1, 2.
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, length) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xFF;
                sg += (c >> 8) & 0xFF;
                sb += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Writes pixel i's mean (integer division rounds down) before sliding. Then it
                // adds the pixel entering at i + radius + 1 and drops the one leaving at i -
                // radius, so each pixel costs the same whatever the radius.
                out[start + i * step] = (int) (sa / window) << 24 | (int) (sr / window) << 16
                        | (int) (sg / window) << 8 | (int) (sb / window);
                int add = in[start + clamp(i + radius + 1, length) * step];
                int remove = in[start + clamp(i - radius, length) * step];
                sa += (add >>> 24) - (remove >>> 24);
                sr += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                sg += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                sb += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Mixes the sharp and blurred pixels by the blur amount at each pixel.
     */
    private int[] compose(int[] sharp, int[] blurred, int width, int height) {
        int[] out = new int[sharp.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Samples at pixel centres; fully sharp or fully blurred pixels are copied without
                // mixing.
                float t = blurAmount(x + 0.5f, y + 0.5f, width, height);
                if (t <= 0) {
                    out[i] = sharp[i];
                } else if (t >= 1) {
                    out[i] = blurred[i];
                } else {
                    out[i] = mix(sharp[i], blurred[i], t);
                }
            }
        }
        return out;
    }

    /**
     * 0 inside the focus area, 1 beyond 1.5 times its size, smooth between.
     */
    float blurAmount(float x, float y, int width, int height) {
        float distance;
        if (mode == BlurMode.CIRCULAR) {
            // Distance is measured in units of the focus size, so 1 is the area's edge. focusSize
            // stays at least 0.05, which keeps the divisor positive.
            float radius = focusSize * Math.min(width, height);
            distance = (float) Math.hypot(x - focusX * width, y - focusY * height) / radius;
        } else {
            // The band ignores x, so it runs across the full width.
            distance = Math.abs(y - focusY * height) / (focusSize * height);
        }
        // Maps distances 1 to 1.5 onto 0 to 1, then smooths with 3t² - 2t³. At distance 1.25, t =
        // 0.5 and the result is 0.25 * 2 = 0.5.
        float t = Math.max(0f, Math.min(1f, (distance - 1f) / 0.5f));
        return t * t * (3 - 2 * t);
    }

    private static int mix(int c1, int c2, float t) {
        // Each channel is c1 + (c2 - c1) * t, rounded; for example, t = 0.25 between 100 and 200
        // gives 125.
        int a = Math.round((c1 >>> 24) + ((c2 >>> 24) - (c1 >>> 24)) * t);
        int r = Math.round(((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t);
        int g = Math.round(((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t);
        int b = Math.round((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
        return a << 24 | r << 16 | g << 8 | b;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (preview == null) {
            return;
        }
        float scale = Math.min(getWidth() * 1f / preview.getWidth(), getHeight() * 1f / preview.getHeight());
        float width = preview.getWidth() * scale;
        float height = preview.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2,
                (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawBitmap(preview, null, imageRect, bitmapPaint);
        if (touching) {
            // The guide uses the same fractions on the drawn size, so it lines up with the edge
            // compose blurred from.
            float cx = imageRect.left + focusX * width;
            float cy = imageRect.top + focusY * height;
            if (mode == BlurMode.CIRCULAR) {
                canvas.drawCircle(cx, cy, focusSize * Math.min(width, height), guidePaint);
            } else {
                float half = focusSize * height;
                canvas.drawLine(imageRect.left, cy - half, imageRect.right, cy - half, guidePaint);
                canvas.drawLine(imageRect.left, cy + half, imageRect.right, cy + half, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while there is no preview lets touches pass to other views.
        if (preview == null || imageRect.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the starting span so the first two-finger move scales from here and not
                // from an old span.
                lastSpan = span(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (lastSpan > 0) {
                        // Scales focusSize by the span ratio: 0.25 with the fingers going from 200
                        // to 300 px apart becomes 0.375, clamped to 0.05..0.8. The lastSpan check
                        // prevents dividing by 0.
                        focusSize = Math.max(MIN_FOCUS, Math.min(MAX_FOCUS, focusSize * span / lastSpan));
                    }
                    lastSpan = span;
                } else {
                    // Turns a pixel drag into a fraction of the drawn photo: 100 px across a 1000
                    // px wide rect moves focusX by 0.1, kept within 0..1.
                    focusX = Math.max(0f, Math.min(1f, focusX + (event.getX() - lastX) / imageRect.width()));
                    focusY = Math.max(0f, Math.min(1f, focusY + (event.getY() - lastY) / imageRect.height()));
                }
                // Updated after pinches too, from pointer 0, so a later one-finger drag continues
                // from the current spot.
                lastX = event.getX();
                lastY = event.getY();
                requestRender();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // If pointer 0 lifts, pointer 1 takes over; restarting from its position stops the
                // focus jumping on the next move.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
