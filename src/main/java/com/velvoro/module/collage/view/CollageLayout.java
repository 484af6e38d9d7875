/*
 * Lays out and drives the collage. The CollageController holds the cells, ratio, spacing and
 * photos, and calls back into onCellsChanged, onGeometryChanged and invalidateCells. onMeasure and
 * onLayout fit the collage with fitRatio and place each cell view with cellRect. Every touch is
 * intercepted and run through one state machine in onTouchEvent: down, then move past slop, then
 * up or cancel. That machine chooses between a line drag, a photo drag and a tap. getCollageBitmap
 * draws again from the controller's data, not from the views.
 */
package com.velvoro.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.green.utils.DensityUtils;
import com.velvoro.module.collage.bean.CollageChangePoint;
import com.velvoro.module.collage.bean.TouchOffset;
import com.velvoro.module.edit.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.CollageController;

/**
 * The collage editor's canvas. The collage (the largest rect of the controller's ratio, centred)
 * shows the background and one CollageView per cell of the layout. A tap selects a cell (again:
 * unselects it), a tap outside the cells is a blank click; a long press on a cell, or a drag of the
 * selected cell, lifts it and dropping it on another cell swaps their photos; after startSwap the
 * next tapped cell swaps with the selected one. In layout mode 1 the lines between cells have
 * handles that move them. getCollageBitmap renders the collage for saving.
 */
public class CollageLayout extends ViewGroup {

    /**
     * The long side of a saved collage that has no pixel size of its own.
     */
    private static final int OUTPUT_SIZE = 1600;
    /**
     * Moving a line stops where a cell would get narrower than this (a fraction of the collage).
     */
    private static final float MIN_CELL = 0.1f;

    /**
     * The controller is given this view so that it can call back. It is built at field
     * initialisation, before the constructor body runs.
     */
    private final CollageController controller = new CollageController(this);
    /**
     * Entry i shows controller cell i. The views sit at child positions 0..n-1, so pointView stays
     * the last child and draws on top.
     */
    private final List<CollageView> cellViews = new ArrayList<>();
    private CollageChangePointView pointView;
    private CollageListener listener;
    /**
     * The collage's rect in this view. It is recomputed in both onMeasure and onLayout and read by
     * the drawing, touch and saving code.
     */
    private final RectF contentRect = new RectF();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final List<Divider> dividers = new ArrayList<>();
    private final TouchOffset touchOffset = new TouchOffset();
    private int touchSlop;
    private float downX;
    private float downY;
    /**
     * Set once the finger passes touch slop; after that the gesture is neither a tap nor a long
     * press.
     */
    private boolean moved;
    /**
     * -1 when no line is grabbed. While it is 0 or more, layout does not rebuild the dividers, so
     * the grabbed Divider and its rect lists stay the live ones.
     */
    private int dividerIndex = -1;
    private CollageView downCell;
    private CollageView selectedCell;
    /**
     * dragCell is the lifted cell. dragging stays true until cancelDrag, which may come from
     * outside after the lifted copy's return.
     */
    private CollageView dragCell;
    private boolean dragging;
    /**
     * Set by startSwap; the next tap on a cell swaps it with the selection. A tap on blank space,
     * a new cell list or clearSelection clears it.
     */
    private boolean swapMode;

    /**
     * A line between cells at position (a fraction of the collage): cells before it end there,
     * cells after it start there.
     */
    private static class Divider {
        boolean vertical;
        float position;
        /**
         * These lists hold the controller's own RectF objects, so moving a divider edits the cells
         * in place.
         */
        final List<RectF> before = new ArrayList<>();
        final List<RectF> after = new ArrayList<>();
    }

