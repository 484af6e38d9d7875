/*
 * setViewPager attaches a page listener and builds one equal-weight TextView tab per page in a
 * horizontal LinearLayout. While the pager scrolls, the listener stores the position and offset,
 * scrolls the strip to keep that point centred and redraws. onDraw draws a divider at each tab's
 * right edge and an underline blended between the current tab and the next. Selecting a page only
 * recolours tab text. The style setters take effect on the next style update or redraw.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scrollable tab strip for a ViewPager: one tab per page titled with the adapter's page title,
 * thin dividers between tabs and an underline that follows the pager's scrolling. Tapping a tab
 * selects its page. Few tabs share the whole width; many tabs scroll.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;

    private ViewPager pager;
    /**
     * scrollPosition is the page being scrolled from and scrollOffset the fraction toward the next
     * one, as the pager reports them. selectedPosition is the page whose title uses the selected
     * colour.
     */
    private int scrollPosition;
    private float scrollOffset;
    private int selectedPosition;

    /**
     * Starts at 0, so dividers run the strip's full height until it is set.
     */
    private int dividerPadding;
    private int textColor = Color.parseColor("#666666");
    private int textColorSelected = Color.BLACK;
    private int textSize;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
            scrollOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabPageIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the dividers and underline are
        // drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (12 * density);
        // 14 sp via scaledDensity, so the text follows the user's font scale.
        textSize = (int) (14 * getResources().getDisplayMetrics().scaledDensity);
        // At least 1 px, so dividers stay visible at low density.
        dividerPaint.setStrokeWidth(Math.max(1, density));
        dividerPaint.setColor(Color.parseColor("#1a000000"));
        // Starts in the selected text colour. A later setTextColorSelected does not change it;
        // only setIndicatorColor does.
        indicatorPaint.setColor(textColorSelected);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        if (this.pager != null) {
            // Detaches from the old pager so its scrolling no longer moves this strip.
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // The underline jumps to the current page at once, with no scroll offset.
        selectedPosition = pager.getCurrentItem();
        scrollPosition = selectedPosition;
        scrollOffset = 0;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager then reports scrolling and selection back through pageListener, which
                // moves the underline and the colours.
                pager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the container.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Pixel units, because textSize holds pixels.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? textColorSelected : textColor);
        }
    }

    /**
     * Keeps the tab under the indicator centred while the pager scrolls.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Centres the point offset across the tab. A 360 px strip with a tab at 400 that is 120 px
        // wide, at offset 0.5, gives x = 400 + 60 - 120 = 340; the scroll view clamps it to its
        // range.
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // A divider follows every tab except the last.
        for (int i = 0; i < count - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, dividerPadding, x, height - dividerPadding, dividerPaint);
        }

        // min keeps scrollPosition within range if the tabs were rebuilt with fewer pages.
        View current = tabsContainer.getChildAt(Math.min(scrollPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Blends toward the next tab. With tab 0 at 0 to 100, tab 1 at 100 to 250 and offset 0.4,
        // the underline spans 40 to 160.
        if (scrollOffset > 0f && scrollPosition < count - 1) {
            View next = tabsContainer.getChildAt(scrollPosition + 1);
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    /**
     * Space in pixels kept between the dividers and the strip's top and bottom edges.
     */
    public void setDividerPadding(int padding) {
        dividerPadding = padding;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    /**
     * Tab text size in pixels.
     */
    public void setTextSize(int px) {
        textSize = px;
        updateTabStyles();
    }
}
