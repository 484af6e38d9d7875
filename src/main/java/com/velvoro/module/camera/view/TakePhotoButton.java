/*
 * A plain subclass of ControlPanelImgView2Mode whose three constructors pass straight through; the
 * parent's two-mode look supplies all the drawing and state.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The big shutter under the preview. Like the other bottom buttons it is dark on the white panel
 * and light over the full-screen preview.
 */
public class TakePhotoButton extends ControlPanelImgView2Mode {

    public TakePhotoButton(Context context) {
        super(context);
    }

    public TakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TakePhotoButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
