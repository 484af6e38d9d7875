/*
 * Builds a bottom bar whose centre is a horizontal row of equal-width text labels, inset by a 34
 * dp margin on each side. The label count and texts are read from the same styleable attributes as
 * the group title bar. All of this runs inside the base constructor, through initViews and
 * createCenterView.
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

import com.green.utils.DensityUtils;

import photo.editor.pro.selfie.R;

public class EditBottomBarTwoTitleView extends EditBottomBarView {

    /**
     * Set during the superclass constructor, so none of these fields may take an initializer. Java
     * would run it after that constructor and overwrite the value.
     */
    private int titleCount;
    private CharSequence[] titles;
    private TwoTitleItemSelectedListener listener;

    private List<TextView> titleViews;

    public EditBottomBarTwoTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarTwoTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(AttributeSet attrs) {
        // Read before super.initViews, which builds the centre view from titleCount and titles.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.EditBottomBarGroupTitleView);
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
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The same 34 dp margin goes on both sides, so the labels share the width left between the
        // two margins.
        linearLayoutParams.leftMargin = DensityUtils.dpToPx(getContext(), 34.0F);
        linearLayoutParams.rightMargin = linearLayoutParams.leftMargin;
        // titles must hold at least titleCount entries. Width 0 with weight 1 gives each label an
        // equal share, so two labels each get half of the inset width.
        for (int i = 0; i < titleCount; i++) {
            TextView textView = new TextView(getContext());
            linearLayoutParams.gravity = Gravity.CENTER;
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            textViewParams.weight = 1;
            textView.setLayoutParams(textViewParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xCC000000);
            textView.setTextSize(16);
            textView.setText(titles[i]);

            titleViews.add(textView);

            linearLayout.addView(textView);
        }

        linearLayout.setLayoutParams(linearLayoutParams);

        return linearLayout;
    }

    public void setOnItemSelectedListener(TwoTitleItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface TwoTitleItemSelectedListener {

    }
}
