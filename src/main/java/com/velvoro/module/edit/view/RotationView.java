/*
 * Keeps a bitmap and three transform settings: a clockwise quarter-turn angle and two mirror
 * flags. Each change only updates the state and invalidates. onDraw builds the transform fresh,
 * then scales it to fit inside the padding and centres it. getRotateBitmap applies the same
 * transform at full resolution.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the photo turned by quarter turns and mirrored as set, fitted in the view.
 */
public class RotationView extends View {

    private Bitmap bitmap;
    /**
     * Clockwise, 0, 90, 180 or 270.
     */
    private int rotate;
    /**
     * The flags toggle, so two flips on the same axis cancel out.
     */
    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Reused on every draw, so no new matrix is made per frame.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Filtering smooths the bitmap when it is scaled to fit.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public RotationView(Context context) {
        this(context, null);
    }

    public RotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void rotateLeft() {
        // Adding 270 instead of subtracting 90 keeps the value in 0 to 270: 0 becomes 270, and 90
        // becomes 0.
        rotate = (rotate + 270) % 360;
        invalidate();
    }

    public void rotateRight() {
        rotate = (rotate + 90) % 360;
        invalidate();
    }

    public void flipHorizontal() {
        flipHorizontal = !flipHorizontal;
        invalidate();
    }

    public void flipVertical() {
        flipVertical = !flipVertical;
        invalidate();
    }

    public boolean isRotated() {
        // Four turns in one direction bring rotate back to 0, which then counts as not rotated.
        return rotate != 0 || flipHorizontal || flipVertical;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * The photo mirrored, then turned, at full size.
     */
    public Bitmap getRotateBitmap() {
        // Unchanged or missing input is returned as is, so the caller may get back the very bitmap
        // that was set.
        if (bitmap == null || !isRotated()) {
            return bitmap;
        }
        // A quarter turn of a 400x300 photo gives a 300x400 result; true turns on filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                transform(), true);
    }

    private Matrix transform() {
        Matrix matrix = new Matrix();
        // Scaling is applied before rotating, so mirroring acts on the unturned image's axes.
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        matrix.postRotate(rotate);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        Matrix matrix = transform();
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bounds now hold the transformed size, whose left and top may be negative after a
        // flip or turn.
        matrix.mapRect(bounds);
        // Fits inside both sides. Example: a turned 300x400 image in a 600x600 area gives min(2,
        // 1.5) = 1.5.
        float scale = Math.min(width / bounds.width(), height / bounds.height());
        drawMatrix.set(matrix);
        // Moves the transformed image's top-left corner to the origin before scaling.
        drawMatrix.postTranslate(-bounds.left, -bounds.top);
        drawMatrix.postScale(scale, scale);
        // Centres the scaled image in the padded area; in the example it is 450 wide, leaving 75
        // on each side.
        drawMatrix.postTranslate(getPaddingLeft() + (width - bounds.width() * scale) / 2,
                getPaddingTop() + (height - bounds.height() * scale) / 2);
        canvas.drawBitmap(bitmap, drawMatrix, paint);
    }
}
