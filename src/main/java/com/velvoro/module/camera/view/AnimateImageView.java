/*
 * A FrameLayout holding one LottieAnimationView, which loops the dark file from construction
 * onward. setScreenMode swaps to the light or dark file and keeps the playback progress.
 * Visibility changes of this view pause or resume the loop. Separately, the view tracks a current
 * ButtonType.Mode from the array given to setModes. Each click steps to the next mode, and the
 * interceptor's allowSwitch can refuse each step.
 */
package com.velvoro.module.camera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;

import photo.editor.pro.selfie.R;

import unnamed.ButtonType;

/**
 * A looping Lottie button in a dark or light variant. Clicks cycle the modes given to setModes
 * only after setSwitchInterceptor.
 */
public class AnimateImageView extends FrameLayout implements View.OnClickListener, PanelActionListener {
    /**
     * Set together with modeCount by setModes. cycleMode does nothing while this is null.
     */
    private ButtonType.Mode[] modes;
    private int modeCount;
    private LottieAnimationView animationView;
    /**
     * 0 means the dark file and 1 the light one. It starts at 0 to match the constructor.
     */
    private int colorIndex;
    private ButtonType.Mode currentMode;
    private ControlPanelImgView.ModeSwitchInterceptor interceptor;
	
	private String lightFile;
	private String darkFile;

    /**
     * This constructor reads no attributes and creates no animation view. animationView stays
     * null, so setColor and the visibility handling do nothing.
     */
    public AnimateImageView(Context context) {
        super(context);
    }

    public AnimateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.AnimateImageView);
        lightFile = ta.getString(R.styleable.AnimateImageView_camAnimLightFile);
        darkFile = ta.getString(R.styleable.AnimateImageView_camAnimDarkFile);
        ta.recycle();

        // Both attributes are required. A layout missing either one fails at inflation.
        if (TextUtils.isEmpty(lightFile) || TextUtils.isEmpty(darkFile)) {
            throw new NullPointerException("lightFile or darkFile can not be empty");
        }

        animationView = new LottieAnimationView(context);
        animationView.setAnimation(darkFile);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.playAnimation();

        addView(animationView);
    }


    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own visibility change reacts; changes passed down from ancestors are
        // ignored.
        if (changedView == this && animationView != null) {
            if (visibility == View.VISIBLE) {
                if (!animationView.isAnimating()) {
                    animationView.playAnimation();
                }
            } else {
                animationView.cancelAnimation();
            }
        }
    }

    /**
     * Steps to the next mode, wrapping around. If currentMode is not found, index ends at
     * modeCount; with 3 modes the target is (3+1)%3 = 1. The interceptor can veto the switch.
     */
    private void cycleMode() {
        if (modes == null) return;
        int targetIndex = 0;
        if (modeCount > 1) {
            int index = 0;
            for (int i = 0; i < modeCount; i++) {
                // Relies on currentMode being set, which setModes does through setModeIndex.
                if (modes[i].getId() == currentMode.getId()) {
                    break;
                }
                index++;
            }
            targetIndex = (index + 1) % modeCount;
        }

        if (interceptor != null && !interceptor.allowSwitch(modes[targetIndex])) {
            return;
        }

        setModeIndex(targetIndex);
    }

    /**
     * An initialModeIndex out of range falls back to 0. An empty array gives a modeCount of 0, and
     * modes[0] then throws.
     */
    public void setModes(int initialModeIndex, ButtonType.Mode... modes) {
        this.modes = modes;
        this.modeCount = modes.length;
        setModeIndex(initialModeIndex);
    }

    /**
     * Jumps straight to a mode without asking the interceptor. For example, 5 with 3 modes becomes
     * 0.
     */
    public void setModeIndex(int index) {
        if (index < 0 || index >= modeCount) {
            index = 0;
        }
        currentMode = modes[index];
    }

    @Override
    public void onClick(View v) {
        cycleMode();
    }

    @Override
    public void setScreenMode(int modeIndex) {
        // Mode 2 takes the light animation (colorIndex 1); every other mode takes the dark one.
        if (modeIndex == 2) {
            setColor(1);
        } else {
            setColor(0);
        }
    }

    public void setColor(int colorIndex) {
        // colorIndex starts at 0, matching the dark file loaded in the constructor, so an initial
        // setColor(0) does nothing.
        if (colorIndex == this.colorIndex || animationView == null) {
            return;
        }
        // The current progress is saved before the file is swapped and restored afterwards, so the
        // loop continues from the same point in the new colour.
        float progress = animationView.getProgress();
        animationView.clearAnimation();
        if (colorIndex == 0) {
            animationView.setAnimation(darkFile);
        } else {
            animationView.setAnimation(lightFile);
        }
        animationView.setProgress(progress);
        animationView.playAnimation();
        this.colorIndex = colorIndex;
    }

    public void setSwitchInterceptor(ControlPanelImgView.ModeSwitchInterceptor interceptor) {
        // The click listener is attached here, so the interceptor exists before any click can run
        // cycleMode.
        this.interceptor = interceptor;
        setOnClickListener(this);
    }
}
