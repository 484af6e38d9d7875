/*
 * Frame layout that lists a category's items vertically with drag-to-reorder and a 3 dp shadow
 * along the top edge. The constructor builds the views before setPageData, because setPageData
 * attaches a new adapter to recyclerView. DragSortHelper is attached as item decoration, touch
 * listener and scroll listener, and drags start from views with id drag_icon. Each move is applied
 * to the current adapter and reported to EventTracker.
 */
package com.velvoro.module.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.green.utils.DensityUtils;
import com.velvoro.module.camera.view.BaseRecyclerView;
import com.velvoro.module.db.FilterEntity;
import com.velvoro.module.db.StickerEntity;
import com.velvoro.module.store.bean.CategoryListBean;

import photo.editor.pro.selfie.R;

import unnamed.EventTracker;
import unnamed.LocalResAdapter;

@SuppressLint("ViewConstructor")
public class LocalPageContentView extends FrameLayout {
    private CategoryListBean pageData;

    /**
     * Passed to every adapter that setPageData creates.
     */
    private boolean editable;
    private BaseRecyclerView recyclerView;
    private LocalResAdapter adapter;

    public LocalPageContentView(Context context, CategoryListBean pageData, boolean editable) {
        super(context);
        this.editable = editable;
        setupViews();
        setPageData(pageData);
    }

    private void setupViews() {
        recyclerView = new BaseRecyclerView(getContext());
        addView(recyclerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // Added after the list, so FrameLayout draws the shadow over the top of the list.
        View shadowView = new View(getContext());
        shadowView.setBackgroundResource(R.drawable.shadow_top);
        addView(shadowView, FrameLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 3.0f));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DragSortHelper dragSortHelper = new DragSortHelper();
        dragSortHelper.setDragHandle(R.id.drag_icon);

        dragSortHelper.setOnItemMoveListener(new DragSortHelper.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPos, int toPos) {
                // The callback reads the adapter field when a move happens, so it always acts on
                // the adapter from the latest setPageData. The item is moved by removing it and
                // inserting it again, and the whole list is then refreshed.
                Object data = adapter.getItem(fromPos);
                adapter.removeItem(fromPos);
                adapter.addItem(toPos, data);

                adapter.notifyDataSetChanged();

                // This id is reported when the item is neither a StickerEntity nor a FilterEntity.
                String id = "unknown";
                if (data instanceof StickerEntity) {
                    id = ((StickerEntity) data).getName();
                } else if (data instanceof FilterEntity) {
                    id = ((FilterEntity) data).getName();
                }
                // Sends the item id and its new position; a sticker named X moved to position 2 is
                // reported as "X_2".
                EventTracker.event("shop_manage_sort_s").put("eb_key1", id + "_" + toPos).send();
                // Uses the category name in lower case and the item id as separate keys.
                EventTracker.event("shop_manage_sort_c")
                        .put("eb_key1", pageData.name.toLowerCase())
                        .put("eb_key2", id)
                        .send();

            }
        });

        recyclerView.addItemDecoration(dragSortHelper);
        recyclerView.addOnItemTouchListener(dragSortHelper);
        recyclerView.addOnScrollListener(dragSortHelper.getScrollListener());
    }

    /**
     * Every call builds a new adapter from pageData.items and replaces the previous one.
     */
    public void setPageData(CategoryListBean pageData) {
        this.pageData = pageData;

        adapter = new LocalResAdapter(getContext(), pageData.items, editable);
        recyclerView.setAdapter(adapter);
    }
}
