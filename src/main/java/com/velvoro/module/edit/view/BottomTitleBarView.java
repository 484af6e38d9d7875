/*
 * A BaseBarView for the filter tool that only supplies its title, from the filter_label string,
 * and R.id.filter_bar as its getEditFun id.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velvoro.module.edit.view.base.BaseBarView;

import photo.editor.pro.selfie.R;

/**
 * The filter tool's OK/Back bar under the filter list; it holds nothing else.
 */
public class BottomTitleBarView extends BaseBarView {

    public BottomTitleBarView(Context context) {
        super(context);
    }

    public BottomTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomTitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.filter_label);
    }

    @Override
    protected int getEditFun() {
        return R.id.filter_bar;
    }
}
