/*
 * Extends PhotoView with a list of BitmapSticker objects drawn over the image in z-order, last on
 * top. Touches run a small state machine in mode. ACTION_DOWN picks delete, handle, drag or
 * nothing, and later moves post-translate, scale or rotate the selected sticker's matrix about its
 * center. ACTION_UP reports a tap only if the finger stayed within touchSlop. Sticker matrices are
 * in view coordinates, so applyToBitmap inverts the view matrix and rescales to the base bitmap
 * before replaying the same drawing.
 */
package com.velvoro.module.additive.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.green.photoview.PhotoView;
import com.green.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapSticker;

/**
 * A photo with stickers over it. A touch on a sticker selects it and a drag moves it; the
 * selected sticker's top-left handle removes it and its bottom-right handle (or two fingers)
 * scales and turns it. applyToBitmap draws the stickers onto a copy of the photo at the photo's
 * own size.
 */
public class AdditiveView extends PhotoView {

    /**
     * Gesture kinds held in mode. NONE ignores moves, MOVE drags, and HANDLE scales and turns
     * around the center by the finger on the bottom-right handle. PINCH does the same from two
     * fingers.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int HANDLE = 2;
    private static final int PINCH = 3;

    /**
     * Draw order: index 0 is drawn first and the last entry on top. Hit testing walks the list
     * backwards, so the top sticker wins.
     */
    protected final List<BitmapSticker> stickers = new ArrayList<>();
    protected BitmapSticker selected;
    private List<RectF> childRects;
    private boolean showStickers = true;

    private int mode = NONE;
    /**
     * Becomes true once the first pointer leaves the touchSlop square around the down point, or a
     * pinch starts. A moved gesture never counts as a tap.
     */
    private boolean moved;
    /**
     * Whether the sticker hit on ACTION_DOWN was already selected, so only a second tap on a
     * selected sticker reaches onStickerTapped.
     */
    private boolean wasSelected;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Center-to-finger or finger-to-finger distance and angle at the previous step. scaleAndTurn
     * applies only the change since then.
     */
    private float lastDistance;
    private float lastAngle;

    /**
     * 12 dp in px, used as the drawn handle radius. At density 2 that is 24 px, and near accepts
     * touches within 36 px.
     */
    private final float handleRadius;
    private final float touchSlop;
    /**
     * FILTER_BITMAP_FLAG smooths sticker bitmaps once they are scaled or rotated.
     */
    private final Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AdditiveView(Context context) {
        this(context, null);
    }

