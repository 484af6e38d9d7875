/*
 * A PopupWindow that hosts one SeekBar in a padded frame and passes all three seek-bar callbacks
 * straight to the listener given at construction. show() only needs the anchor view and the
 * filter. The popup keeps the last filter so that it knows when to reset the slider.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.library.gpuimage.IAdjustFilter;
import com.velvoro.module.edit.view.SeekBarHelper;

/**
 * The strength slider (0 to 100) of an adjustable filter, shown just above the filter panel. Every
 * change goes to the listener; a filter other than the last one shown starts at full strength.
 */
public class FilterParamPopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener {

    private final SeekBar seekBar;
    private final SeekBarHelper.SeekBarListener listener;
    private IAdjustFilter filter;

    public FilterParamPopup(Context context, SeekBarHelper.SeekBarListener listener) {
        super(context);
        this.listener = listener;
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // The slider starts at the top of its 0..100 range.
        seekBar.setProgress(100);
        seekBar.setOnSeekBarChangeListener(this);

        FrameLayout content = new FrameLayout(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(seekBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A translucent black backdrop; PopupWindow needs a background drawable for the
        // outside-touch setting below to dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7f000000")));
        setOutsideTouchable(true);
    }

    public void show(View anchor, IAdjustFilter filter) {
        // The filters are compared by reference, so showing the same filter again keeps the slider
        // where the user left it.
        if (filter != this.filter) {
            this.filter = filter;
            // If the value changes, SeekBar reports it to onProgressChanged with fromUser false,
            // so the listener hears about the reset too.
            seekBar.setProgress(100);
        }
        View content = getContentView();
        // The content is measured at the anchor's width with no height limit, so its height is
        // known before the popup is placed.
        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // showAsDropDown puts the popup below the anchor. Moving it up by the anchor's height plus
        // its own puts its bottom on the anchor's top. An anchor of 200 px and content of 80 px
        // give an offset of -280.
        showAsDropDown(anchor, 0, -(anchor.getHeight() + content.getMeasuredHeight()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        listener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        listener.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        listener.onStopTrackingTouch(seekBar);
    }
}
