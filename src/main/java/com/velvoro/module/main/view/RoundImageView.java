/*
 * Clips an image view to a rounded rectangle covering its whole size, with the corner radius set
 * through setRadius, which also redraws.
 */
package com.velvoro.module.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RoundImageView extends AppCompatImageView {

    /**
     * 0 means square corners until setRadius is called.
     */
    private int radius = 0;
    private Path clipPath = new Path();
    private RectF bounds = new RectF();

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path and rect fields are reused on each draw and rebuilt from the current size, and
        // the clip is applied before super.onDraw so the image is painted inside it.
        clipPath.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        clipPath.close();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
