/*
 * Keeps three copies of the photo's pixels: the untouched source pixels, the working pixels that
 * strokes write into, and the shown result bitmap they are copied into. A touch-down starts a
 * Stroke in photo pixels. Each move stamps discs of the style's effect pixels along the segment
 * from the last point, and copies only the changed rectangle into the result. On release the
 * stroke joins the stroke list, dropping any undone strokes, and historyIndex points at it. Undo
 * and redo move historyIndex and replay every kept stroke from the source pixels. Nothing paints
 * until setSrcBitmap has given a photo.
 */
package com.velvoro.module.edit.view.mosaic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.green.photoview.PhotoView;
import com.green.utils.DensityUtils;
import com.velvoro.module.edit.view.HistoryView;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

/**
 * Paints mosaic on the photo with a finger: the brush copies the style's effect picture (the photo
 * in square blocks, or a pattern) into the photo along the stroke. Each stroke is one history
 * step. Two fingers zoom while scalable.
 */
public class MosaicView extends PhotoView implements HistoryView.HistoryListener {

    /**
     * Patterns of styles 1 to 4; style 0 is the pixel mosaic.
     */
    private static final int[] PATTERNS = {
            R.drawable.bg_mosaic_style2, R.drawable.bg_mosaic_style3,
            R.drawable.bg_mosaic_style4, R.drawable.bg_mosaic_style5,
    };

    /**
     * A stroke keeps the style and radius it began with, so replay paints it the same way even if
     * the style changed later; points are in photo pixels, in touch order.
     */
    private static class Stroke {
        final int style;
        final float radius;
        final List<float[]> points = new ArrayList<>();

        Stroke(int style, float radius) {
            this.style = style;
            this.radius = radius;
        }
    }

    private Bitmap src;
    private Bitmap result;
    /**
     * srcPixels is the photo row by row with stride width and is never painted; pixels is the
     * working copy that stamps write into before it is copied to result.
     */
    private int[] srcPixels;
    private int[] pixels;
    /**
     * One slot per style index, 0 to PATTERNS.length; each stays null until effect() builds it.
     */
    private final int[][] effects = new int[PATTERNS.length + 1][];
    private int style;

    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Index in strokes of the last applied stroke, -1 when none is applied. Strokes after it are
     * undone and kept for redo until the next stroke ends.
     */
    private int historyIndex = -1;
    /**
     * The stroke under the finger; it is only added to strokes on ACTION_UP.
     */
    private Stroke current;

    private HistoryView historyView;
    private List<RectF> childRects;
    private boolean showOrigin;
    private boolean scalable = true;
    /**
     * Set by a second finger and kept until the next ACTION_DOWN, so the rest of that gesture only
     * zooms.
     */
    private boolean multiTouch;
    private final float brushRadius;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public MosaicView(Context context) {
        this(context, null);
    }

