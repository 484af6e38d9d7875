/*
 * Builds a bottom bar whose centre holds a row of equal-width, centred text labels, with the label
 * count and texts taken from XML attributes. The base constructor calls initViews, which reads
 * both attributes first and only then lets the base class build the bar and call createCenterView.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

public class EditBottomBarGroupTitleView extends EditBottomBarView {
    /**
     * Set during the superclass constructor. These fields have no initializers because Java runs
     * field initializers after that constructor returns, and they would wipe these values.
     */
    private int titleCount;
    private CharSequence[] titles;
    private GroupItemSelectedListener listener;

    private List<TextView> titleViews;

    public EditBottomBarGroupTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarGroupTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    @Override
    protected void initViews(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditBottomBarGroupTitleView);
        // Reads the first and second attributes of the styleable. If no count is given, titleCount
        // is 0 and the centre row stays empty.
        titleCount = a.getInteger(0, 0);
        titles = a.getTextArray(1);
        a.recycle();


        super.initViews(attrs);
    }

    @Override
    protected View createCenterView() {
        titleViews = new ArrayList<>();

        LinearLayout linearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // titles must hold at least titleCount entries, since label i reads titles[i]. Each label
        // gets width 0 and weight 1, so three labels split the row into thirds.
        for (int i = 0; i < titleCount; i++) {
            TextView textView = new TextView(getContext());
            linearLayoutParams.gravity = Gravity.CENTER;
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            textViewParams.weight = 1;
            textView.setLayoutParams(textViewParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF333000);
            textView.setTextSize(16);
            textView.setText(titles[i]);

            titleViews.add(textView);

            linearLayout.addView(textView);
        }

        linearLayout.setLayoutParams(linearLayoutParams);
        return linearLayout;
    }


    public void setOnItemSelectedListener(GroupItemSelectedListener listener) {
        this.listener = listener;
    }


    public interface GroupItemSelectedListener {

    }
}