    /**
     * Posted on down over a cell and removed on a move past slop, on up and on cancel. When it
     * fires, the finger is still in place and the drag starts from the down point.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (downCell != null && !moved) {
                startDrag(true, downX, downY);
            }
        }
    };

    public CollageLayout(Context context) {
        this(context, null);
    }

    public CollageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clears the skip-draw flag that a ViewGroup sets by default, so the view goes through the
        // full draw pass.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pointView = new CollageChangePointView(context);
        // Added before any cell view; cell views are later inserted ahead of it.
        addView(pointView);
    }

    public CollageController getCollageController() {
        return controller;
    }

    public void setCollageListener(CollageListener listener) {
        this.listener = listener;
    }

    // region Controller callbacks
    /**
     * The layout changed: one cell view per cell, all unselected.
     */
    public void onCellsChanged() {
        // Views are rebuilt only when the count changes. With the same count the old views are
        // reused, and each keeps its index and draws the new data for it.
        if (cellViews.size() != controller.getCells().size()) {
            for (CollageView view : cellViews) {
                removeView(view);
            }
            cellViews.clear();
            for (int i = 0; i < controller.getCells().size(); i++) {
                CollageView view = new CollageView(getContext(), controller, i);
                cellViews.add(view);
                addView(view, i);
            }
        }
        // The drag, swap and line state all refer to the old cells, so they are dropped before the
        // new ones are used.
        dragCell = null;
        dragging = false;
        swapMode = false;
        dividerIndex = -1;
        select(null);
        onGeometryChanged();
    }

    public void onGeometryChanged() {
        requestLayout();
        invalidateCells();
    }

    public void invalidateCells() {
        for (CollageView view : cellViews) {
            view.invalidate();
        }
        invalidate();
    }
    // endregion

    // region Layout
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The collage rect is needed here already, since the children must be measured at their
        // cell sizes before onLayout.
        fitRatio(width, height, controller.getRatio(), contentRect);
        RectF rect = new RectF();
        for (int i = 0; i < cellViews.size(); i++) {
            cellRect(i, contentRect, rect);
            // Sizes are rounded once here. onLayout adds the measured size to the rounded left and
            // top, so each view is exactly the size measured.
            cellViews.get(i).measure(MeasureSpec.makeMeasureSpec(Math.round(rect.width()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(rect.height()), MeasureSpec.EXACTLY));
        }
        pointView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        fitRatio(getWidth(), getHeight(), controller.getRatio(), contentRect);
        // The corner radius comes from the controller for the collage's pixel size, so it scales
        // with the preview.
        float radius = controller.getCornerRadius(contentRect.width(), contentRect.height());
        RectF rect = new RectF();
        for (int i = 0; i < cellViews.size(); i++) {
            cellRect(i, contentRect, rect);
            CollageView view = cellViews.get(i);
            view.layout(Math.round(rect.left), Math.round(rect.top), Math.round(rect.left) + view.getMeasuredWidth(),
                    Math.round(rect.top) + view.getMeasuredHeight());
            view.setCornerRadius(radius);
        }
        pointView.layout(0, 0, getWidth(), getHeight());
        // While a line is dragged, moveDivider requests layouts. Rebuilding then would replace the
        // Divider the drag is working on.
        if (dividerIndex < 0) {
            buildDividers();
        }
        // Runs on every layout so the handles follow moved lines and resizes.
        updatePoints();
    }

