// Stand-in for FlycoTabLayout's SlidingTabLayout: a row of tabs titled by a ViewPager's adapter,
// a tap selects that page, and a line under the selected tab follows the paging.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Extends LinearLayout, so the tabs share the width equally and never scroll, unlike
 * FlycoTabLayout's SlidingTabLayout, which is a HorizontalScrollView.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final float UNSELECTED_ALPHA = 0.5f;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float indicatorHeight;
    private ViewPager viewPager;
    private int scrollPosition;
    private float scrollOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    /** Makes one tab per page of the pager's adapter (set the adapter first). */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);

        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A null adapter gives no tabs here, while FlycoTabLayout throws IllegalStateException for
        // a null pager or adapter.
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        scrollPosition = viewPager.getCurrentItem();
        scrollOffset = 0;
        updateSelection(scrollPosition);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // A page set without scrolling (e.g. before the pager's first layout) reports no
        // onPageScrolled, so the line is moved here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            scrollPosition = position;
            scrollOffset = 0;
        }
        updateSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    private void updateSelection(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == selected ? 1f : UNSELECTED_ALPHA);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollPosition < 0 || scrollPosition >= getChildCount()) {
            return;
        }
        // Half the tab's width, centred, sliding toward the next tab as the pager scrolls.
        View tab = getChildAt(scrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (scrollOffset > 0 && scrollPosition + 1 < getChildCount()) {
            View next = getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        float inset = (right - left) / 4;
        // The line takes the tab's text colour here, where FlycoTabLayout uses its own indicator
        // colour.
        indicatorPaint.setColor(((TextView) tab).getCurrentTextColor());
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(),
                indicatorPaint);
    }
}
