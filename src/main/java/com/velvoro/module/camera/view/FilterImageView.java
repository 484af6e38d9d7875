/*
 * An image view that draws extra marks only when its bound item is checked. setItem stores the
 * item and invalidates, and onDraw paints the frame and the dot over the normal image. Both marks
 * share one colour.
 */
package com.velvoro.module.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.library.gpuimage.IAdjustFilter;
import com.velvoro.module.camera.bean.FilterItem;

import photo.editor.pro.selfie.R;

/**
 * A filter's icon in the filter list. The checked filter gets a frame; a checked filter whose
 * strength can be set also gets a dot, as a tap on it opens the strength slider.
 */
public class FilterImageView extends AppCompatImageView {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private FilterItem item;

    public FilterImageView(Context context) {
        this(context, null);
    }

    public FilterImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = getResources().getColor(R.color.panel_item_selected);
        framePaint.setColor(color);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 3dp stroke: at density 2 it is 6 px wide.
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        dotPaint.setColor(color);
    }

    public void setItem(FilterItem item, int position) {
        this.item = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (item == null || !item.checked) {
            return;
        }
        // A stroke is centred on the rect's edge, so an inset of half its width keeps it inside
        // the view. At 6 px wide the inset is 3 px.
        float inset = framePaint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
        if (item.filter instanceof IAdjustFilter) {
            // The radius is an eighth of the width, so the dot spans a quarter of it. An 80 px
            // icon gets a 10 px radius.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 8f, dotPaint);
        }
    }
}
