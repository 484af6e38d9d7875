/*
 * The drawn rect is kept apart from the finger offset: animations change only rect, moveBy changes
 * only the offset, and onDraw adds both. Only one animator runs at a time. Starting another, or
 * calling setShow, cancels the current one without firing its end callback, so onDragFinished is
 * reported only by a restore that runs to its end.
 */
package com.velvoro.module.collage.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The lifted copy of a dragged collage cell, drawn over the whole window. Rects are in window
 * pixels. startDrag grows the copy from the cell's rect to the lifted rect; moveBy shifts it by the
 * finger's offset since the press; restore brings it back to the cell and then reports the drag
 * finished; setShow(false) drops it at once.
 */
public class CollageScaleDragView extends View {

    /**
     * Length of both the grow animation in startDrag and the return animation in restore.
     */
    private static final long ANIMATION_MS = 150;

    public interface DragListener {
        /**
         * The copy is gone: dragResult false when it went back to its cell without a swap.
         */
        void onDragFinished(boolean dragResult);
    }

    private DragListener listener;
    private Bitmap bitmap;
    private boolean show;
    private final RectF rect = new RectF();
    private final RectF originRect = new RectF();
    private float offsetX;
    private float offsetY;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused by onDraw for this view's position in the window, so drawing allocates no array.
     */
    private final int[] location = new int[2];

    public CollageScaleDragView(Context context) {
        this(context, null);
    }

    public CollageScaleDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageScaleDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(DragListener listener) {
        this.listener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /**
     * Shows the copy at from and grows it to scaled; origin is where restore takes it back to.
     */
    public void startDrag(RectF from, RectF scaled, RectF origin) {
        originRect.set(origin);
        // A new lift starts with no finger offset; moveBy later sets it relative to the press
        // point.
        offsetX = 0;
        offsetY = 0;
        show = true;
        animateRect(from, scaled, null);
    }

    public void moveBy(float dx, float dy) {
        // The offset replaces the previous one rather than adding to it: dx and dy are the whole
        // movement since the press.
        offsetX = dx;
        offsetY = dy;
        invalidate();
    }

    public void setShow(boolean show) {
        cancelAnimation();
        this.show = show;
        if (!show) {
            // Hiding also lets go of the bitmap, so nothing is drawn on the next drag until
            // setImageBitmap is called again.
            bitmap = null;
        }
        invalidate();
    }

    public void restore() {
        // The copy is drawn at rect plus the offset, so the offset is folded into the start rect
        // and zeroed; the return then starts exactly where the finger left the copy.
        RectF from = new RectF(rect);
        from.offset(offsetX, offsetY);
        offsetX = 0;
        offsetY = 0;
        animateRect(from, originRect, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setShow(false);
                if (listener != null) {
                    listener.onDragFinished(false);
                }
            }
        });
    }

    private void animateRect(final RectF from, final RectF to, AnimatorListenerAdapter endListener) {
        cancelAnimation();
        rect.set(from);
        // f runs from 0 to 1 with the default eased timing; each edge moves linearly in f, e.g. a
        // left edge going from 100 to 50 is at 75 when f is 0.5.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                rect.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        if (endListener != null) {
            animator.addListener(endListener);
        }
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            // Listeners are removed before cancel because cancel would call onAnimationEnd;
            // otherwise an interrupted restore would hide the copy and report onDragFinished.
            running.removeAllListeners();
            running.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!show || bitmap == null) {
            return;
        }
        getLocationInWindow(location);
        canvas.save();
        // Rects are in window pixels; subtracting this view's window position maps them into this
        // view, e.g. a view at y 72 draws a rect with top 200 at 128.
        canvas.translate(offsetX - location[0], offsetY - location[1]);
        canvas.drawBitmap(bitmap, null, rect, paint);
        canvas.restore();
    }
}
