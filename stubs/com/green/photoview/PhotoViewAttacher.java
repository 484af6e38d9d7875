// Stand-in for the zoom helper of the app's copy of PhotoView: keeps the image fitted in the
// view and, while zoomable, applies pinch zoom, double-tap zoom and drag to the image matrix.
package com.green.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Combines a base matrix that fits the drawable into the padded content area with the user's zoom
 * and pan matrix; update() rebuilds both after a new drawable or size, and apply() re-centres or
 * clamps every change before it sets the view's image matrix, with zoom kept between 1x and 3x of
 * the fit. Unlike PhotoView, this stub has no fling after a drag and no animation, and a double
 * tap jumps between 2x and the fit instead of stepping through medium, maximum and minimum scale.
 */
public class PhotoViewAttacher {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView view;
    /** Fits the drawable in the centre of the view's content area. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the fit. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private boolean zoomable = true;

    PhotoViewAttacher(ImageView view) {
        this.view = view;
        scaleDetector = new ScaleGestureDetector(view.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoomBy(detector.getScaleFactor(), contentX(detector.getFocusX()),
                                contentY(detector.getFocusY()));
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(view.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                            float distanceY) {
                        if (!scaleDetector.isInProgress()) {
                            suppMatrix.postTranslate(-distanceX, -distanceY);
                            apply();
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        if (scale < DOUBLE_TAP_SCALE - 0.01f) {
                            zoomBy(DOUBLE_TAP_SCALE / scale, contentX(e.getX()), contentY(e.getY()));
                        } else {
                            suppMatrix.reset();
                            apply();
                        }
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return PhotoViewAttacher.this.view.performClick();
                    }
                });
    }

    /** Off: the image stays fitted and touches go to the view as to a plain ImageView. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            suppMatrix.reset();
            apply();
        }
    }

    /** Refits the drawable after a new drawable or size; drops the user's zoom. */
    void update() {
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable drawable = view.getDrawable();
        int width = contentWidth();
        int height = contentHeight();
        if (drawable != null && width > 0 && height > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, width, height);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    boolean onTouch(MotionEvent event) {
        if (!zoomable || view.getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the image over the view: centred where it is smaller, no gap at an edge otherwise. */
    private void apply() {
        Drawable drawable = view.getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            drawMatrix.mapRect(rect);
            suppMatrix.postTranslate(shift(rect.left, rect.right, contentWidth()),
                    shift(rect.top, rect.bottom, contentHeight()));
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        view.setImageMatrix(drawMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private int contentWidth() {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int contentHeight() {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    private float contentX(float x) {
        return x - view.getPaddingLeft();
    }

    private float contentY(float y) {
        return y - view.getPaddingTop();
    }
}
