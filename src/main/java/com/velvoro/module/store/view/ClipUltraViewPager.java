/*
 * A pager that differs from its base only by keeping three pages alive on each side of the current
 * one, so side pages shown beyond its edges already exist.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.util.AttributeSet;

import com.green.ultraviewpager.UltraViewPager;

/**
 * UltraViewPager that shows its neighbour pages: it is laid out narrower than its parent (which
 * must not clip its children) and keeps the pages on each side created while paging.
 */
public class ClipUltraViewPager extends UltraViewPager {

    public ClipUltraViewPager(Context context) {
        this(context, null);
    }

    public ClipUltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOffscreenPageLimit(3);
    }
}
