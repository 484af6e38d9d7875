// Stand-in for the app's copy of UltraViewPager: a ViewPager (page margin, page transformer,
// adapter and page listener are ViewPager's own) that can draw a row of page indicators.
package com.green.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class UltraViewPager extends ViewPager {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private UltraViewPagerIndicator indicator;

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** ViewPager has no style constructor, so defStyleAttr is not applied. */
    public UltraViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    /** Starts a new indicator; it is drawn once its settings are finished with build(). */
    public void initIndicator() {
        indicator = new UltraViewPagerIndicator(this);
    }

    public UltraViewPagerIndicator getIndicator() {
        return indicator;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (indicator != null) {
            indicator.draw(canvas);
        }
    }
}
