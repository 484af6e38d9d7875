/*
 * Shows a fixed horizontal list of six edit tools and passes the chosen tool's value to the click
 * listener inherited from BaseSecondBarView. The list and adapter exist only after
 * onFinishInflate, so onItemClick and the height change in setBarType have no effect before
 * inflation completes. Each time the list stops scrolling, a tracking event is sent.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velvoro.module.edit.view.base.BaseSecondBarView;

import java.util.ArrayList;
import java.util.Arrays;

import photo.editor.pro.selfie.R;

import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;

import unnamed.BaseListAdapter;
import com.green.utils.DensityUtils;
import unnamed.EventTracker;

public class EditSecondBarView extends BaseSecondBarView implements BaseListAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private SelectableListAdapter adapter;

    /**
     * Entries here carry plain integers where the main bar's entries carry R.id ids.
     */
    private SelectableListAdapter.ListItem[] items = new ListItem[]{
            new ListItem(3, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),
            new ListItem(6, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ListItem(4, R.drawable.icon_edit_bar_cutting, R.string.edit_bar_crop),
            new ListItem(7, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ListItem(8, R.drawable.icon_edit_bar_vague, R.string.edit_bar_blur),
            new ListItem(5, R.drawable.icon_edit_bar_rotate, R.string.edit_bar_rotate),
    };


    public EditSecondBarView(Context context) {
        super(context);
    }

    public EditSecondBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSecondBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = findViewById(R.id.edit_second_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The array is copied into an ArrayList, so the adapter's list is separate from the items
        // array.
        adapter = new SelectableListAdapter<>(getContext(), R.layout.item_rv_edit_second_bar, new ArrayList<>(Arrays.asList(items)));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Sent each time the list comes to rest after a scroll.
                        EventTracker.event("inedit_slide_o").send();
                        break;
                }
            }
        });

    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.edit_second_bar_rv};
    }

    @Override
    public void setBarType(BarType type) {
        super.setBarType(type);
        // Only the EDIT type changes the list height, to DensityUtils.dpToPx(95f). Before
        // onFinishInflate, recyclerView is null and only the base class receives the type.
        if(type == BarType.EDIT && recyclerView != null){
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if(params != null){
                params.height = DensityUtils.dpToPx(95f);
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // A null adapter means inflation has not finished. Without clickListener the click is
        // dropped, and this view keeps no selection of its own.
        if (adapter == null) return;

        if (clickListener != null) {
            clickListener.onItemClick(adapter.getItem(position).value);
        }
    }
}
