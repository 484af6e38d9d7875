/*
 * Lets the user choose a rectangle of a photo. layoutImage fits the bitmap inside the padding as
 * imageRect and rebuilds cropRect from aspectRatio. Touch then moves or resizes cropRect in view
 * coordinates, and getCroppedImage maps it back to bitmap pixels. A new bitmap, size or ratio
 * rebuilds the box, discarding earlier drags. An empty imageRect means no photo or no size, and it
 * turns off drawing, touch and cropping.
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

/**
 * Shows the photo fitted inside the padding with a crop box over it. A corner drag resizes the box
 * (keeping the ratio when one is set), a drag inside moves it; the box never leaves the photo and
 * is never smaller than minSize.
 */
public class CropView extends View {

    /**
     * dragTarget values: 0 to 3 are corners as cornerX and cornerY number them, MOVE drags the
     * whole box, and NONE ignores the gesture.
     */
    private static final int NONE = -1;
    private static final int MOVE = 4;

    private Bitmap bitmap;
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    /**
     * Width over height; 0 is free.
     */
    private float aspectRatio;
    private int dragTarget = NONE;
    private float lastX;
    private float lastY;

    /**
     * touchSlop is how close to a corner, on each axis, a touch must land to grab it; the handles
     * are drawn half that wide. minSize is the smallest side a corner drag allows.
     */
    private final float touchSlop;
    private final float minSize;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = DensityUtils.dpToPx(context, 24f);
        minSize = DensityUtils.dpToPx(context, 48f);
        shadePaint.setColor(0x99000000);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(DensityUtils.dpToPx(context, 2f));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    /**
     * Sets the box's ratio (width over height, 0 for free): the largest box of that ratio around
     * the current centre that fits the photo.
     */
    public void setAspectRatio(float ratio) {
        aspectRatio = ratio;
        // Before layout the ratio is only stored; layoutImage applies it later.
        if (imageRect.isEmpty()) {
            return;
        }
        // A free ratio resets the box to the whole photo.
        if (ratio <= 0) {
            cropRect.set(imageRect);
        } else {
            // Tries full width first, then limits by height. In an 800x600 photo rect, 16/9 gives
            // 800x450, while 9/16 would be 1422 tall, so it becomes 600 tall and 337.5 wide. The
            // box is always centred on the photo.
            float width = imageRect.width();
            float height = width / ratio;
            if (height > imageRect.height()) {
                height = imageRect.height();
                width = height * ratio;
            }
            cropRect.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2,
                    imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        }
        invalidate();
    }

    /**
     * The part of the photo under the box, in the photo's own pixels. The whole photo while the
     * view has no size.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return bitmap;
        }
        // One scale serves both axes because the photo keeps its aspect on screen: a 4000 px wide
        // bitmap shown 800 px wide gives 5 bitmap pixels per view pixel.
        float scale = bitmap.getWidth() / imageRect.width();
        // The clamps keep the origin inside the bitmap and the far edges at least one pixel past
        // it, so createBitmap gets at least 1x1 within bounds.
        int left = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int right = clamp(Math.round((cropRect.right - imageRect.left) * scale), left + 1, bitmap.getWidth());
        int bottom = clamp(Math.round((cropRect.bottom - imageRect.top) * scale), top + 1, bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        // Emptied first, so a missing bitmap or zero content size leaves the view in its empty
        // state.
        imageRect.setEmpty();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.min(width * 1f / bitmap.getWidth(), height * 1f / bitmap.getHeight());
        float drawWidth = bitmap.getWidth() * scale;
        float drawHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - drawWidth) / 2;
        float top = getPaddingTop() + (height - drawHeight) / 2;
        imageRect.set(left, top, left + drawWidth, top + drawHeight);
        // Rebuilds the box for the new rect, discarding earlier moves and resizes.
        setAspectRatio(aspectRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Full-width strips above and below the box plus side strips between them, so no area is
        // shaded twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, linePaint);
        float thirdW = cropRect.width() / 3;
        float thirdH = cropRect.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(cropRect.left + thirdW * i, cropRect.top, cropRect.left + thirdW * i, cropRect.bottom, linePaint);
            canvas.drawLine(cropRect.left, cropRect.top + thirdH * i, cropRect.right, cropRect.top + thirdH * i, linePaint);
        }
        float handle = touchSlop / 2;
        for (int corner = 0; corner < 4; corner++) {
            float x = cornerX(corner);
            float y = cornerY(corner);
            canvas.drawRect(x - handle / 2, y - handle / 2, x + handle / 2, y + handle / 2, linePaint);
        }
    }

    /**
     * Corners 0 to 3: top left, top right, bottom right, bottom left.
     */
    private float cornerX(int corner) {
        // Corners 0 and 3 are on the left; cornerY puts 0 and 1 on top.
        return corner == 0 || corner == 3 ? cropRect.left : cropRect.right;
    }