    public AdditiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = DensityUtils.dpToPx(context, 12f);
        touchSlop = DensityUtils.dpToPx(context, 4f);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xFFFFFFFF);
        framePaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.5f));
        handlePaint.setColor(0xFFFF6671);
    }

    /**
     * Adds a sticker centred on the photo, widthRatio of the shown photo's width wide (a picture
     * narrower than that keeps its size), and selects it.
     */
    protected void addSticker(BitmapSticker sticker, float widthRatio) {
        RectF image = getImageBounds();
        Bitmap bitmap = sticker.getBitmap();
        // With no bitmap or no shown image the matrix is left untouched, so the sticker keeps
        // whatever position its matrix already has.
        if (bitmap != null && !image.isEmpty()) {
            // min(1, …) only ever shrinks. A 1000 px bitmap over a 600 px image with ratio 0.5
            // gets scale 0.3 and shows 300 px wide, while a 200 px bitmap keeps scale 1.
            float scale = Math.min(1f, image.width() * widthRatio / bitmap.getWidth());
            sticker.getMatrix().setScale(scale, scale);
            // The translation uses the scaled size, so the sticker's center lands on the image's
            // center.
            sticker.getMatrix().postTranslate(image.centerX() - bitmap.getWidth() * scale / 2,
                    image.centerY() - bitmap.getHeight() * scale / 2);
        }
        // Added last, so it is drawn on top and found first by hit tests.
        stickers.add(sticker);
        selected = sticker;
        invalidate();
    }

    protected void removeSticker(BitmapSticker sticker) {
        stickers.remove(sticker);
        if (selected == sticker) {
            selected = null;
        }
        invalidate();
    }

    public void deselect() {
        selected = null;
        invalidate();
    }

    /**
     * Stickers are shown only inside these rects (view coordinates); null or empty shows them
     * everywhere.
     */
    public void setChildRects(List<RectF> rects) {
        // The list is kept by reference, so later changes the caller makes to it show on the next
        // draw.
        childRects = rects;
        invalidate();
    }

    protected void setShowStickers(boolean show) {
        showStickers = show;
        invalidate();
    }

    /**
     * Where the photo is shown, in view coordinates.
     */
    protected RectF getImageBounds() {
        // Maps the drawable's intrinsic rect through the view matrix. With no drawable it returns
        // an empty rect at 0,0, which addSticker treats as no image.
        Drawable drawable = getDrawable();
        RectF rect = new RectF();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            viewMatrix().mapRect(rect);
        }
        return rect;
    }

    private Matrix viewMatrix() {
        Matrix matrix = new Matrix(getImageMatrix());
        // Padding is added because ImageView draws its drawable inside the padding, and the image
        // matrix alone does not include that offset.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    /**
     * A copy of base with the stickers drawn where they stand on the shown photo, scaled to base's
     * size.
     */
    public Bitmap applyToBitmap(Bitmap base) {
        // The copy is made first, so even with no stickers the caller gets a new mutable ARGB_8888
        // bitmap, never base itself.
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Drawable drawable = getDrawable();
        // A zero intrinsic size would divide by zero in the scale below.
        if (stickers.isEmpty() || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0) {
            return result;
        }
        Matrix viewToBase = new Matrix();
        // The inverse maps view coordinates back to drawable pixels, and the post-scale stretches
        // drawable pixels to base pixels. With a 500x500 drawable shown at 2x and a 1000x1000
        // base, view x = 200 maps to drawable 100 and then to base 200.
        viewMatrix().invert(viewToBase);
        viewToBase.postScale(base.getWidth() * 1f / drawable.getIntrinsicWidth(),
                base.getHeight() * 1f / drawable.getIntrinsicHeight());
        Canvas canvas = new Canvas(result);
        canvas.concat(viewToBase);
        // withFrame false leaves the frame and handles out of the saved image. childRects clipping
        // still applies and is mapped through the same matrix.
        drawStickers(canvas, false);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turning stickers off hides the selection frame as well, since drawStickers draws both.
        if (showStickers) {
            drawStickers(canvas, true);
        }
    }

    private void drawStickers(Canvas canvas, boolean withFrame) {
        // save and restore confine the clip to the stickers, so the selection frame below is drawn
        // even outside childRects.
        canvas.save();
        if (childRects != null && !childRects.isEmpty()) {
            // All rects go into one path, so the clip is their union, not their intersection.
            Path clip = new Path();
            for (RectF rect : childRects) {
                clip.addRect(rect, Path.Direction.CW);
            }
            canvas.clipPath(clip);
        }
        for (BitmapSticker sticker : stickers) {
            sticker.draw(canvas, stickerPaint);
        }
        canvas.restore();
        if (withFrame && selected != null) {
            // Read as four x,y pairs. Pair 0-1 is the delete handle and pair 4-5 is the scale
            // handle at the opposite corner, and the frame is drawn through all four pairs in
            // order.
            float[] corners = selected.getCorners();
            Path frame = new Path();
            frame.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                frame.lineTo(corners[i], corners[i + 1]);
            }
            frame.close();
            canvas.drawPath(frame, framePaint);
            canvas.drawCircle(corners[0], corners[1], handleRadius, handlePaint);
            canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getX and getY give the first pointer's position, so MOVE and HANDLE follow that pointer
        // only.
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                mode = NONE;
                if (selected != null) {
                    float[] corners = selected.getCorners();
                    // Handles are tested before any sticker body, so a touch on a handle wins over
                    // an overlapping sticker.
                    if (near(x, y, corners[0], corners[1])) {
                        removeSticker(selected);
                        return true;
                    }
                    if (near(x, y, corners[4], corners[5])) {
                        PointF center = selected.getCenter();
                        // Distance and angle from the center to the finger are the starting point
                        // for HANDLE moves.
                        lastDistance = distance(center.x, center.y, x, y);
                        lastAngle = angle(center.x, center.y, x, y);
                        mode = HANDLE;
                        return true;
                    }
                }
                BitmapSticker hit = null;
                // Walks from the top of the draw order, so the topmost sticker under the finger is
                // hit.
                for (int i = stickers.size() - 1; i >= 0; i--) {
                    if (stickers.get(i).contains(x, y)) {
                        hit = stickers.get(i);
                        break;
                    }
                }
                wasSelected = hit != null && hit == selected;
                if (hit != null) {
                    // Moving the hit sticker to the end of the list brings it to the front.
                    stickers.remove(hit);
                    stickers.add(hit);
                    selected = hit;
                    mode = MOVE;
                    onStickerSelected(hit);
                } else {
                    // Touching empty space deselects and leaves mode at NONE.
                    selected = null;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // PINCH starts only when a second finger lands while a sticker is selected, and a
                // third finger is ignored. moved is set, so lifting afterwards is never a tap.
                if (selected != null && event.getPointerCount() == 2) {
                    lastDistance = distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mode = PINCH;
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved stays true for the rest of the gesture, even if the finger comes back
                // inside the slop.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MOVE && selected != null) {
                    // Translates by the step since the last event, not since down, so the steps
                    // add up to the whole drag.
                    selected.getMatrix().postTranslate(x - lastX, y - lastY);
                } else if (mode == HANDLE && selected != null) {
                    PointF center = selected.getCenter();
                    scaleAndTurn(distance(center.x, center.y, x, y), angle(center.x, center.y, x, y));
                } else if (mode == PINCH && selected != null && event.getPointerCount() >= 2) {
                    scaleAndTurn(distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1)),
                            angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)));
                }
                // Updated in every mode, so each MOVE step is measured from the previous event.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of a pinch ends it, and the remaining finger does not resume
                // dragging until the next ACTION_DOWN.
                if (mode == PINCH) {
                    mode = NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A second tap on the already selected sticker calls onStickerTapped, and a tap on
                // empty space calls onEmptyTapped. The tap that first selects a sticker only had
                // onStickerSelected, sent on DOWN. performClick runs for every tap.
                if (!moved) {
                    if (mode == MOVE && wasSelected) {
                        onStickerTapped(selected);
                    } else if (mode == NONE && selected == null) {
                        onEmptyTapped();
                    }
                    performClick();
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture with no tap handling, and transforms already applied
                // stay.
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    private void scaleAndTurn(float distance, float angle) {
        // Zero distances are skipped, so the scale factor is never zero or infinite.
        if (lastDistance <= 0 || distance <= 0) {
            return;
        }
        PointF center = selected.getCenter();
        // Each step scales by the ratio to the previous distance and turns by the angle
        // difference, both pivoting on the current center. Going from 100 to 120 px scales by 1.2,
        // and going from 30 to 40 degrees turns by 10. A jump from 179 to -179 gives -358 degrees,
        // the same turn as +2.
        selected.getMatrix().postScale(distance / lastDistance, distance / lastDistance, center.x, center.y);
        selected.getMatrix().postRotate(angle - lastAngle, center.x, center.y);
        lastDistance = distance;
        lastAngle = angle;
    }

    private boolean near(float x, float y, float px, float py) {
        // Touches are accepted at up to 1.5 times the drawn handle radius, so a handle can be hit
        // a little outside its circle.
        return distance(x, y, px, py) <= handleRadius * 1.5f;
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        // Degrees in the range -180..180 from the positive x axis. Screen y grows downward, so
        // positive angles run clockwise.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /**
     * A sticker was touched and is now selected.
     */
    protected void onStickerSelected(BitmapSticker sticker) {
    }

    /**
     * The selected sticker was tapped again.
     */
    protected void onStickerTapped(BitmapSticker sticker) {
    }

    /**
     * A tap that hit no sticker.
     */
    protected void onEmptyTapped() {
    }
}
