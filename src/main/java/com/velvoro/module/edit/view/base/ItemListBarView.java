/*
 * Base for bars whose entries are a fixed set of icon items shown side by side. A subclass calls
 * initList with its list id and items, and taps arrive at this object's onItemClick, which the
 * subclass supplies. In the EDIT bar type the list is made taller.
 */
package com.velvoro.module.edit.view.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.green.utils.DensityUtils;
import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;

import java.util.ArrayList;
import java.util.Arrays;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;

/**
 * A bar of icon items in one row (crop ratios, mosaic styles, rotations); taps go to onItemClick.
 */
public abstract class ItemListBarView extends BaseBarView implements BaseListAdapter.OnItemClickListener {

    protected RecyclerView recyclerView;
    protected SelectableListAdapter<ListItem> adapter;

    public ItemListBarView(Context context) {
        super(context);
    }

    public ItemListBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemListBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the items in the list with the given id, the one at selected chosen (-1: none).
     */
    protected void initList(int listId, ListItem[] items, int selected) {
        recyclerView = findViewById(listId);
        // A grid with as many columns as there are items puts every item in one row sharing the
        // width. An empty array would mean zero columns, which GridLayoutManager rejects.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new SelectableListAdapter<>(getContext(), R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)), selected);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setBarType(BarType barType) {
        super.setBarType(barType);
        // Has no effect before initList, because recyclerView is still null. The height is written
        // into the existing params without requestLayout, so it shows at the next layout pass.
        if (barType == BarType.EDIT && recyclerView != null) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if (params != null) {
                params.height = DensityUtils.dpToPx(95f);
            }
        }
    }
}
