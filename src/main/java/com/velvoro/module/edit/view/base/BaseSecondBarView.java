/*
 * Base for secondary bars: a LinearLayout that, for the EDIT bar type, appends a divider. It holds
 * a SecondBarClickListener, which subclasses call with an item id. Unlike BaseBarView, it sets no
 * orientation and has no guide or title handling.
 */
package com.velvoro.module.edit.view.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.green.utils.DensityUtils;

public class BaseSecondBarView extends LinearLayout {

    public BaseSecondBarView(Context context) {
        super(context);
    }

    public BaseSecondBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSecondBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected BarType barType;

    protected SecondBarClickListener clickListener;

    /**
     * EDIT is the only type, so any non-null value adds a divider, and repeated calls add more
     * than one.
     */
    public void setBarType(BarType barType) {
        this.barType = barType;
        if (barType == BarType.EDIT) {
            addDivider();
        }
    }

    /**
     * The divider spans the full width with a height of DensityUtils.dpToPx(1f). It is placed
     * after all existing children.
     */
    protected void addDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(Color.parseColor("#f2f2f2"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(1f));
        addView(view, getChildCount(), params);

    }

    public void setOnSecondBarClickListener(SecondBarClickListener listener) {
        clickListener = listener;
    }

    public enum BarType {
        EDIT
    }

    protected String getBarTitle() {
        return null;
    }


    public int[] getTransitionExcludeId() {
        return null;
    }


    public interface SecondBarClickListener {

        void onItemClick(int id);
    }

}
