/*
 * Adds nothing to ControlPanelImgView2Mode: all three constructors pass straight through, so its
 * drawing and state come from that parent class, under a type of its own.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small shutter shown under an open filter, beauty or sticker panel in place of the big one.
 */
public class SmallTakePhotoButton extends ControlPanelImgView2Mode {

    public SmallTakePhotoButton(Context context) {
        super(context);
    }

    public SmallTakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallTakePhotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
