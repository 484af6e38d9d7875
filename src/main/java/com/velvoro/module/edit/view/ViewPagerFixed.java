/*
 * Wraps both touch paths of the pager so an IllegalArgumentException is swallowed and the event
 * reported as unhandled; any other exception still propagates.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager for pages that zoom by pinch: when a page's multi-touch leaves the pager with a
 * pointer index it no longer knows, ViewPager throws IllegalArgumentException; here that event is
 * dropped instead.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Each later event is tried again normally, so only the failing event is lost.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