    /**
     * Sets out to the largest rect of width / height = ratio centred in width x height (all of it
     * for a ratio of 0 or less).
     */
    static void fitRatio(float width, float height, float ratio, RectF out) {
        float w = width;
        float h = height;
        // With ratio 0 or less, or no height, the whole area is used. For 1080 x 1920 at 0.75:
        // 1080 / 1920 = 0.5625 < 0.75, so h = 1440 and out = (0, 240, 1080, 1680).
        if (ratio > 0 && height > 0) {
            if (width / height > ratio) {
                w = height * ratio;
            } else {
                h = width / ratio;
            }
        }
        out.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    /**
     * Cell index within the collage rect content: the gap is whole at the collage's edges and
     * split between neighbouring cells.
     */
    private void cellRect(int index, RectF content, RectF out) {
        RectF cell = controller.getCells().get(index);
        float spacing = controller.getSpacing(content.width(), content.height());
        float half = spacing / 2;
        // An edge at 0 or 1 gets the full gap, an inner edge half. With a 1000 px width and a gap
        // of 20, a cell from 0 to 0.5 spans 20..490 and its neighbour starts at 510, a 20 px gap
        // each way.
        out.set(content.left + cell.left * content.width() + (cell.left <= 0 ? spacing : half),
                content.top + cell.top * content.height() + (cell.top <= 0 ? spacing : half),
                content.left + cell.right * content.width() - (cell.right >= 1 ? spacing : half),
                content.top + cell.bottom * content.height() - (cell.bottom >= 1 ? spacing : half));
        // A gap wider than the cell would flip the rect; it collapses to zero width or height
        // instead.
        if (out.right < out.left) {
            out.right = out.left;
        }
        if (out.bottom < out.top) {
            out.bottom = out.top;
        }
    }

    /**
     * The cells' rects in this view's pixels.
     */
    public List<RectF> getAllChildRect() {
        List<RectF> rects = new ArrayList<>();
        for (CollageView view : cellViews) {
            // Taken from the views' laid-out bounds, so before the first layout they are all zero.
            rects.add(new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        }
        return rects;
    }

    /**
     * This view's rect in its window.
     */
    public RectF getViewRect() {
        return DensityUtils.getViewRect(this);
    }

    /**
     * Sets out to where a picture of this whole view must be drawn so that the collage part of it
     * covers output (the rect of a saved collage): for the overlays drawn over the collage.
     */
    public void computeOverlayRect(RectF output, RectF out) {
        // A scale is taken per axis, from the collage on screen to output. For a 1080 x 1920 view
        // with content (0, 240, 1080, 1680) and a 1200 x 1600 output, both scales are about 1.11,
        // so out spans about -267..1867 in height.
        float scaleX = contentRect.width() > 0 ? output.width() / contentRect.width() : 1;
        float scaleY = contentRect.height() > 0 ? output.height() / contentRect.height() : 1;
        out.set(output.left - contentRect.left * scaleX, output.top - contentRect.top * scaleY,
                output.left + (getWidth() - contentRect.left) * scaleX,
                output.top + (getHeight() - contentRect.top) * scaleY);
    }
    // endregion

    // region Drawing
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The background goes down before the children, so the cells cover it and the gaps show
        // it.
        drawBackground(canvas, contentRect, 1f);
        super.dispatchDraw(canvas);
    }

    /**
     * Background colour, the tiled background picture (tiles scaled by scale), then the template
     * cover stretched over content.
     */
    private void drawBackground(Canvas canvas, RectF content, float scale) {
        // The paint is shared, so a shader left from an earlier call must not tint the plain
        // colour.
        backgroundPaint.setShader(null);
        backgroundPaint.setColor(controller.getBackgroundColor());
        canvas.drawRect(content, backgroundPaint);
        Bitmap background = controller.getBackgroundBitmap();
        if (background != null) {
            BitmapShader shader = new BitmapShader(background, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Matrix matrix = new Matrix();
            // Scaling first, then translating, starts the tiles at the content's top-left corner
            // at the given tile scale.
            matrix.setScale(scale, scale);
            matrix.postTranslate(content.left, content.top);
            shader.setLocalMatrix(matrix);
            backgroundPaint.setShader(shader);
            canvas.drawRect(content, backgroundPaint);
            // The shader is cleared before the cover draw and the next call use the same paint.
            backgroundPaint.setShader(null);
        }
        Bitmap cover = controller.getCoverBitmap();
        if (cover != null) {
            // A null source rect stretches the whole cover over content without keeping its ratio.
            canvas.drawBitmap(cover, null, content, backgroundPaint);
        }
    }

    /**
     * The collage as a new bitmap: the controller's ratio size if set, else OUTPUT_SIZE on the long
     * side at the collage's ratio.
     */
    public Bitmap getCollageBitmap() {
        int width = controller.getRatioWidth();
        int height = controller.getRatioHeight();
        if (width <= 0 || height <= 0) {
            // The controller's ratio comes first, then the ratio shown on screen, then 1. At 0.75,
            // fitting in 1600 x 1600 gives 1200 x 1600.
            float ratio = controller.getRatio() > 0 ? controller.getRatio()
                    : contentRect.height() > 0 ? contentRect.width() / contentRect.height() : 1;
            RectF size = new RectF();
            fitRatio(OUTPUT_SIZE, OUTPUT_SIZE, ratio, size);
            width = Math.max(Math.round(size.width()), 1);
            height = Math.max(Math.round(size.height()), 1);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF content = new RectF(0, 0, width, height);
        // Tiles are scaled by output width over on-screen width, 1200 / 1080 ≈ 1.11 in the example
        // above, so they keep their share of the collage.
        drawBackground(canvas, content, contentRect.width() > 0 ? width / contentRect.width() : 1);
        float radius = controller.getCornerRadius(width, height);
        RectF rect = new RectF();
        for (int i = 0; i < controller.getCells().size(); i++) {
            cellRect(i, content, rect);
            // Each cell is drawn from the controller's photo, rotation and mirroring through the
            // static drawCell, so the result does not depend on the views' sizes.
            CollageView.drawCell(canvas, rect, controller.getBitmap(i), controller.getRotation(i),
                    controller.isMirrored(i), radius, cellPaint);
        }
        return bitmap;
    }
    // endregion

    // region Selection, swap and drag
    public void clearSelection() {
        // Unselects without telling the listener.
        swapMode = false;
        select(null);
    }

    /**
     * The next tapped cell swaps photos with the selected one.
     */
    public void startSwap() {
        // Ignored with no selection, since a swap needs a cell to start from.
        if (selectedCell != null) {
            swapMode = true;
        }
    }

    /**
     * Ends a drag whose lifted copy went back: the dragged cell shows its photo again.
     */
    public void cancelDrag() {
        if (dragCell != null) {
            dragCell.setDragged(false);
        }
        dragCell = null;
        dragging = false;
    }

    /**
     * Puts the photo in the selected cell; returns that cell's index, or -1 with no selection.
     */
    public int replaceBitmap(Bitmap bitmap, MediaBean bean) {
        if (selectedCell == null) {
            return -1;
        }
        int index = selectedCell.getIndex();
        // The controller gets the new photo; the views are redrawn only if the controller calls
        // back.
        controller.replace(index, bitmap, bean);
        return index;
    }

    private void select(CollageView cell) {
        if (selectedCell != null) {
            selectedCell.setSelected(false);
        }
        selectedCell = cell;
        if (cell != null) {
            cell.setSelected(true);
        }
        // Handles show only when nothing is selected; findHandle checks this visibility, so lines
        // cannot be grabbed while a cell is selected.
        pointView.setVisibility(cell == null ? VISIBLE : INVISIBLE);
    }

    private CollageView findCell(float x, float y) {
        for (CollageView view : cellViews) {
            // The bounds are half-open, so a point on a shared edge belongs to one cell only.
            // Points in the gaps find no cell and count as blank.
            if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Child views never see touches; all handling is done here.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                // A handle wins over the cell under it, and handles count only when nothing is
                // selected.
                dividerIndex = selectedCell == null ? findHandle(x, y) : -1;
                downCell = dividerIndex < 0 ? findCell(x, y) : null;
                // No long press in swap mode, so the next tap there stays a plain swap tap.
                if (downCell != null && !swapMode) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                // Returning true on down is what makes the rest of the gesture arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                    removeCallbacks(longPress);
                    // A move starts a drag only from the cell that was already selected; a move
                    // from any other cell does nothing.
                    if (dividerIndex < 0 && !dragging && downCell != null && downCell == selectedCell && !swapMode) {
                        startDrag(false, x, y);
                    }
                }
                if (dividerIndex >= 0) {
                    moveDivider(x, y);
                } else if (dragging && listener != null) {
                    listener.onDragMove(x, y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                // dividerIndex is cleared before the layout request, so onLayout rebuilds the
                // dividers from the moved edges.
                if (dividerIndex >= 0) {
                    dividerIndex = -1;
                    requestLayout();
                } else if (dragging) {
                    finishDrag(findCell(x, y));
                } else if (!moved) {
                    onTap(findCell(x, y));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                dividerIndex = -1;
                if (dragging) {
                    // A null target takes the restore path, as for a drop on blank space.
                    finishDrag(null);
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(CollageView cell) {
        // With no listener, taps are ignored and the selection stays as it is.
        if (listener == null) {
            return;
        }
        if (cell == null) {
            swapMode = false;
            if (selectedCell != null) {
                select(null);
                listener.onChildUnselected();
            }
            listener.onBlankClick();
        } else if (swapMode && selectedCell != null) {
            swapMode = false;
            // Tapping the selected cell in swap mode only ends swap mode and keeps the selection.
            if (cell != selectedCell) {
                int from = selectedCell.getIndex();
                controller.swap(from, cell.getIndex());
                listener.onChildSwapped(from, cell.getIndex());
            }
            // The selection follows the photo to its new cell.
            select(cell);
            listener.onChildSelected(cell);
        } else if (cell == selectedCell) {
            select(null);
            listener.onChildUnselected();
        } else {
            select(cell);
            listener.onChildSelected(cell);
        }
    }

    private void startDrag(boolean byLongPress, float x, float y) {
        dragging = true;
        dragCell = downCell;
        if (listener != null) {
            if (byLongPress) {
                // For a long press the listener also gets the finger's offset inside the cell, as
                // down point minus cell corner.
                listener.onLongPressStart(dragCell, x, y, x - dragCell.getLeft(), y - dragCell.getTop());
            } else {
                listener.onDragStart(dragCell, x, y);
            }
        }
        // Marked after the listener call, once the lifted copy exists.
        dragCell.setDragged(true);
    }

    /**
     * Dropped on another cell: the photos swap and the lifted copy goes away; else it goes back
     * and cancelDrag ends the drag.
     */
    private void finishDrag(CollageView target) {
        if (target != null && target != dragCell) {
            int from = dragCell.getIndex();
            int to = target.getIndex();
            controller.swap(from, to);
            // The selection moves with its photo: if the dragged cell was selected it goes to the
            // target, if the target was selected it goes to the dragged cell, else it stays.
            CollageView newSelection = selectedCell == dragCell ? target : selectedCell == target ? dragCell : selectedCell;
            // The drag is ended before the callbacks, so the dragged cell shows its photo again by
            // then.
            cancelDrag();
            if (listener != null) {
                listener.onChildSwapped(from, to);
                listener.onDragCancel();
            }
            if (newSelection != selectedCell) {
                select(newSelection);
                if (listener != null) {
                    listener.onChildSelected(newSelection);
                }
            }
        } else if (listener != null) {
            // The drag stays active here; cancelDrag must be called once the copy is back.
            listener.onDragRestore();
        } else {
            // With no listener there is no copy to bring back, so the drag ends at once.
            cancelDrag();
        }
    }
    // endregion

    // region Lines between cells
    /**
     * One divider per distinct inner edge position, in layout mode 1.
     */
    private void buildDividers() {
        dividers.clear();
        // Only layout mode 1 has movable lines; other modes get no handles.
        if (controller.getLayoutMode() != 1) {
            return;
        }
        List<RectF> cells = controller.getCells();
        for (RectF cell : cells) {
            // An edge at 1 is the collage's border, not a line between cells. Edges are grouped by
            // exact float equality, so near-equal edges make separate dividers.
            if (cell.right < 1 && findDivider(true, cell.right) == null) {
                Divider divider = new Divider();
                divider.vertical = true;
                divider.position = cell.right;
                for (RectF other : cells) {
                    // The cell itself lands in before. Cells [0, 0, 0.5, 1] and [0.5, 0, 1, 1]
                    // give one vertical divider at 0.5, with the left cell before it and the right
                    // after it. Every cell on that x joins it, in any row.
                    if (other.right == cell.right) {
                        divider.before.add(other);
                    } else if (other.left == cell.right) {
                        divider.after.add(other);
                    }
                }
                dividers.add(divider);
            }
            if (cell.bottom < 1 && findDivider(false, cell.bottom) == null) {
                Divider divider = new Divider();
                // vertical keeps its default of false, which makes this a horizontal line.
                divider.position = cell.bottom;
                for (RectF other : cells) {
                    if (other.bottom == cell.bottom) {
                        divider.before.add(other);
                    } else if (other.top == cell.bottom) {
                        divider.after.add(other);
                    }
                }
                dividers.add(divider);
            }
        }
    }

    private Divider findDivider(boolean vertical, float position) {
        for (Divider divider : dividers) {
            if (divider.vertical == vertical && divider.position == position) {
                return divider;
            }
        }
        return null;
    }

    /**
     * Each handle sits on its line beside the first cell before the line.
     */
    private void updatePoints() {
        List<CollageChangePoint> points = new ArrayList<>();
        for (Divider divider : dividers) {
            // before is never empty, since the cell that created the divider is in it. Points
            // follow divider order, because findHandle's result picks a divider by index.
            RectF first = divider.before.get(0);
            if (divider.vertical) {
                points.add(new CollageChangePoint(contentRect.left + divider.position * contentRect.width(),
                        contentRect.top + first.centerY() * contentRect.height(), CollageChangePoint.Orientation.vertical));
            } else {
                points.add(new CollageChangePoint(contentRect.left + first.centerX() * contentRect.width(),
                        contentRect.top + divider.position * contentRect.height(), CollageChangePoint.Orientation.horizontal));
            }
        }
        pointView.setCollageChangePointList(points);
    }

    private int findHandle(float x, float y) {
        if (dividers.isEmpty() || pointView.getVisibility() != VISIBLE) {
            return -1;
        }
        return pointView.findNearestPoint(new Point(Math.round(x), Math.round(y)), touchOffset);
    }

    private void moveDivider(float x, float y) {
        Divider divider = dividers.get(dividerIndex);
        // touchOffset is added to the finger to get the line's spot. With content from 0 and 1000
        // px wide, a finger at 480 and an offset of 15 give 0.495.
        float position = divider.vertical
                ? (x + touchOffset.x - contentRect.left) / contentRect.width()
                : (y + touchOffset.y - contentRect.top) / contentRect.height();
        // Every cell must keep at least MIN_CELL on each side. With before starting at 0 and after
        // ending at 1, the line stays within 0.1..0.9. If the bounds cross, the after bound,
        // applied last, wins.
        for (RectF cell : divider.before) {
            position = Math.max(position, (divider.vertical ? cell.left : cell.top) + MIN_CELL);
        }
        for (RectF cell : divider.after) {
            position = Math.min(position, (divider.vertical ? cell.right : cell.bottom) - MIN_CELL);
        }
        // These are the controller's rects, so the cells change in place with no copy.
        for (RectF cell : divider.before) {
            if (divider.vertical) {
                cell.right = position;
            } else {
                cell.bottom = position;
            }
        }
        for (RectF cell : divider.after) {
            if (divider.vertical) {
                cell.left = position;
            } else {
                cell.top = position;
            }
        }
        divider.position = position;
        // The new edges reach the views through layout; onLayout keeps the dividers while the drag
        // lasts but moves the handles.
        requestLayout();
        invalidate();
    }
    // endregion
}
