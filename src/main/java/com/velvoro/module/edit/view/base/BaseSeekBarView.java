/*
 * Extends BaseBarView with a seek bar that is placed via SeekBarHelper above the first inflated
 * child. The bar registers as the helper's listener while visible and unregisters when the guide
 * is released, that is, on hide or detach. While the guide popup is up, the seek bar is hidden,
 * and it reappears when the guide reports dismissal.
 */
package com.velvoro.module.edit.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.velvoro.module.edit.view.SeekBarHelper;

public abstract class BaseSeekBarView extends BaseBarView implements SeekBarHelper.SeekBarListener {

    public BaseSeekBarView(Context context) {
        this(context, null);
    }

    public BaseSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * seekBarHelper is created here, after BaseBarView's constructor, so it is ready before
     * onFinishInflate or any visibility change after construction.
     */
    public BaseSeekBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    protected SeekBarHelper seekBarHelper;

    private void initView() {

        seekBarHelper = new SeekBarHelper(getContext(), this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The seek bar goes above the bar's first child.
        seekBarHelper.attach(getChildAt(0), 0, Gravity.NO_GRAVITY);
    }


    /**
     * This replaces the base show call rather than calling super, so the guide is shown once. The
     * seek bar is hidden only if show reports true, and the listener is bound either way.
     */
    @Override
    protected void attachGuide() {
        // hide the seek bar while the guide is showing
        if (guideHelper.show(getGuideFrom(), this)) {
            seekBarHelper.setSeekBarVisibility(View.GONE);
        }
        bindSeekBar(seekBarHelper);
    }

    public void bindSeekBar(SeekBarHelper seekBarHelper) {
        seekBarHelper.addListener(this);
    }

    /**
     * Dismisses the guide first, then stops receiving seek bar events until the next attachGuide.
     */
    @Override
    protected void releaseGuide() {
        super.releaseGuide();

        seekBarHelper.removeListener(this);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onShow() {
        super.onShow();
        // With onGuideDismissed, this keeps the seek bar hidden exactly while the guide is up.
        seekBarHelper.setSeekBarVisibility(View.GONE);
    }

    @Override
    public void onGuideDismissed() {
        super.onGuideDismissed();
        seekBarHelper.setSeekBarVisibility(View.VISIBLE);
    }
}
