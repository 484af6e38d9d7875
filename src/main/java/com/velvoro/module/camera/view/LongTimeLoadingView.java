/*
 * A FrameLayout whose only child, an indeterminate ProgressBar, is built in code. All constructors
 * chain into the last one, so creation from XML and from code ends the same.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Overlay shown while a long job runs: a spinning progress circle centred in the view's area.
 * Callers make it clickable while shown so it blocks the screen under it.
 */
public class LongTimeLoadingView extends FrameLayout {

    public LongTimeLoadingView(Context context) {
        this(context, null);
    }

    public LongTimeLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongTimeLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // The progress bar is wrap-sized and centred by layout gravity, so it stays in the middle
        // whatever size the overlay gets.
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
