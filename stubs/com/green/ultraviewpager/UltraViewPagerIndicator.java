// Stand-in for the indicator builder of the app's copy of UltraViewPager: one mark per page, the
// current page's drawable for the current page (dots when no drawable is given), placed by
// gravity and margins within the pager.
package com.green.ultraviewpager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;

public class UltraViewPagerIndicator {
    private final UltraViewPager pager;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int dotRadius;

    private UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;
    private int focusResId;
    private int normalResId;
    private int indicatorPadding;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

    private boolean built;
    private Drawable focusDrawable;
    private Drawable normalDrawable;

    UltraViewPagerIndicator(UltraViewPager pager) {
        this.pager = pager;
        dotRadius = Math.round(3 * pager.getResources().getDisplayMetrics().density);
    }

    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public UltraViewPagerIndicator setFocusResId(int focusResId) {
        this.focusResId = focusResId;
        return this;
    }

    public UltraViewPagerIndicator setNormalResId(int normalResId) {
        this.normalResId = normalResId;
        return this;
    }

    /** Space between two marks, in pixels. */
    public UltraViewPagerIndicator setIndicatorPadding(int indicatorPadding) {
        this.indicatorPadding = indicatorPadding;
        return this;
    }

    /** Insets of the area the marks are placed in; negative values place them outside the pager. */
    public UltraViewPagerIndicator setMargin(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        return this;
    }

    public UltraViewPagerIndicator setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Loads the drawables and shows the indicator. */
    public void build() {
        focusDrawable = focusResId == 0 ? null : ContextCompat.getDrawable(pager.getContext(), focusResId);
        normalDrawable = normalResId == 0 ? null : ContextCompat.getDrawable(pager.getContext(), normalResId);
        built = true;
        pager.invalidate();
    }

    void draw(Canvas canvas) {
        PagerAdapter adapter = pager.getAdapter();
        if (!built || adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        int itemWidth = Math.max(width(focusDrawable), width(normalDrawable));
        int itemHeight = Math.max(height(focusDrawable), height(normalDrawable));
        boolean horizontal = orientation == UltraViewPager.Orientation.HORIZONTAL;
        int totalWidth = horizontal ? count * itemWidth + (count - 1) * indicatorPadding : itemWidth;
        int totalHeight = horizontal ? itemHeight : count * itemHeight + (count - 1) * indicatorPadding;

        // The pager's content scrolls, so the visible area starts at its scroll offset.
        int left = pager.getScrollX();
        int top = pager.getScrollY();
        Rect container = new Rect(left + marginLeft, top + marginTop,
                left + pager.getWidth() - marginRight, top + pager.getHeight() - marginBottom);
        Rect area = new Rect();
        Gravity.apply(gravity, totalWidth, totalHeight, container, area);

        int current = pager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            int x = horizontal ? area.left + i * (itemWidth + indicatorPadding) : area.left;
            int y = horizontal ? area.top : area.top + i * (itemHeight + indicatorPadding);
            boolean focused = i == current;
            Drawable drawable = focused ? focusDrawable : normalDrawable;
            if (drawable != null) {
                int dx = x + (itemWidth - width(drawable)) / 2;
                int dy = y + (itemHeight - height(drawable)) / 2;
                drawable.setBounds(dx, dy, dx + width(drawable), dy + height(drawable));
                drawable.draw(canvas);
            } else {
                dotPaint.setColor(focused ? Color.WHITE : 0x80FFFFFF);
                canvas.drawCircle(x + itemWidth / 2f, y + itemHeight / 2f, dotRadius, dotPaint);
            }
        }
    }

    private int width(Drawable drawable) {
        return drawable == null ? dotRadius * 2 : Math.max(0, drawable.getIntrinsicWidth());
    }

    private int height(Drawable drawable) {
        return drawable == null ? dotRadius * 2 : Math.max(0, drawable.getIntrinsicHeight());
    }
}
