/*
 * Hosts a horizontal filter list for the collage and template screens and turns taps into filter
 * changes. onFinishInflate has to run first because it builds the FilterListAdapter; the other
 * methods either check that adapter for null or expect it to exist. A tap, or setEnterFuncData
 * acting like one, marks the item selected and passes its GPUImageFilter to the filter listener.
 * The shop button instead logs an event and passes 2 to the store listener's onTabChanged.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.library.gpuimage.GPUImageFilter;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.store.activity.StoreActivity;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.EventTracker;

/**
 * The collage and template filter bar: a filter list with the shop button; the picked filter goes
 * to the filter listener.
 */
public class FilterBarView extends BaseBarView
        implements BaseListAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private FilterListAdapter adapter;
    /**
     * Null until set; taps then only move the highlight.
     */
    private OnFilterChangedListener filterListener;
    /**
     * Null until set; the shop button then only logs its event.
     */
    private StoreActivity.TabSelectListener storeEnterListener;

    public FilterBarView(Context context) {
        super(context);
    }

    public FilterBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.filter_bar_rv);
        // Horizontal and not reversed, so position 0, the original filter, sits at the start edge.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter fills itself in its constructor from FilterManager's last load, not a fresh
        // reload.
        adapter = new FilterListAdapter(getContext());
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // The bar handles the shop button itself, through onClick.
        findViewById(R.id.filter_store_btn).setOnClickListener(this);
    }

    public void setOnFilterChangedListener(OnFilterChangedListener listener) {
        filterListener = listener;
    }

    public void setStoreEnterClickListenter(StoreActivity.TabSelectListener listener) {
        storeEnterListener = listener;
    }

    /**
     * Re-reads the installed packages and moves the selection back to the original; before
     * inflation it does nothing.
     */
    public void reloadFilters() {
        if (adapter != null) {
            adapter.load(true);
        }
    }

    /**
     * Picks the first filter of the package with this id, if it is installed.
     */
    @Override
    public void setEnterFuncData(String packageId) {
        // Both checks make a call before inflation, or one without a package, do nothing.
        if (adapter == null || packageId == null) {
            return;
        }
        int position = adapter.indexOfPackage(packageId);
        if (position >= 0) {
            recyclerView.scrollToPosition(position);
            // Going through onItemClick means the filter listener hears of the pick exactly as for
            // a tap; onItemClick never reads the null view.
            onItemClick(null, position);
        }
    }

    public String getCurrentFilterName() {
        // Right after a load this is the original's name, because load sets the selection back to
        // 0.
        return adapter == null ? null : adapter.getSelectedItem().name;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The selection changes first, so the highlight moves even when no listener is set.
        adapter.setSelectedPosition(position);
        if (filterListener != null) {
            filterListener.onFilterChanged(adapter.getItem(position).filter);
        }
    }

    @Override
    public void onClick(View v) {
        // The event is sent whether or not a store listener is set.
        EventTracker.event("collage_filter_shop_c").send();
        if (storeEnterListener != null) {
            storeEnterListener.onTabChanged(2);
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.filter_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.filter_bar_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.filter_bar;
    }

    /**
     * Receives the GPUImageFilter of every picked item, including the original.
     */
    public interface OnFilterChangedListener {
        void onFilterChanged(GPUImageFilter filter);
    }
}
