/*
 * Text view that fills its own background colour inside a rounded rectangle with 3 dp corners and
 * clips its text to the same shape. setBackgroundColor is overridden to store the colour for
 * onDraw instead of setting a background drawable. The path is rebuilt on each layout to match the
 * view size.
 */
package com.velvoro.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.green.utils.DensityUtils;
import com.velvoro.module.AppApplication;

public class FilterSetNameTextView extends AppCompatTextView {
    /**
     * Converted once, from the application context, when the class loads.
     */
    private final static int cornerRadius = DensityUtils.dpToPx(AppApplication.getInstance(), 3);
    private RectF bounds = new RectF();
    /**
     * Starts at 0, fully transparent, so nothing is filled until setBackgroundColor is called.
     */
    private int bgColor;

    private Path clipPath = new Path();

    public FilterSetNameTextView(Context context) {
        super(context);
    }

    public FilterSetNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterSetNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The path is reset so that each layout starts from a fresh shape instead of adding to the
        // old one.
        clipPath.reset();
        bounds.set(0, 0, right-left, bottom-top);
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so no background drawable is set and only onDraw paints the colour.
        bgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The clip applies to both the colour fill and the text drawn by super, so both are cut to
        // the rounded corners.
        canvas.clipPath(clipPath);
        canvas.drawColor(bgColor);
        super.onDraw(canvas);
        canvas.restore();
    }
}
