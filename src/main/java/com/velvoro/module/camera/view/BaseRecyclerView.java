/*
 * A RecyclerView subclass that only forwards the three standard view constructors, so it can be
 * inflated from XML, with or without a default style, or made in code; it adds no behaviour of its
 * own.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView the app's lists are built on, from layouts or in code.
 */
public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