    private float cornerY(int corner) {
        return corner < 2 ? cropRect.top : cropRect.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || imageRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragTarget = NONE;
                for (int corner = 0; corner < 4; corner++) {
                    // Corners are tested in order 0 to 3 before the inside test, so a touch near a
                    // corner resizes even when it is inside the box. On a small box the first
                    // matching corner wins.
                    if (Math.abs(x - cornerX(corner)) <= touchSlop && Math.abs(y - cornerY(corner)) <= touchSlop) {
                        dragTarget = corner;
                        break;
                    }
                }
                if (dragTarget == NONE && cropRect.contains(x, y)) {
                    dragTarget = MOVE;
                }
                lastX = x;
                lastY = y;
                // Returning false when nothing is hit lets the gesture go to other views.
                return dragTarget != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragTarget == MOVE) {
                    moveBy(x - lastX, y - lastY);
                } else if (dragTarget != NONE) {
                    dragCorner(dragTarget, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragTarget = NONE;
                return true;
            default:
                return true;
        }
    }

    private void moveBy(float dx, float dy) {
        // Clamps the move so the box stops at the photo's edges: with the box 10 px from the left
        // edge, dx -30 becomes -10.
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
    }

    /**
     * Moves one corner to (x, y) with the opposite corner fixed, inside the photo, at least minSize
     * wide and high, and at the set ratio.
     */
    private void dragCorner(int corner, float x, float y) {
        boolean left = corner == 0 || corner == 3;
        boolean top = corner < 2;
        float fixedX = left ? cropRect.right : cropRect.left;
        float fixedY = top ? cropRect.bottom : cropRect.top;
        // The room from the fixed corner to the photo's edge on the dragged side.
        float maxWidth = left ? fixedX - imageRect.left : imageRect.right - fixedX;
        float maxHeight = top ? fixedY - imageRect.top : imageRect.bottom - fixedY;
        // Uses the distance from the fixed corner, so dragging past that corner does not flip the
        // box. The size is at least minSize but never more than the room, and the room wins when
        // it is smaller.
        float width = Math.min(maxWidth, Math.max(minSize, Math.abs(x - fixedX)));
        float height = Math.min(maxHeight, Math.max(minSize, Math.abs(y - fixedY)));
        if (aspectRatio > 0) {
            // With a ratio, width leads and height follows; if that is too tall, height is capped
            // and width shrinks. For example, width 300 at ratio 1 with 200 of room gives 200x200.
            height = width / aspectRatio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * aspectRatio;
            }
            // If the ratio cannot fit at minimum size (or at the room, if smaller), this drag step
            // is ignored and the box stays as it was.
            if (height < Math.min(minSize, maxHeight) || width < Math.min(minSize, maxWidth)) {
                return;
            }
        }
        // Builds the box from the fixed corner toward the dragged side.
        cropRect.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY,
                left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
    }
}
