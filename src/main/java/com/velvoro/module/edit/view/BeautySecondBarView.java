/*
 * Shows a horizontal list of four body items keyed 9 to 12 and passes the clicked item's key, not
 * its position, to the inherited clickListener. For example, clicking the third item sends 11.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.BaseSecondBarView;

import java.util.ArrayList;
import java.util.Arrays;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import com.green.utils.DensityUtils;

public class BeautySecondBarView extends BaseSecondBarView
        implements BaseListAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SelectableListAdapter adapter;

    /**
     * These keys are what clickListener receives, so a receiver can tell these items apart from
     * those keyed 0 to 3.
     */
    private ListItem[] items = new ListItem[]{
            new ListItem(9, R.drawable.icon_body_breast, R.string.body_breast),
            new ListItem(10, R.drawable.icon_body_slim, R.string.body_slim),
            new ListItem(11, R.drawable.icon_body_waist, R.string.body_waist),
            new ListItem(12, R.drawable.icon_body_taller, R.string.body_taller)
    };

    public BeautySecondBarView(Context context) {
        super(context);
    }

    public BeautySecondBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautySecondBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = findViewById(R.id.beauty_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Built without an initial position argument, unlike the other bars, which pass 0.
        adapter = new SelectableListAdapter<>(getContext(), R.layout.item_rv_beauty_second_bar,
                new ArrayList<>(Arrays.asList(items)));
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.beauty_bar_rv,
        };
    }

    @Override
    public void setBarType(BaseSecondBarView.BarType barType) {
        super.setBarType(barType);
        // In EDIT mode the list height becomes 95 dp in pixels. Nothing changes before inflation,
        // while recyclerView is still null.
        if (barType == BaseSecondBarView.BarType.EDIT && recyclerView != null) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DensityUtils.dpToPx(95.0F);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // No click is passed on before inflation has created the adapter.
        if (adapter == null) {
            return;
        }

        // Nothing is sent while no clickListener is set.
        if (clickListener != null) {
            clickListener.onItemClick(adapter.getItem(position).value);
        }
    }
}
