/*
 * Preview of a collage template inside a frame of the chosen aspect ratio. On layout, the view's
 * size gives a centered content rectangle of that ratio and a slightly smaller inset rectangle,
 * and the template's pieces are built at the inset size into one path. onDraw strokes the piece
 * outlines, then in an offscreen layer uses SRC_OUT to fill the content rectangle with color
 * everywhere except inside the pieces. The pieces therefore show as outlined holes and the gaps
 * between them as colored borders. Nothing is drawn before the first layout; until then setType,
 * setTemplate and setColor only store their values.
 */
package com.velvoro.module.collage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

import com.green.utils.DensityUtils;
import com.velvoro.module.collage.bean.CollageRatio;
import com.velvoro.module.collage.bean.CollageTemplate;

import unnamed.CollagePathUtils;

public class CollagePreviewView extends View {

    /**
     * SRC_OUT keeps the source only where the layer is still transparent, so the rectangle drawn
     * with it removes the pieces and leaves color around them.
     */
    private static final Xfermode             srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private              CollageRatio ratioType  = CollageRatio.Presets.DEFAULT;
    private              CollageTemplate template;

    private Paint  strokePaint;
    private Paint  fillPaint;
    private Paint  clearPaint;
    private Path   path;
    private RectF  insetRect;
    private RectF  contentRect;
    private RectF  lastBounds;
    private boolean  laidOut    = false;
    /**
     * Serves as the stroke width and, halved with integer division, as the inset that keeps edge
     * strokes inside the view.
     */
    private final int        strokeWidth = DensityUtils.dpToPx(getContext(), 2f);

    public CollagePreviewView( Context context ) {
        this(context, null);
    }

    public CollagePreviewView( Context context, AttributeSet attrs ) {
        this(context, attrs, 0);
    }

    public CollagePreviewView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        setWillNotDraw(false);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(srcOutMode);
        clearPaint.setColor(Color.WHITE);
        clearPaint.setStyle(Paint.Style.FILL);
        path = new Path();
        insetRect = new RectF();
        contentRect = new RectF();
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        super.onDraw(canvas);
        // First pass: the outlines go straight onto the canvas and stay visible through the holes
        // the layer leaves.
        if (laidOut) {
            canvas.save();
            canvas.translate(insetRect.left, insetRect.top);
            canvas.drawPath(path, strokePaint);
            canvas.restore();
            // An offscreen layer, so SRC_OUT blends only with the pieces drawn here and not with
            // what is behind the view.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            int save = canvas.save();
            canvas.translate(insetRect.left, insetRect.top);
            canvas.drawPath(path, fillPaint);
            // Stroking after filling widens each piece by half the stroke, so the cut-out holes
            // line up with the outlines drawn earlier.
            canvas.drawPath(path, strokePaint);
            canvas.restoreToCount(save);
            canvas.drawRect(contentRect, clearPaint);
            canvas.restoreToCount(layer);
        }
    }

    @Override
    protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBounds(getViewRect(this));
        }
    }

    /**
     * Gives window coordinates. Only the width and height are used by computeInsets; the position
     * matters only for the equality check in updateBounds.
     */
    public static RectF getViewRect( View view ) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        int left = loc[0];
        int top = loc[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    private void updateBounds( RectF rectF ) {
        // Recomputes on the first layout, or when the view's window rectangle moves or changes
        // size.
        if (!laidOut || !lastBounds.equals(rectF)) {
            laidOut = true;
            lastBounds = rectF;
            computeInsets(rectF);
            rebuildPath();
        }
    }

    public void setType( CollageRatio ratioType ) {
        this.ratioType = ratioType;
        // Before the first layout lastBounds is still null, so the work waits for updateBounds.
        if (laidOut) {
            computeInsets(lastBounds);
            rebuildPath();
        }
    }

    public void setTemplate( CollageTemplate template ) {
        this.template = template;
        if (laidOut) {
            rebuildPath();
        }
    }

    public void setColor( int color ) {
        // fillPaint stays white; its fill is removed by the SRC_OUT pass, so only the stroke and
        // border colors change.
        strokePaint.setColor(color);
        clearPaint.setColor(color);
        if (laidOut) {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Fits the largest rectangle with ratioType.ratio (width over height), centered in the bounds.
     * Example: bounds 400x300 with ratio 1: 400/300 is at least 1, so the height is 300 and the
     * width 300, giving contentRect (50,0,350,300). Top 0 and bottom 300 touch the edges, so
     * insetRect moves them in by half the stroke width.
     */
    private void computeInsets( RectF rectF ) {
        float cWidth = 0;
        float cHeight = 0;
        float ratio = ratioType.ratio;
        if (rectF.width() / rectF.height() >= ratio) {
            cHeight = rectF.height();
            cWidth = cHeight * ratio;
        } else {
            cWidth = rectF.width();
            cHeight = cWidth / ratio;
        }
        float left = (rectF.width() - cWidth) / 2;
        float top = (rectF.height() - cHeight) / 2;
        float right = cWidth + left;
        float bottom = cHeight + top;
        contentRect.set(left, top, right, bottom);
        // keep the stroke inside the view where the content touches its edges
        left = left == 0 ? left + strokeWidth / 2 : left;
        top = top == 0 ? top + strokeWidth / 2 : top;
        // Exact float comparisons; they match on the fitted side, where the content spans the full
        // width or height.
        right = right == lastBounds.width() ? right - strokeWidth / 2 : right;
        bottom = bottom == lastBounds.height() ? bottom - strokeWidth / 2 : bottom;
        insetRect.set(left, top, right, bottom);
    }

    private void rebuildPath() {
        // Each piece is built at the inset size with its origin at 0,0, and onDraw shifts by
        // insetRect's left and top to place it. With no template the path stays empty, and the
        // whole content rectangle is filled with color.
        path.reset();
        if (template != null) {
            int count = template.getPathCount();
            for (int i = 0; i < count; i++) {
                Path piece = CollagePathUtils.createPath(template.getPathItem(i), insetRect.width(), insetRect.height(), 0, 0);
                path.addPath(piece);
            }
        }
        requestLayout();
        invalidate();
    }


}
