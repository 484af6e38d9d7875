/*
 * Switch that fixes its track width at 27 dp. After the normal measure pass, onMeasure writes the
 * private mSwitchWidth field of android.widget.Switch by reflection, with the value converted to
 * pixels by DensityUtils. If the field is missing or inaccessible, the stack trace is printed and
 * the platform width stays.
 */
package com.velvoro.module.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.green.utils.DensityUtils;

import java.lang.reflect.Field;

/**
 * 自定义Switch，固定开关宽度
 */
public class SettingSwitch extends Switch {
    public SettingSwitch(Context context) {
        super(context);
    }

    public SettingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        try {
            Field field = Switch.class.getDeclaredField("mSwitchWidth");
            field.setAccessible(true);
            field.set(this, DensityUtils.dpToPx(getContext(), 27.0F));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
