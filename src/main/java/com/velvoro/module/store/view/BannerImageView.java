/*
 * Image view whose measured height is forced to 0.464 times the screen width, while the width
 * stays whatever the superclass measured.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.green.utils.DensityUtils;

public class BannerImageView extends AppCompatImageView {
    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The height comes from the screen width, not from this view's width or height spec. A
        // 1080 px screen gives 1080 × 0.464 = 501.12, which the int cast truncates to 501 px.
        int h = (int) (DensityUtils.getScreenWidth(getContext()) * 0.464f);
        setMeasuredDimension(getMeasuredWidth(), h);
    }
}