    public MosaicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in view pixels; each stroke converts it to photo pixels at the zoom it starts
        // with.
        brushRadius = DensityUtils.dpToPx(context, 16f);
    }

    public void setSrcBitmap(Bitmap bitmap) {
        src = bitmap;
        // A new photo drops all strokes and cached effect pictures, because both depend on the old
        // photo's pixels and size.
        strokes.clear();
        historyIndex = -1;
        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }
        if (bitmap == null) {
            result = null;
            setImageBitmap(null);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        srcPixels = new int[width * height];
        bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
        // Cloned so that srcPixels stays the unpainted base that replay starts from.
        pixels = srcPixels.clone();
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        setImageBitmap(result);
        // Lets the history view see that undo and redo are now unavailable.
        refreshHistory();
    }

    public void setHistoryView(HistoryView historyView) {
        this.historyView = historyView;
        historyView.setOnHistoryViewListener(this);
    }

    /**
     * 0 is the pixel mosaic, 1 to 4 the patterns.
     */
    public void setMosaicStyle(int style) {
        // Clamped so effect() always gets a valid index: 7 becomes 4 and -1 becomes 0. Only
        // strokes that start later use the new style.
        this.style = Math.max(0, Math.min(PATTERNS.length, style));
    }

    public void setShowOrigin(boolean show) {
        showOrigin = show;
        invalidate();
    }

    /**
     * Off: two fingers do not zoom.
     */
    public void setScalable(boolean scalable) {
        this.scalable = scalable;
        getAttacher().setZoomable(scalable);
    }

    /**
     * Painting is kept inside these rects (view coordinates); null or empty allows the whole photo.
     */
    public void setChildRects(List<RectF> rects) {
        childRects = rects;
    }

    public boolean isModified() {
        // False once every stroke is undone, even though redo is still possible.
        return historyIndex >= 0;
    }

    /**
     * A copy of the photo with the mosaic painted so far.
     */
    public Bitmap getMosaicEffectBitmap() {
        // A copy, so later painting does not change the bitmap handed out.
        return result == null ? null : result.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public void onConfirm() {
        // Confirm acts as redo. Strokes are not stored as pixel changes, so the photo is repainted
        // from the source.
        if (canRedo()) {
            historyIndex++;
            replay();
        }
    }

    @Override
    public void onCancel() {
        // Cancel acts as undo, again by repainting every stroke up to the lowered index.
        if (canUndo()) {
            historyIndex--;
            replay();
        }
    }

    @Override
    public boolean canUndo() {
        return historyIndex >= 0;
    }

    @Override
    public boolean canRedo() {
        // With 3 strokes and historyIndex 0, strokes 1 and 2 can still be redone.
        return historyIndex < strokes.size() - 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the unpainted photo with the same matrix as the shown image, so the two line up
        // while comparing.
        if (showOrigin && src != null && getDrawable() != null) {
            canvas.save();
            canvas.concat(viewMatrix());
            Drawable drawable = getDrawable();
            // The destination is in drawable units, because that is what the view matrix maps
            // from.
            canvas.drawBitmap(src, null, new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()), paint);
            canvas.restore();
            return;
        }
        super.onDraw(canvas);
    }

    private Matrix viewMatrix() {
        Matrix matrix = new Matrix(getImageMatrix());
        // The image matrix leaves out padding; adding it gives the view coordinates that touch
        // events use.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    /**
     * From view coordinates to the photo's pixels.
     */
    private Matrix toBitmap() {
        // Inverts view to drawable, then scales drawable units to bitmap pixels, which differ when
        // the drawable's intrinsic size is density scaled. A 2000 px bitmap whose drawable reports
        // 1000 px gives a factor of 2.
        Matrix matrix = new Matrix();
        viewMatrix().invert(matrix);
        Drawable drawable = getDrawable();
        matrix.postScale(result.getWidth() * 1f / drawable.getIntrinsicWidth(),
                result.getHeight() * 1f / drawable.getIntrinsicHeight());
        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no photo, or when disabled, touches are not consumed.
        if (!isEnabled() || result == null || getDrawable() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            multiTouch = false;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger turns the gesture into a zoom: the half-drawn stroke is dropped, and
            // replay erases the pixels it had already painted.
            multiTouch = true;
            if (current != null) {
                current = null;
                replay();
            }
        }
        // ACTION_DOWN and every multi-touch event go to the base view so a pinch can start; a
        // single finger also paints below.
        if (multiTouch || action == MotionEvent.ACTION_DOWN) {
            if (scalable) {
                super.onTouchEvent(event);
            }
            if (multiTouch) {
                return true;
            }
        }
        // Mapped on every event, since the zoom may have changed.
        Matrix toBitmap = toBitmap();
        float[] point = {event.getX(), event.getY()};
        toBitmap.mapPoints(point);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // mapRadius turns the brush into photo pixels at the current zoom. If the
                // view-to-photo scale is 0.5, a 40 px brush radius becomes 20 photo pixels, so
                // zooming in makes finer strokes.
                current = new Stroke(style, toBitmap.mapRadius(brushRadius));
                addPoint(point);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    addPoint(point);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    // A finished stroke cuts off the undone strokes, so redo can no longer reach
                    // them.
                    while (strokes.size() > historyIndex + 1) {
                        strokes.remove(strokes.size() - 1);
                    }
                    strokes.add(current);
                    historyIndex = strokes.size() - 1;
                    current = null;
                    refreshHistory();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is discarded, and replay wipes what it had painted.
                if (current != null) {
                    current = null;
                    replay();
                }
                return true;
            default:
                return true;
        }
    }

    private void addPoint(float[] point) {
        // last is null for the first point, so that point is stamped once on its own.
        float[] last = current.points.isEmpty() ? null : current.points.get(current.points.size() - 1);
        current.points.add(point);
        // The clip rects are mapped again for each point, through the current zoom.
        Rect dirty = paintSegment(current, last, point, clipRects());
        if (!dirty.isEmpty()) {
            int width = result.getWidth();
            // Only the changed rectangle is copied. Its offset, dirty.top * width + dirty.left, is
            // that rectangle's first pixel in the row-major array.
            result.setPixels(pixels, dirty.top * width + dirty.left, width, dirty.left, dirty.top,
                    dirty.width(), dirty.height());
            invalidate();
        }
    }

    /**
     * The child rects in the photo's pixels, or null.
     */
    private List<RectF> clipRects() {
        if (childRects == null || childRects.isEmpty()) {
            return null;
        }
        Matrix toBitmap = toBitmap();
        List<RectF> rects = new ArrayList<>();
        for (RectF rect : childRects) {
            RectF mapped = new RectF(rect);
            // mapRect gives the bounding box of the rect in photo pixels.
            toBitmap.mapRect(mapped);
            rects.add(mapped);
        }
        return rects;
    }

    /**
     * Stamps the brush from last (or only at point) to point, every half radius, and returns the
     * pixels changed.
     */
    private Rect paintSegment(Stroke stroke, float[] last, float[] point, List<RectF> clip) {
        Rect dirty = new Rect();
        float fromX = last == null ? point[0] : last[0];
        float fromY = last == null ? point[1] : last[1];
        float length = (float) Math.hypot(point[0] - fromX, point[1] - fromY);
        // Stamps are spaced half a radius apart, but at least 1 px, so the discs overlap into a
        // solid line. With radius 20 the step is 10; a 35 px segment gives count 3 and stamps at t
        // 0, 1/3, 2/3 and 1.
        float step = Math.max(1f, stroke.radius / 2);
        int count = (int) (length / step);
        for (int i = 0; i <= count; i++) {
            // For a zero-length segment, such as the first point, count is 0 and the single stamp
            // falls on the point.
            float t = count == 0 ? 1f : i * 1f / count;
            stamp(stroke, fromX + (point[0] - fromX) * t, fromY + (point[1] - fromY) * t, clip, dirty);
        }
        return dirty;
    }

    private void stamp(Stroke stroke, float cx, float cy, List<RectF> clip, Rect dirty) {
        int width = result.getWidth();
        int height = result.getHeight();
        int[] effect = effect(stroke.style);
        float radius = stroke.radius;
        // The disc's bounding box, clamped to the photo. cx 5 with radius 10 gives left 0.
        int left = Math.max(0, (int) Math.floor(cx - radius));
        int top = Math.max(0, (int) Math.floor(cy - radius));
        int right = Math.min(width - 1, (int) Math.ceil(cx + radius));
        int bottom = Math.min(height - 1, (int) Math.ceil(cy + radius));
        // A disc wholly off the photo paints nothing and leaves dirty unchanged.
        if (left > right || top > bottom) {
            return;
        }
        float radiusSquare = radius * radius;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                // Tests each pixel's centre, hence the 0.5 offset.
                float dx = x + 0.5f - cx;
                float dy = y + 0.5f - cy;
                if (dx * dx + dy * dy <= radiusSquare && inside(clip, x + 0.5f, y + 0.5f)) {
                    // Copies the effect pixel at the same place, so the brush uncovers the effect
                    // picture rather than pasting a shape; the effect picture is the photo's size.
                    pixels[y * width + x] = effect[y * width + x];
                }
            }
        }
        // Rect bounds are exclusive at the right and bottom, hence the +1. The whole box is added
        // even where the disc or clip left pixels unchanged.
        dirty.union(left, top, right + 1, bottom + 1);
    }

    private static boolean inside(List<RectF> clip, float x, float y) {
        if (clip == null) {
            return true;
        }
        // A pixel may be painted when it lies in any one of the rects.
        for (RectF rect : clip) {
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paints again from the photo every stroke up to historyIndex.
     */
    private void replay() {
        if (result == null) {
            return;
        }
        // Starts again from the source pixels and reruns the live segment logic point by point, so
        // the result matches what was drawn. The clip rects used are the current ones.
        System.arraycopy(srcPixels, 0, pixels, 0, pixels.length);
        List<RectF> clip = clipRects();
        for (int i = 0; i <= historyIndex; i++) {
            Stroke stroke = strokes.get(i);
            float[] last = null;
            for (float[] point : stroke.points) {
                paintSegment(stroke, last, point, clip);
                last = point;
            }
        }
        int width = result.getWidth();
        // The whole bitmap is copied, since every stroke may have changed.
        result.setPixels(pixels, 0, width, 0, 0, width, result.getHeight());
        invalidate();
        refreshHistory();
    }

    private void refreshHistory() {
        if (historyView != null) {
            historyView.refresh();
        }
    }

    /**
     * The effect picture of a style, made on first use: square blocks of the photo (a side of
     * 1/40 of its longer side, at least 4 px, each the colour of its centre) or a tiled pattern.
     */
    private int[] effect(int style) {
        if (effects[style] != null) {
            return effects[style];
        }
        int width = src.getWidth();
        int height = src.getHeight();
        int[] effect = new int[width * height];
        if (style == 0) {
            // The block side is at least 4 px. A 3000 x 2000 photo gets 75 px blocks, a 100 px
            // photo 4 px blocks.
            int block = Math.max(4, Math.max(width, height) / 40);
            for (int y = 0; y < height; y++) {
                // y / block * block is the block's first row and block / 2 its centre. For a
                // partial last block the centre is clamped: with block 75 and height 1960, the
                // centre 1987 becomes 1959.
                int sampleY = Math.min(height - 1, y / block * block + block / 2);
                for (int x = 0; x < width; x++) {
                    int sampleX = Math.min(width - 1, x / block * block + block / 2);
                    effect[y * width + x] = srcPixels[sampleY * width + sampleX];
                }
            }
        } else {
            // Style k uses PATTERNS[k - 1], since style 0 is the pixel mosaic.
            Bitmap pattern = BitmapFactory.decodeResource(getResources(), PATTERNS[style - 1]);
            int patternWidth = pattern.getWidth();
            int patternHeight = pattern.getHeight();
            int[] tile = new int[patternWidth * patternHeight];
            pattern.getPixels(tile, 0, patternWidth, 0, 0, patternWidth, patternHeight);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The pattern is tiled from the photo's top-left corner by wrapping the
                    // coordinates.
                    effect[y * width + x] = tile[(y % patternHeight) * patternWidth + x % patternWidth];
                }
            }
        }
        // Cached until setSrcBitmap clears it for another photo.
        effects[style] = effect;
        return effect;
    }
}
