/*
 * ViewPager that keeps extra pages alive and, on its first draw, makes its parent pass its touch
 * events to the pager. Touches that land anywhere in the parent can then drive paging.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ClipViewPager extends ViewPager {

    private boolean parentHooked;

    public ClipViewPager(Context context) {
        this(context, null);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    private void configure() {
        // Keeps three pages on each side of the current one built and attached.
        setOffscreenPageLimit(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The hook is tried once only. The flag is set even when there is no parent yet, so a
        // pager drawn before it has a parent never hooks one.
        if (!parentHooked) {
            View parent = (View)(getParent());
            if (parent != null) {
                parent.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.d("Test", "child handle touch event");
                        // Returning the pager's result lets the parent consume the event whenever
                        // the pager handles it.
                        return dispatchTouchEvent(event);
                    }
                });
            }
            parentHooked = true;
        }
    }
}
