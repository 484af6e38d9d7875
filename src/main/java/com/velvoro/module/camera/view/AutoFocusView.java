/*
 * Draws a focus indicator: a small filled dot and a white ring, whose radius pulses between 100%
 * and 80% of OUTER_RADIUS while a focus point is set. showFocus, resetFocus and onFocusFinished
 * post their work to the view's message queue, so all state changes and redraws happen on the UI
 * thread. The point (-1, -1) means that no indicator is drawn.
 */
package com.velvoro.module.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ully.android.ScreenHelper;

import unnamed.FocusCallback;

public class AutoFocusView extends View implements FocusCallback, ValueAnimator.AnimatorUpdateListener {
    /**
     * The radii and stroke width are converted from dp once, when the class loads.
     */
    public static final int OUTER_RADIUS = ScreenHelper.dpToPx(35.0F);
    public static final int INNER_RADIUS = ScreenHelper.dpToPx(5.0F);
    public static final int STROKE_WIDTH = ScreenHelper.dpToPx(2.0F);

    /**
     * Both start at -1, so nothing is drawn until showFocus gives a point.
     */
    private int focusX = -1;
    private int focusY = -1;
    private int currentRadius = OUTER_RADIUS;
    private int fillRadius = INNER_RADIUS;
    private int strokeWidth = STROKE_WIDTH;

    private Paint strokePaint;
    private ValueAnimator animator;
    private Paint fillPaint;

    public AutoFocusView(Context context) {
        this(context, null);
    }

    public AutoFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // stroke paint
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        // fill paint
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);

        // animator
        animator = ValueAnimator.ofFloat(1.0f, 0.8f);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(800);
        animator.addUpdateListener(this);
    }

    /**
     * Removes the update listener after stopping the pulse. startAnimation adds it again, so the
     * view can pulse after release.
     */
    public void release() {
        cancelAnimation();
        animator.removeAllUpdateListeners();
    }

    private void startAnimation() {
        // Cancelling first restarts the pulse from full size when a new point arrives during a
        // running animation.
        cancelAnimation();
        animator.addUpdateListener(this);
        animator.start();
    }

    private void cancelAnimation() {
        animator.cancel();
    }

    @Override
    public void showFocus(final int x, final int y) {
        post(new Runnable() {
            @Override
            public void run() {
                focusX = x;
                focusY = y;
                // A negative coordinate stores the point but starts no pulse.
                if (focusX >= 0 && focusY >= 0) {
                    startAnimation();
                }
            }
        });
    }

    @Override
    public void resetFocus() {
        post(new Runnable() {
            @Override
            public void run() {
                // The pulse is cancelled only when a point was set; the point is then cleared and
                // the view redrawn without it.
                if (focusX >= 0 && focusY >= 0) {
                    cancelAnimation();
                }
                focusX = -1;
                focusY = -1;
                invalidate();
            }
        });
    }

    @Override
    public void onFocusFinished() {
        // Same steps as resetFocus: stop the pulse, clear the point and redraw without it.
        post(new Runnable() {
            @Override
            public void run() {
                if (focusX >= 0 && focusY >= 0) {
                    cancelAnimation();
                }
                focusX = -1;
                focusY = -1;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusX != -1 && focusY != -1) {
            canvas.drawCircle(focusX, focusY, fillRadius, fillPaint);
            canvas.drawCircle(focusX, focusY, currentRadius, strokePaint);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        // Only the ring radius follows the animation; the inner dot keeps INNER_RADIUS.
        currentRadius = (int) (OUTER_RADIUS * scale);
        postInvalidate();
    }
}
