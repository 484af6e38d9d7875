/*
 * A step is applied twice. While dragging, onProgressChanged warps a copy of committed reduced to
 * about the shown width into preview. On release, onStopTrackingTouch drops that copy, records
 * params for the final value and warps the full-size committed. steps and historyIndex form a
 * linear history: entries past historyIndex are redo entries, and a new step discards them. onDraw
 * fits committed into the padded view to set imageRect, which the touch code and the subclasses'
 * handle drawing both read.
 */
package com.velvoro.module.edit.view.beauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.green.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared part of the reshape tools: the photo fitted in the view with the tool's handles over
 * it, the seek bar's preview and apply, and the history of applied steps. A step is the handles'
 * places and the seek bar's value at release; undo and redo replay the steps from the original.
 * After each step the seek bar goes back to its neutral value.
 */
abstract class WarpAdjustView extends View implements BeautyAdjustable {

    /**
     * original is the photo as given, and committed is original with steps 0..historyIndex
     * applied. previewBase is the reduced copy for one drag, and preview, while non-null, is drawn
     * instead of committed.
     */
    private Bitmap original;
    private Bitmap committed;
    private Bitmap previewBase;
    private Bitmap preview;
    private final List<float[]> steps = new ArrayList<>();
    /**
     * -1 means no step is shown. steps keeps undone steps past historyIndex until a new step is
     * recorded.
     */
    private int historyIndex = -1;
    private boolean showOriginal;

    /**
     * Where the photo is shown, in view coordinates; handles are kept in parts of it (0 to 1).
     */
    protected final RectF imageRect = new RectF();
    protected final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * 20 dp in pixels: how far from a handle a touch may land and still grab it.
     */
    private final float touchSlop;
    /**
     * The handle index from findHandle for the current gesture, or -1 when none is held.
     */
    private int activeHandle = -1;

