/*
 * Overlay that draws a drag-handle bitmap centered on each collage change point and finds which
 * handle a touch lands on. The point list is set from outside and redrawn at once. onDraw and
 * findNearestPoint read the same list, so an index returned by findNearestPoint refers to an entry
 * of that list. Points with horizontal orientation show the handle turned by 90 degrees.
 */
package com.velvoro.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.velvoro.module.collage.bean.CollageChangePoint;
import com.velvoro.module.collage.bean.TouchOffset;

import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.DimenUtils;

/**
 * DES   显示 拼贴 可以拖动时候的图片
 */
public class CollageChangePointView extends View {

    /**
     * Hit radius in pixels; a touch farther than this from every point gets -1.
     */
    private static final int                  touchRadius = DimenUtils.dp2px(20.0F);
    private              Paint                paint;
    private              List<CollageChangePoint> points;
    private              Bitmap               bitmap;
    private              int                  bitmapHalfWidth;
    private              int                  bitmapHalfHeight;

    public CollageChangePointView( Context context ) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_collage_slide);
        // The half sizes let onDraw center the bitmap on each point.
        bitmapHalfWidth = bitmap.getWidth() / 2;
        bitmapHalfHeight = bitmap.getHeight() / 2;
    }


    public void setCollageChangePointList( List<CollageChangePoint> collageChangePointList ) {
        // The list is kept by reference, not copied; after changing its contents, a caller must
        // pass it in again or invalidate to see the change.
        this.points = collageChangePointList;
        invalidate();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw(canvas);
        if (points != null && points.size() > 0) {
            for (CollageChangePoint point : points) {
                canvas.save();
                canvas.translate(point.x, point.y);
                // The canvas moves to the point first, so the rotation turns around the point and
                // the centering shift is applied in the rotated frame.
                if (point.orientation == CollageChangePoint.Orientation.horizontal) {
                    canvas.rotate(90);
                    canvas.translate(-bitmapHalfWidth, -bitmapHalfHeight);
                } else {
                    canvas.translate(-bitmapHalfWidth, -bitmapHalfHeight);
                }
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.restore();
            }
        }
    }

    /**
     * Returns the index of the point closest to the touch in straight-line distance, provided it
     * lies within touchRadius, and writes into touchOffset the vector from the touch to that
     * point. Example: a touch at (100,100) and a point at (110,96) are about 10.8 apart; if that
     * is within touchRadius, the index is returned and the offset is (10,-4). When two points are
     * equally close, the earlier index wins, because only a strictly smaller distance replaces the
     * minimum.
     */
    public int findNearestPoint( Point touchPoint, TouchOffset touchOffset ) {
        if (touchPoint == null || touchOffset == null) {
            return -1;
        }
        int minIndex = -1;
        float min = -1;
        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                float distance = (float) Math.sqrt(Math.pow(Math.abs((touchPoint.x - points.get(i).x)), 2) + Math.pow(Math.abs
                        ((touchPoint.y - points.get(i).y)), 2));
                if (min == -1 || distance < min) {
                    minIndex = i;
                    min = distance;
                }
            }
        }
        // With no points, minIndex stays -1, so this check makes the method return -1.
        if (min <= touchRadius && minIndex != -1) {
            touchOffset.set(points.get(minIndex).x - touchPoint.x, points.get(minIndex).y - touchPoint.y);
            return minIndex;
        } else {
            return -1;
        }
    }
}
