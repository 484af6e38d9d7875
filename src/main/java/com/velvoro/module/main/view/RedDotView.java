/*
 * Makes an image view wobble as a red dot: two endlessly repeating value animators drive scaleX
 * and scaleY, and setVisibility starts them when the view becomes visible and cancels them
 * otherwise. The animators are created in onFinishInflate, so the view is meant to come from XML;
 * setVisibility and onDetachedFromWindow depend on them, and the update listeners only apply scale
 * while the view is visible.
 */
package com.velvoro.module.main.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 这个控件实现红点抖动的效果
 */
public class RedDotView extends AppCompatImageView {

    private ValueAnimator scaleXAnimator;
    private ValueAnimator scaleYAnimator;

    public RedDotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RedDotView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Nine keyframes over 3600 ms with a linear interpolator give eight 450 ms steps; X swells
        // to 1.1 while Y squashes between 0.9 and 1.2, and the last two steps hold 1.0 so each
        // cycle ends with a 900 ms rest.
        scaleXAnimator = ValueAnimator.ofFloat(1f, 1.1f, 1f, 1.1f, 1f, 1.1f, 1.0f, 1.0f, 1.0f);
        scaleYAnimator = ValueAnimator.ofFloat(1f, 0.9f, 1.2f, 0.9f, 1.2f, 0.9f, 1.0f, 1.0f, 1.0f);

        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);

        scaleXAnimator.setDuration(3600);
        scaleYAnimator.setDuration(3600);

        scaleXAnimator.setInterpolator(new LinearInterpolator());
        scaleYAnimator.setInterpolator(new LinearInterpolator());

        scaleXAnimator.addUpdateListener(scaleXListener);
        scaleYAnimator.addUpdateListener(scaleYListener);

    }

    private ValueAnimator.AnimatorUpdateListener scaleXListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Scale changes only while VISIBLE; a frame that arrives for a hidden view is dropped.
            if (RedDotView.this.getVisibility() == VISIBLE) {
                setScaleX(value);
            }
        }
    };

    private ValueAnimator.AnimatorUpdateListener scaleYListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            if (RedDotView.this.getVisibility() == VISIBLE) {
                setScaleY(value);
            }
        }
    };

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any state other than VISIBLE, INVISIBLE or GONE alike, cancels both animators, leaving
        // the last applied scale in place.
        if (visibility == View.VISIBLE) {
            scaleXAnimator.start();
            scaleYAnimator.start();
        } else {
            scaleXAnimator.cancel();
            scaleYAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The animators repeat forever; a detached dot stops them so they release the view.
        if (scaleXAnimator != null) {
            scaleXAnimator.cancel();
            scaleYAnimator.cancel();
        }
    }
}
