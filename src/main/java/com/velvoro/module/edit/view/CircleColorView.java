/*
 * Draws one colour swatch. setColor stores the colour and redraws, and onDraw reads its own or its
 * parent's selected state to decide whether to shrink the fill and add the ring.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.green.utils.DensityUtils;

/**
 * A colour swatch: a filled circle, ringed while it (or its list item) is selected.
 */
public class CircleColorView extends View {

    /**
     * Stays 0, which draws a transparent circle, until setColor is called.
     */
    private int color;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2f));
        ringPaint.setColor(0xFFFF6671);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float ring = ringPaint.getStrokeWidth();
        // A stroke is centred on its path, so subtracting the ring width keeps the ring inside the
        // view: a 40 px view with a 2 px ring gets radius 18.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ring;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Also checks the parent, so a list item marked selected rings the swatch inside it.
        boolean selected = isSelected() || (getParent() instanceof View && ((View) getParent()).isSelected());
        fillPaint.setColor(color);
        // When selected, the fill shrinks by 1.5 ring widths (to 15 in the example), leaving a gap
        // inside the ring.
        canvas.drawCircle(cx, cy, selected ? radius - ring * 1.5f : radius, fillPaint);
        if (selected) {
            canvas.drawCircle(cx, cy, radius, ringPaint);
        }
    }
}
