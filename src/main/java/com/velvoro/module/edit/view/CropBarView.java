/*
 * Ratio picker for cropping. A click marks the item in the adapter, stores its value in selected
 * and passes RATIOS[selected] to the CropView, and a newly attached CropView gets the current
 * ratio too. selected is the single index into RATIOS and NAMES, and onDetach sets it back to
 * free.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.ItemListBarView;

import photo.editor.pro.selfie.R;

/**
 * Crop bar: free or a fixed ratio for the crop box. Item i uses RATIOS[i] (0 is free).
 */
public class CropBarView extends ItemListBarView {

    /**
     * Width over height, as CropView expects: 3f / 4f = 0.75 is portrait and 4f / 3f is landscape.
     * RATIOS, NAMES and the items' values must stay in the same order.
     */
    private static final float[] RATIOS = {0f, 1f, 3f / 4f, 4f / 3f, 9f / 16f, 16f / 9f};
    private static final String[] NAMES = {"free", "1:1", "3:4", "4:3", "9:16", "16:9"};

    private final ListItem[] items = new ListItem[]{
            new ListItem(0, R.drawable.icon_crop_free, R.string.crop_free),
            new ListItem(1, R.drawable.icon_crop_1_1, R.string.crop_1_1),
            new ListItem(2, R.drawable.icon_crop_3_4, R.string.crop_3_4),
            new ListItem(3, R.drawable.icon_crop_4_3, R.string.crop_4_3),
            new ListItem(4, R.drawable.icon_crop_9_16, R.string.crop_9_16),
            new ListItem(5, R.drawable.icon_crop_16_9, R.string.crop_16_9),
    };

    private CropView cropView;
    /**
     * Starts at 0, the free entry.
     */
    private int selected;

    public CropBarView(Context context) {
        super(context);
    }

    public CropBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the list only now, because crop_bar_rv exists once the layout's children are
        // inflated.
        initList(R.id.crop_bar_rv, items, 0);
    }

    /**
     * The new crop view gets the ratio selected on the bar.
     */
    public void setCropImageView(CropView view) {
        cropView = view;
        if (cropView != null) {
            cropView.setAspectRatio(RATIOS[selected]);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null) {
            return;
        }
        adapter.setSelectedPosition(position);
        // The item's value picks the ratio, not the position; this works because each value here
        // equals its position.
        selected = adapter.getItem(position).value;
        if (cropView != null) {
            cropView.setAspectRatio(RATIOS[selected]);
        }
    }

    @Override
    public void onDetach() {
        // Resets only the bar. An attached crop view keeps its box until its ratio is set again.
        selected = 0;
        if (adapter != null) {
            adapter.resetSelection(0);
        }
    }

    public String getStatisticsValue() {
        // The label for the chosen ratio, for example "3:4" when selected is 2.
        return NAMES[selected];
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.crop_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.crop_bar_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.crop_bar;
    }
}