    WarpAdjustView(Context context) {
        super(context);
        touchSlop = DensityUtils.dpToPx(context, 20f);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(0xFFFF6671);
        handlePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2f));
    }

    /**
     * The seek bar value that changes nothing.
     */
    protected abstract int neutral();

    /**
     * The step for a seek bar value: the handles' places and the strength.
     */
    protected abstract float[] params(int progress);

    /**
     * Applies a step to a photo; returns a new bitmap.
     */
    protected abstract Bitmap warp(Bitmap source, float[] params);

    protected abstract void drawHandles(Canvas canvas);

    /**
     * The handle within tolX, tolY (parts of the photo) of (x, y), or -1.
     */
    protected abstract int findHandle(float x, float y, float tolX, float tolY);

    protected abstract void moveHandle(int handle, float x, float y);

    @Override
    public void setBitmap(Bitmap bitmap) {
        // A new photo clears the history, so undo never replays old steps on a different image.
        original = bitmap;
        committed = bitmap;
        preview = null;
        previewBase = null;
        steps.clear();
        historyIndex = -1;
        invalidate();
    }

    @Override
    public Bitmap getResultBitmap() {
        return committed;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Forces the next progress change to rebuild the reduced copy from the current committed,
        // which may have changed since the last drag.
        previewBase = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code, such as the reset to neutral on release, are ignored, so that
        // reset draws no preview.
        if (!fromUser || committed == null) {
            return;
        }
        if (previewBase == null) {
            // The copy is never enlarged. Example: committed 4000 wide in a 1000-wide imageRect
            // gives scale 0.25 and a 1000-wide copy, with the height scaled alike. Before the
            // first layout imageRect is empty, so the full photo is used.
            float scale = imageRect.isEmpty() ? 1f : Math.min(1f, imageRect.width() / committed.getWidth());
            previewBase = scale >= 1f ? committed : Bitmap.createScaledBitmap(committed,
                    Math.max(1, Math.round(committed.getWidth() * scale)),
                    Math.max(1, Math.round(committed.getHeight() * scale)), true);
        }
        // Every change warps previewBase afresh, so previews never build on each other. The
        // subclasses size their effects by bitmap size, so the preview matches the final look.
        preview = warp(previewBase, params(progress));
        invalidate();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        preview = null;
        previewBase = null;
        // Releasing at the neutral value records no step, but the bar is still reset below.
        if (committed != null && seekBar.getProgress() != neutral()) {
            float[] step = params(seekBar.getProgress());
            // Undone steps are discarded. Example: five steps with two undone leaves historyIndex
            // 2, so the list is cut to three and the new step makes four.
            while (steps.size() > historyIndex + 1) {
                steps.remove(steps.size() - 1);
            }
            steps.add(step);
            historyIndex = steps.size() - 1;
            // Only the new step is applied instead of a full replay. This gives the same result
            // because committed already holds every earlier step.
            committed = warp(committed, step);
        }
        // setProgress from code reaches onProgressChanged with fromUser false, which returns at
        // once.
        seekBar.setProgress(neutral());
        invalidate();
    }

    @Override
    public void confirm() {
        // Redo moves forward only when an undone step exists; otherwise nothing happens.
        if (historyIndex < steps.size() - 1) {
            historyIndex++;
            replay();
        }
    }

    @Override
    public void cancel() {
        if (historyIndex >= 0) {
            // At -1 replay applies nothing, so committed goes back to original.
            historyIndex--;
            replay();
        }
    }

    private void replay() {
        // Every undo and redo starts over from the full-size original, so the cost grows with
        // historyIndex.
        committed = original;
        for (int i = 0; i <= historyIndex; i++) {
            committed = warp(committed, steps.get(i));
        }
        invalidate();
    }

    @Override
    public int getShowingHistoryIndex() {
        return historyIndex;
    }

    @Override
    public int getHistoryCount() {
        return steps.size();
    }

    @Override
    public void showOriginal(boolean show) {
        showOriginal = show;
        invalidate();
    }

    @Override
    public boolean isModified() {
        return historyIndex >= 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (committed == null) {
            return;
        }
        // imageRect always follows committed, even while original or a preview is drawn, so the
        // handles keep the committed layout.
        fit(committed, imageRect);
        Bitmap shown = showOriginal ? original : (preview != null ? preview : committed);
        RectF rect = new RectF();
        // Each bitmap is fitted separately, so a reduced preview still fills the area, and a
        // preview of another height, as in the taller tool, gets its own rect.
        fit(shown, rect);
        canvas.drawBitmap(shown, null, rect, bitmapPaint);
        if (!showOriginal) {
            drawHandles(canvas);
        }
    }

    private void fit(Bitmap bitmap, RectF out) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // One scale, the smaller of the two ratios, fits the whole bitmap and may enlarge a small
        // one. Example: a 1000x800 area and a 2000x1000 photo give scale 0.5, so the photo is
        // drawn 1000x500 with 150 above and below.
        float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        float drawWidth = bitmap.getWidth() * scale;
        float drawHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - drawWidth) / 2;
        float top = getPaddingTop() + (height - drawHeight) / 2;
        out.set(left, top, left + drawWidth, top + drawHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Until a photo is set imageRect stays empty, and onTouchEvent then takes no touches.
        if (committed != null) {
            fit(committed, imageRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the rest of that gesture is not delivered here.
        if (committed == null || imageRect.isEmpty() || showOriginal) {
            return false;
        }
        // The touch as parts of the photo, which can fall outside 0..1 when the finger is off the
        // photo.
        float x = (event.getX() - imageRect.left) / imageRect.width();
        float y = (event.getY() - imageRect.top) / imageRect.height();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The pixel slop becomes separate parts of the width and height, so the tolerance
                // is the same on both axes.
                activeHandle = findHandle(x, y, touchSlop / imageRect.width(), touchSlop / imageRect.height());
                // A down away from every handle returns false, so the gesture goes elsewhere.
                return activeHandle >= 0;
            case MotionEvent.ACTION_MOVE:
                if (activeHandle >= 0) {
                    // Clamped here, so a handle never leaves the photo whatever limits the
                    // subclass sets.
                    moveHandle(activeHandle, clamp(x, 0f, 1f), clamp(y, 0f, 1f));
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action end the drag.
                activeHandle = -1;
                return true;
        }
    }

    /**
     * View x of a part of the photo's width.
     */
    protected float viewX(float x) {
        return imageRect.left + x * imageRect.width();
    }

    protected float viewY(float y) {
        return imageRect.top + y * imageRect.height();
    }

    static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    static Bitmap bitmapOf(int[] pixels, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * The colour at (x, y), mixed from the four nearest pixels; outside points take the edge.
     */
    static int sample(int[] pixels, int width, int height, float x, float y) {
        // Clamping first keeps x0 and y0 valid and caps x1 and y1 at the last index. Example: x
        // 2.25 and y 0 mix pixels 2 and 3 of row 0 at 0.25.
        x = clamp(x, 0, width - 1);
        y = clamp(y, 0, height - 1);
        int x0 = (int) x;
        int y0 = (int) y;
        int x1 = Math.min(x0 + 1, width - 1);
        int y1 = Math.min(y0 + 1, height - 1);
        float fx = x - x0;
        float fy = y - y0;
        // Exact pixel positions return the stored pixel as is, so unmoved areas keep identical
        // values.
        if (fx == 0 && fy == 0) {
            return pixels[y0 * width + x0];
        }
        int top = mix(pixels[y0 * width + x0], pixels[y0 * width + x1], fx);
        int bottom = mix(pixels[y1 * width + x0], pixels[y1 * width + x1], fx);
        return mix(top, bottom, fy);
    }

    private static int mix(int c1, int c2, float t) {
        if (t == 0) {
            return c1;
        }
        // Each channel is mixed on its own. Alpha uses >>> so its top bit does not sign-extend.
        // Example: channel values 100 and 200 at t 0.25 give 125.
        int a = Math.round((c1 >>> 24) + ((c2 >>> 24) - (c1 >>> 24)) * t);
        int r = Math.round(((c1 >> 16) & 0xFF) + (((c2 >> 16) & 0xFF) - ((c1 >> 16) & 0xFF)) * t);
        int g = Math.round(((c1 >> 8) & 0xFF) + (((c2 >> 8) & 0xFF) - ((c1 >> 8) & 0xFF)) * t);
        int b = Math.round((c1 & 0xFF) + ((c2 & 0xFF) - (c1 & 0xFF)) * t);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Where output x takes its colour when the span center +- half is scaled by scale and the two
     * sides are stretched or pressed to keep the width: 0 and width stay put.
     */
    static float remapX(float x, float center, float half, float scale, int width) {
        float left = center - half;
        float right = center + half;
        float newLeft = center - half * scale;
        float newRight = center + half * scale;
        // If the scaled span would reach an edge, or scale is not positive, every x maps to
        // itself.
        if (newLeft <= 0 || newRight >= width - 1 || scale <= 0) {
            return x;
        }
        if (x < newLeft) {
            // Output [0, newLeft] is stretched linearly onto source [0, left].
            return x * left / newLeft;
        }
        if (x > newRight) {
            // Output [newRight, width-1] maps linearly onto source [right, width-1].
            return right + (x - newRight) * (width - 1 - right) / (width - 1 - newRight);
        }
        // Example: width 101, center 50, half 25 and scale 0.8 give newLeft 30. x 40 samples 50 -
        // 10 / 0.8 = 37.5, and x 15 samples 15 * 25 / 30 = 12.5.
        return center + (x - center) / scale;
    }
}
