package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.green.utils.DensityUtils;
import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;

import photo.editor.pro.selfie.R;

import unnamed.BarListenerHost;

/**
 * Rotate bar: turn left, turn right, mirror left to right, mirror top to bottom. The items are
 * actions, so none stays selected.
 */
public class RotateBarView extends BaseBarView implements BarListenerHost.OnItemClickListener {

    private final ListItem[] items = new ListItem[]{
            new ListItem(0, R.drawable.icon_rotate_left, R.string.rotate_left),
            new ListItem(1, R.drawable.icon_rotate_right, R.string.rotate_right),
            new ListItem(2, R.drawable.icon_flip_horizontal, R.string.flip_horizontal),
            new ListItem(3, R.drawable.icon_flip_vertical, R.string.flip_vertical),
    };

    private RecyclerView recyclerView;
    private SelectableListAdapter<ListItem> adapter;
    private RotationView rotationView;

    public RotateBarView(Context context) {
        super(context);
    }

    public RotateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = findViewById(R.id.rotate_bar_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new SelectableListAdapter<>(getContext(), R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)), -1);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setBarType(BarType barType) {
        super.setBarType(barType);
        if (barType == BarType.EDIT && recyclerView != null) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            if (params != null) {
                params.height = DensityUtils.dpToPx(95f);
            }
        }
    }

    public void setRotationView(RotationView view) {
        rotationView = view;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null || rotationView == null) {
            return;
        }
        switch (adapter.getItem(position).value) {
            case 0:
                rotationView.rotateLeft();
                break;
            case 1:
                rotationView.rotateRight();
                break;
            case 2:
                rotationView.flipHorizontal();
                break;
            case 3:
                rotationView.flipVertical();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.rotate_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.rotate_bar_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.rotate_bar;
    }
}
