/*
 * Image view that, on click, replays a one-second wipe from a source bitmap to a destination
 * bitmap. setDstBitmap also shows the destination as the image, and a click does nothing unless
 * both bitmaps are set. A click puts the source in as the image and runs the animator from 1 to 0,
 * storing each value in progress. onDraw then draws the destination over the view's bounds,
 * clipped to those bounds shifted left by width × progress, so the destination grows in from the
 * left edge. When the animator ends or is cancelled, the destination becomes the image again.
 */
package com.velvoro.module.store.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.EventTracker;

public class FilterContrastView extends AppCompatImageView {
    private ValueAnimator animator;
    private Bitmap srcBitmap;
    private Bitmap dstBitmap;
    /**
     * Zero means no overlay is drawn; while animating it runs from 1 down to 0.
     */
    private float progress;

    /**
     * Holds the view bounds in local coordinates from onLayout. onDraw shifts it temporarily and
     * uses tempRect to restore it.
     */
    private RectF clipRect = new RectF();
    private RectF drawRect = new RectF();
    private RectF tempRect = new RectF();

    {
        animator = new ValueAnimator();
        animator.setFloatValues(1, 0);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // End and cancel both settle on the destination image with progress 0, so any
                // interrupted wipe still finishes on the destination.
                progress = 0;
                setImageBitmap(dstBitmap);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progress = 0;
                setImageBitmap(dstBitmap);
                invalidate();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float)(animation.getAnimatedValue());
                invalidate();
            }
        });

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startTransition();
                EventTracker.event("detail_filters_picture_c").send();
            }
        });
    }

    public FilterContrastView(Context context) {
        this(context, null);
    }

    public FilterContrastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterContrastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public void setDstBitmap(Bitmap dstBitmap) {
        this.dstBitmap = dstBitmap;
        setImageBitmap(dstBitmap);
    }

    private void startTransition() {
        if (srcBitmap == null || dstBitmap == null) {
            return;
        }

        // cancel can fire onAnimationCancel, which sets the destination image. It must run before
        // the source is set, or the source would be replaced straight away.
        animator.cancel();
        setImageBitmap(srcBitmap);
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (dstBitmap != null) {
            // Set only when a destination bitmap exists at layout time.
            clipRect.set(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (progress <= 0) {
            return;
        }

        final int width = getWidth();
        tempRect.set(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        // With a width of 400 and progress 0.25, the clip spans x = -100 to 300, so the
        // destination covers the left 300 px. At progress 1 the clip lies entirely off-screen.
        clipRect.offset(-width * progress, 0);

        canvas.save();
        canvas.clipRect(clipRect);
        // The destination is drawn stretched to the full view bounds, not through the image view's
        // matrix.
        canvas.drawBitmap(dstBitmap, null, tempRect, null);
        canvas.restore();

        // offset changed clipRect in place; restoring it stops the shifts from adding up across
        // frames.
        clipRect.set(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here also fires onAnimationCancel, which leaves the destination shown.
        animator.cancel();
    }
}
