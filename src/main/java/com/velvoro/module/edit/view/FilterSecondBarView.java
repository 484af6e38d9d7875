/*
 * Offers the same filter list and shop button as the collage bar, but wired to the editor. A pick
 * is set straight on the GPUImageView preview and rendered, and the click listener inherited from
 * BaseSecondBarView is told 13. onFinishInflate creates the adapter, and setGPUImageView must be
 * called before picks show on the photo. setEnterFuncData applies a package's first filter without
 * sending 13, unlike a tap.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.library.gpuimage.GPUImageView;
import com.velvoro.module.camera.bean.FilterItem;
import com.velvoro.module.edit.view.base.BaseSecondBarView;
import com.velvoro.module.store.activity.StoreActivity;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.EventTracker;

/**
 * The editor's filter list with the shop button. Picking a filter puts it on the photo layer and
 * reports item 13, which brings up the OK/Back bar and the compare button.
 */
public class FilterSecondBarView extends BaseSecondBarView
        implements BaseListAdapter.OnItemClickListener, View.OnClickListener {

    /**
     * The item the listener is told when a filter is picked.
     */
    private static final int FILTER_PICKED = 13;

    private RecyclerView recyclerView;
    private FilterListAdapter adapter;
    /**
     * The preview that picked filters are drawn on; while it is null, a pick only moves the
     * highlight and sends the report.
     */
    private GPUImageView gpuImageView;
    private StoreActivity.TabSelectListener storeEnterListener;

    public FilterSecondBarView(Context context) {
        super(context);
    }

    public FilterSecondBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterSecondBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.filter_second_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // This bar has its own adapter, so its selection is independent of FilterBarView's.
        adapter = new FilterListAdapter(getContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.filter_store_btn).setOnClickListener(this);
    }

    public void setGPUImageView(GPUImageView view) {
        gpuImageView = view;
    }

    public void setStoreEnterClickListenter(StoreActivity.TabSelectListener listener) {
        storeEnterListener = listener;
    }

    /**
     * Like reset, a reload moves only the highlight back to the original; the preview keeps its
     * filter until the next pick.
     */
    public void reloadFilters() {
        if (adapter != null) {
            adapter.load(true);
        }
    }

    /**
     * The original is selected again on the bar; the photo layer keeps its filter.
     */
    public void reset() {
        if (adapter != null) {
            adapter.setSelectedPosition(0);
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Puts the first filter of the package with this id on the photo layer, if it is installed.
     */
    public void setEnterFuncData(String packageId) {
        if (adapter == null || packageId == null) {
            return;
        }
        // Example: with the original at 0 and a first package of 4 filters, the second package's
        // first filter is at 5.
        int position = adapter.indexOfPackage(packageId);
        if (position < 0) {
            return;
        }
        // Unlike a tap, this path never tells clickListener 13.
        adapter.setSelectedPosition(position);
        recyclerView.scrollToPosition(position);
        applyFilter(adapter.getItem(position));
    }

    public String getCurrentFilterName() {
        // The highlighted item's name; after reset or a load this is the original's, even if the
        // preview still shows another filter.
        return adapter == null ? null : adapter.getSelectedItem().name;
    }

    private void applyFilter(FilterItem item) {
        if (gpuImageView != null) {
            gpuImageView.setFilter(item.filter);
            // A render is requested so the preview redraws with the new filter.
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The highlight and the preview change before the listener is told, so the listener sees
        // the new state.
        adapter.setSelectedPosition(position);
        applyFilter(adapter.getItem(position));
        if (clickListener != null) {
            clickListener.onItemClick(FILTER_PICKED);
        }
    }

    @Override
    public void onClick(View v) {
        // This event name is different from the one the collage bar sends.
        EventTracker.event("filter_shop_c").send();
        if (storeEnterListener != null) {
            // The tab value 2 is passed on as is, the same as in FilterBarView.
            storeEnterListener.onTabChanged(2);
        }
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.filter_second_bar_rv};
    }
}
