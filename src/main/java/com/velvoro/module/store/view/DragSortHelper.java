/*
 * A drag begins in onInterceptTouchEvent when ACTION_DOWN lands on a visible handle. startDrag
 * then snapshots the row, hides it, and from then on the gesture's events are intercepted.
 * onTouchEvent follows the finger, scrolls near the edges and calls updateTarget, which picks the
 * target position and shifts the rows in between. The scroll listener reruns updateTarget when
 * rows move under a still finger, and onDrawOver paints the snapshot. endDrag undoes every shift
 * and reports the move only on release; the listener then has to reorder the adapter.
 */
package com.velvoro.module.store.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag-to-reorder helper for a vertical RecyclerView. A drag starts when a row is touched on its
 * drag handle view; the row then follows the finger (drawn over the list) while the rows it
 * passes make room, and on release the listener hears the move from the row's old position to
 * the new one. Add it to the list as item decoration, item touch listener and (through
 * getScrollListener) scroll listener.
 */
public class DragSortHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMoveListener {
        void onItemMove(int fromPos, int toPos);
    }

    private int dragHandleId;
    private OnItemMoveListener onItemMoveListener;

    private RecyclerView recyclerView;
    private View draggedView;
    private Bitmap draggedImage;
    /**
     * Both are NO_POSITION while no drag is running.
     */
    private int fromPosition = RecyclerView.NO_POSITION;
    private int toPosition = RecyclerView.NO_POSITION;
    /** Finger y in the list, and its distance from the dragged row's top when the drag began. */
    private float fingerY;
    private float grabOffset;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (draggedView != null) {
                updateTarget();
            }
        }
    };

    public void setDragHandle(int viewId) {
        dragHandleId = viewId;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        onItemMoveListener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // Once a drag has begun, the rest of the gesture is intercepted so the list does not
            // scroll with it.
            return draggedView != null;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(dragHandleId);
        // The handle must be visible and actually under the finger. Finding it in the row says
        // nothing about where it sits, so isInside checks its bounds.
        if (handle == null || handle.getVisibility() != View.VISIBLE || !isInside(handle, row, e.getX(), e.getY())) {
            return false;
        }
        int position = rv.getChildAdapterPosition(row);
        // A row without an adapter position cannot be moved, so no drag starts.
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        startDrag(rv, row, position, e.getY());
        // Returning true sends the rest of this gesture to onTouchEvent.
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (draggedView == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                fingerY = e.getY();
                autoScroll(rv);
                updateTarget();
                break;
            case MotionEvent.ACTION_UP:
                endDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (draggedImage != null) {
            // Drawn where the finger is, minus grabOffset, so the point first grabbed stays under
            // the finger.
            c.drawBitmap(draggedImage, draggedView.getLeft(), fingerY - grabOffset, null);
        }
    }

    /**
     * Whether (x, y) in the list lies on the handle, a descendant of row.
     */
    private boolean isInside(View handle, View row, float x, float y) {
        // The row's translation counts because updateTarget may have shifted it. Offsets are
        // summed up to the row: a handle at top 10 in a container at 300, in a row at 200, has top
        // 510.
        float left = row.getLeft() + row.getTranslationX();
        float top = row.getTop() + row.getTranslationY();
        for (View v = handle; v != row; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    private void startDrag(RecyclerView rv, View row, int position, float y) {
        recyclerView = rv;
        draggedView = row;
        fromPosition = position;
        toPosition = position;
        fingerY = y;
        grabOffset = y - row.getTop();
        // At least 1 px on each side, as a bitmap cannot be created with a zero size.
        draggedImage = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(draggedImage));
        // Invisible rather than gone, so the row keeps its slot while the snapshot is drawn over
        // it.
        row.setVisibility(View.INVISIBLE);
        // Stops the parent from taking over the gesture while dragging.
        rv.getParent().requestDisallowInterceptTouchEvent(true);
        rv.invalidate();
    }

    /**
     * Scrolls the list a little while the finger is near its top or bottom edge.
     */
    private void autoScroll(RecyclerView rv) {
        // The edge zone is half a row tall, and each move event scrolls an eighth of a row: with
        // 120 px rows that is a 60 px zone and 15 px steps.
        int edge = draggedView.getHeight() / 2;
        if (fingerY < edge) {
            rv.scrollBy(0, -edge / 4);
        } else if (fingerY > rv.getHeight() - edge) {
            rv.scrollBy(0, edge / 4);
        }
    }

    /**
     * The target is the row under the dragged row's middle; the rows between the old and the new
     * position shift by one row height to make room.
     */
    private void updateTarget() {
        float middle = fingerY - grabOffset + draggedView.getHeight() / 2f;
        // If the middle falls in no row, for example in a gap, the previous target is kept.
        int target = toPosition;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (middle >= child.getTop() && middle < child.getBottom()) {
                target = position;
                break;
            }
            // Above the first visible row or below the last one, the target is clamped to that
            // row. A hit on a row ends the search first.
            if (i == 0 && middle < child.getTop()) {
                target = position;
            } else if (i == childCount - 1 && middle >= child.getBottom()) {
                target = position;
            }
        }
        toPosition = target;
        int shift = draggedView.getHeight();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            if (child == draggedView || position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Rows between the old and new position move one dragged-row height toward the old
            // slot. Dragging from 2 to 5 lifts rows 3 to 5, and dragging from 5 to 2 lowers rows 2
            // to 4.
            if (position > fromPosition && position <= toPosition) {
                child.setTranslationY(-shift);
            } else if (position < fromPosition && position >= toPosition) {
                child.setTranslationY(shift);
            } else {
                // Rows outside that range go back to place, which matters when the target moves
                // back.
                child.setTranslationY(0);
            }
        }
        recyclerView.invalidate();
    }

    private void endDrag(boolean drop) {
        // Shifts are cleared before the listener runs, so the adapter change lays out from
        // unshifted rows.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setTranslationY(0);
        }
        draggedView.setVisibility(View.VISIBLE);
        int from = fromPosition;
        int to = toPosition;
        draggedView = null;
        draggedImage = null;
        fromPosition = RecyclerView.NO_POSITION;
        toPosition = RecyclerView.NO_POSITION;
        recyclerView.invalidate();
        // A cancel, or a drop on the starting position, reports nothing.
        if (drop && from != to && to != RecyclerView.NO_POSITION && onItemMoveListener != null) {
            onItemMoveListener.onItemMove(from, to);
        }
    }
}
