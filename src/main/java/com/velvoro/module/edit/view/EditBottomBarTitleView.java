/*
 * Builds a bottom bar whose centre is a single centred text label with a fixed colour and a text
 * size of 16.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EditBottomBarTitleView extends EditBottomBarView implements View.OnClickListener {

    /**
     * Created by createCenterView inside the superclass constructor, so it has no initializer that
     * would clear it afterwards.
     */
    private TextView titleView;

    public EditBottomBarTitleView(Context context) {
        this(context, null);
    }

    public EditBottomBarTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createCenterView() {
        titleView = new TextView(getContext());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        titleView.setTextColor(0xFF333000);
        titleView.setTextSize(16);
        titleView.setLayoutParams(params);
        return titleView;
    }

    /**
     * Can be used any time after construction, because createCenterView has already set titleView
     * by then.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
