/*
 * Panel icon that reverses its parent's tint rule: screen mode 2 gets the light tint and every
 * other mode, 1 included, gets the dark one. Mode cycling, clicks and rotation all come unchanged
 * from ControlPanelImgView.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import photo.editor.pro.selfie.R;

public class ControlPanelImgView2Mode extends ControlPanelImgView {

    public ControlPanelImgView2Mode(Context context) {
        super(context);
    }

    public ControlPanelImgView2Mode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlPanelImgView2Mode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setScreenMode(int screenMode) {
        setColor(screenMode == 2 ? R.color.panel_item_light : R.color.panel_item_dark);
    }
}
