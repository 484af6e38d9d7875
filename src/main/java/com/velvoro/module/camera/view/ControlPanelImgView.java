/*
 * Shows a clickable panel icon that cycles through an array of Mode values, displaying each one by
 * setting the drawable's image level to that mode's level. setModes stores the array and picks the
 * starting mode. A click advances to the next mode unless a ModeSwitchInterceptor blocks it, and
 * within this class only setSwitchInterceptor registers the click listener. The icon is also
 * tinted per screen mode and turned in animated quarter steps to follow the device angle.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import photo.editor.pro.selfie.R;

import unnamed.ButtonType.Mode;
import unnamed.ImageTinter;

public class ControlPanelImgView extends AppCompatImageView
        implements View.OnClickListener, PanelActionListener {

    private Mode[] modes;
    private Mode currentMode;
    private int modeCount;
    /**
     * Last tint resource applied, so setColor can skip repeats; it stays 0 until the first tint.
     */
    private int colorRes;
    private ModeSwitchInterceptor interceptor;

    /**
     * Accumulated target angle in degrees, not wrapped to 0..359, so each change animates a single
     * quarter turn from where the icon is.
     */
    private int rotation;
    private int lastAngle;

    interface ModeSwitchInterceptor {
        boolean allowSwitch(Mode newMode);
    }

    public ControlPanelImgView(Context context) {
        this(context, null);
    }

    public ControlPanelImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setClickable(true);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setModes(@NonNull Mode... modes) {
        setModes(0, modes);
    }

    /**
     * Only an empty array throws. A single mode is accepted and then stays fixed on click, and an
     * out-of-range initial index falls back to 0.
     */
    public void setModes(int initialModeIndex, @NonNull Mode... modes) {
        this.modes = modes;
        this.modeCount = modes.length;
        if (modeCount < 1) {
            throw new IllegalArgumentException("array length must > 1");
        }
        setModeIndex(initialModeIndex);
    }

    public void setColor(@ColorRes int colorRes) {
        if (colorRes == this.colorRes)
            return;

        int color = getResources().getColor(colorRes);
        ImageTinter.tint(this, color);
        this.colorRes = colorRes;
    }

    public void setSwitchInterceptor(ModeSwitchInterceptor interceptor) {
        this.interceptor = interceptor;
        setOnClickListener(this);
    }

    /**
     * The current index is found by matching levels, so the first mode with the current level
     * wins. With three modes and the current one at index 2, (2 + 1) % 3 = 0 wraps back to the
     * first.
     */
    private void switchMode() {
        if (modes == null) {
            return;
        }
        int modeIndex = 0;
        if (modeCount > 1) {
            for (int i = 0; i < modeCount; i++) {
                if (modes[i].getLevel() == currentMode.getLevel()) {
                    modeIndex = i;
                    break;
                }
            }
            modeIndex = (modeIndex + 1) % modeCount;
        }
        // The interceptor sees the proposed mode and can refuse it, which leaves the current mode
        // unchanged.
        if (interceptor != null && !interceptor.allowSwitch(modes[modeIndex])) {
            return;
        }
        setModeIndex(modeIndex);
    }

    /**
     * setModes must have run first, because modes is indexed directly here.
     */
    public void setModeIndex(int modeIndex) {
        if (modeIndex < 0 || modeIndex >= modeCount)
            modeIndex = 0;
        currentMode = modes[modeIndex];
        setImageLevel(currentMode.getLevel());
    }

    @Override
    public void onClick(View v) {
        switchMode();
    }

    @Override
    public void setScreenMode(int screenMode) {
        // Screen mode 1 gets the dark tint; every other value gets the light one.
        setColor(screenMode == 1 ? R.color.panel_item_dark : R.color.panel_item_light);
    }

    // Turns the icon in quarter steps so it follows the device orientation
    public void rotateTo(int angle) {
        // Worked case from rest (rotation 0): angle 90 gives -90, a following angle 0 with
        // lastAngle 90 gives 0 again, and angle 270 from rest gives +90.
        if (lastAngle == angle)
            return;
        if (rotation % 360 == 0) {
            if (angle == 90) {
                rotation -= 90;
            } else if (angle == 270) {
                rotation += 90;
            }
        } else {
            if (angle == 0) {
                if (lastAngle == 90) {
                    rotation += 90;
                } else if (lastAngle == 270) {
                    rotation -= 90;
                } else {
                    rotation = angle;
                }
            } else {
                if (angle > lastAngle) {
                    rotation -= 90;
                } else {
                    rotation += 90;
                }
            }
        }
        lastAngle = angle;
        // Cancelling first lets a new target replace an animation that is still running.
        animate().cancel();
        animate().rotation(rotation).setDuration(200).start();
    }
}
