/*
 * The photo, angle and mirroring of a cell live in the CollageController under the cell's index,
 * and this view reads them only when it draws. rotateTo and setMirrored write to the controller
 * but do not invalidate this view themselves. onDraw and getAlphaBitmap both go through drawCell,
 * so the bitmap from getAlphaBitmap looks like the cell as drawn.
 */
package com.velvoro.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.green.utils.DensityUtils;
import com.velvoro.module.edit.bean.MediaBean;

import unnamed.CollageController;

/**
 * One cell of a collage: shows the photo of its index, turned and mirrored as set, filling the cell
 * (centre crop) inside rounded corners. A selected cell gets a frame; a cell whose lifted copy is
 * being dragged shows the background.
 */
public class CollageView extends View {

    private static final int FRAME_COLOR = 0xFFFF6671;

    private final CollageController controller;
    private final int index;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    /**
     * True while this cell's lifted copy is dragged; onDraw then skips the photo but still draws
     * the frame if the cell is selected.
     */
    private boolean dragged;

    public CollageView(Context context, CollageController controller, int index) {
        super(context);
        this.controller = controller;
        this.index = index;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(FRAME_COLOR);
        // The frame width is 3 dp converted to pixels for this screen's density.
        framePaint.setStrokeWidth(DensityUtils.dpToPx(context, 3f));
    }

    public int getIndex() {
        return index;
    }

    public MediaBean getMediaBean() {
        return controller.getMediaBean(index);
    }

    /**
     * Turns the photo to degrees clockwise from upright.
     */
    public void rotateTo(int degrees) {
        controller.setRotation(index, degrees);
    }

    public void setMirrored(boolean mirrored) {
        controller.setMirrored(index, mirrored);
    }

    /**
     * The cell as drawn now, at this view's size, with the given opacity (0-255).
     */
    public Bitmap getAlphaBitmap(int alpha) {
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out gets a 1x1 bitmap,
        // which drawCell leaves transparent because the rect is empty.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // A copy of the cell's paint keeps its anti-alias and filter flags, and the alpha stays
        // off the paint onDraw uses.
        Paint alphaPaint = new Paint(paint);
        alphaPaint.setAlpha(alpha);
        drawCell(new Canvas(bitmap), new RectF(0, 0, getWidth(), getHeight()), controller.getBitmap(index),
                controller.getRotation(index), controller.isMirrored(index), cornerRadius, alphaPaint);
        return bitmap;
    }

    void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    void setDragged(boolean dragged) {
        this.dragged = dragged;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        if (!dragged) {
            drawCell(canvas, rect, controller.getBitmap(index), controller.getRotation(index),
                    controller.isMirrored(index), cornerRadius, paint);
        }
        if (isSelected()) {
            // A stroke straddles its path, so insetting by half its width keeps the whole frame
            // inside the view; a 3 dp stroke at 3x density is 9 px, an inset of 4.5 px.
            float inset = framePaint.getStrokeWidth() / 2;
            rect.inset(inset, inset);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, framePaint);
        }
    }

    /**
     * Draws bitmap into rect: mirrored left-right if asked, turned by rotation degrees, scaled to
     * cover the whole rect and centred, clipped to the rect with corners of the given radius.
     */
    public static void drawCell(Canvas canvas, RectF rect, Bitmap bitmap, int rotation, boolean mirrored,
                                float radius, Paint paint) {
        // Nothing is drawn for a missing or recycled bitmap or for an empty rect.
        if (bitmap == null || bitmap.isRecycled() || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        double angle = Math.toRadians(rotation);
        double cos = Math.abs(Math.cos(angle));
        double sin = Math.abs(Math.sin(angle));
        // The rect turned back by the rotation must fit inside the bitmap for the photo to cover it.
        float neededWidth = (float) (rect.width() * cos + rect.height() * sin);
        float neededHeight = (float) (rect.width() * sin + rect.height() * cos);
        // The larger ratio wins so that both needed sides are covered; e.g. a 100x50 rect at 90
        // degrees needs 50x100, and a 200x200 photo gives max(0.25, 0.5) = 0.5, a 100x100 image
        // that covers the cell.
        float scale = Math.max(neededWidth / bitmap.getWidth(), neededHeight / bitmap.getHeight());

        Matrix matrix = new Matrix();
        // Moving the photo's centre to the origin first makes the mirror, rotation and scale below
        // all act around that centre.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        if (mirrored) {
            // Mirroring before rotating flips the photo about its own upright axis, not about the
            // turned one.
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        // Last, the centred photo is put on the rect's centre, so any overflow is cropped equally
        // on both sides.
        matrix.postTranslate(rect.centerX(), rect.centerY());

        Path clip = new Path();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.restore();
    }
}
