/*
 * Shows the stickers of one StickerGroup in a five-column RecyclerView grid. A StickerPageAdapter
 * binds the group's items, and this view serves as both its item click listener and its Callback.
 * A tap's adapter position indexes the group's item list and is passed to the PageCallback. The
 * adapter is refreshed each time the window becomes visible, and extra bottom space is added under
 * the last grid row.
 */
package com.velvoro.module.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.green.utils.DensityUtils;
import com.velvoro.module.camera.bean.ImageDynamicStickerBean;
import com.velvoro.module.camera.bean.StickerGroup;

import unnamed.BaseListAdapter;
import unnamed.StickerPageAdapter;

/**
 * One page of dynamic stickers, shown as a five-column grid.
 */
@SuppressLint("ViewConstructor")
public class DynamicStickerPageContentView extends LinearLayout implements StickerPageAdapter.ItemClickListener, BaseListAdapter.Callback {

    private BaseRecyclerView recyclerView;
    private StickerGroup pageBean;
    private StickerPageAdapter adapter;
    /**
     * Null until setCallback is called; taps before that are dropped.
     */
    private PageCallback callback;

    public interface PageCallback {
        void onStickerSelected(ImageDynamicStickerBean imageDynamicStickerBean);

        String getSelectedPackage();
    }

    /**
     * The grid is built before bindPage because bindPage attaches its adapter to it.
     */
    public DynamicStickerPageContentView(Context context, StickerGroup pageBean) {
        super(context);
        setupRecyclerView();
        bindPage(pageBean);
    }

    private void setupRecyclerView() {
        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.addItemDecoration(new BottomSpacingDecoration());
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Replaces the adapter on each call; bean and its items must be non-null.
     */
    public void bindPage(StickerGroup bean) {
        this.pageBean = bean;

        // The adapter receives this view as its Callback, through which getSelectedPkgName is
        // served.
        adapter = new StickerPageAdapter(getContext(), pageBean.items, pageBean.name, this);
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (callback != null) {
            // The position indexes pageBean.items directly, so the adapter's positions must follow
            // the list order.
            callback.onStickerSelected(pageBean.items.get(position));
        }
    }

    public void setCallback(PageCallback cb) {
        this.callback = cb;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Rebinding on every return to visibility lets items pick up a selection made on another
        // page.
        if (visibility == VISIBLE && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the package name selected by the callback, or a placeholder when there is none.
     */
    @Override
    public String getSelectedPkgName() {
        String selected = callback != null ? callback.getSelectedPackage() : null;
        // The placeholder stands in when there is no callback or it returns null.
        return selected != null ? selected : "pkg_name_for_unused";
    }

    /**
     * Adds 72 dp under each item in the last grid row: with 12 items the remainder is 2, so
     * positions 10 and 11 get it; with 10 items the remainder is 0, so positions 5 to 9 get it;
     * with 3 items all of them get it.
     */
    class BottomSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getAdapter() == null) {
                return;
            }

            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view without a
            // position; with more than five items, -1 never reaches the last-row threshold.
            int position = parent.getChildAdapterPosition(view);
            int total = parent.getAdapter().getItemCount();

            if (total <= 5) {
                // a single row: every item gets the bottom spacing
                outRect.bottom = DensityUtils.dpToPx(view.getContext(), 72);
                return;
            }

            int remainder = total % 5;
            if (remainder == 0) {
                // apply spacing to last 5 items on exactly-divisible counts
                if (position >= total - 5) {
                    outRect.bottom = DensityUtils.dpToPx(view.getContext(), 72);
                }
            } else {
                // apply spacing to last remainder items on non-divisible counts
                if (position >= total - remainder) {
                    outRect.bottom = DensityUtils.dpToPx(view.getContext(), 72);
                }
            }
        }
    }
}
