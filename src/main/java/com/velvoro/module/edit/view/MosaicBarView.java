/*
 * Lists five brush styles, keeps the chosen one in style, and pushes it to the MosaicView each
 * time it changes. initList, called in onFinishInflate, builds the list with the first item
 * selected. setMosaicView links the drawing view, and initView resets both the bar and the view to
 * style 0.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.ItemListBarView;
import com.velvoro.module.edit.view.mosaic.MosaicView;

import photo.editor.pro.selfie.R;

/**
 * Mosaic bar: the brush style, the pixel mosaic (0) or one of four patterns (1 to 4).
 */
public class MosaicBarView extends ItemListBarView {

    /**
     * The first argument is the value onItemClick reads as the style; the third is 0 for every
     * cell.
     */
    private final ListItem[] items = new ListItem[]{
            new ListItem(0, R.drawable.icon_mosaic_style1, 0),
            new ListItem(1, R.drawable.icon_mosaic_style2, 0),
            new ListItem(2, R.drawable.icon_mosaic_style3, 0),
            new ListItem(3, R.drawable.icon_mosaic_style4, 0),
            new ListItem(4, R.drawable.icon_mosaic_style5, 0),
    };

    private MosaicView mosaicView;
    /**
     * Also what getStatisticsValue reports; it keeps its value while the bar is reused, until
     * initView.
     */
    private int style;

    public MosaicBarView(Context context) {
        super(context);
    }

    public MosaicBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MosaicBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Selecting index 0 at start matches style's default of 0.
        initList(R.id.mosaic_bar_rv, items, 0);
    }

    public void setMosaicView(MosaicView view) {
        mosaicView = view;
    }

    /**
     * Back to the pixel mosaic, on the bar and on the mosaic view.
     */
    public void initView() {
        // The field is reset too, so getStatisticsValue reports "style1" afterwards.
        style = 0;
        if (adapter != null) {
            adapter.resetSelection(0);
        }
        if (mosaicView != null) {
            mosaicView.setMosaicStyle(style);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null) {
            return;
        }
        adapter.setSelectedPosition(position);
        // The style comes from the item's value, not its position, so reordering the items keeps
        // each mapping.
        style = adapter.getItem(position).value;
        if (mosaicView != null) {
            mosaicView.setMosaicStyle(style);
        }
    }

    public String getStatisticsValue() {
        // One-based for reporting: style 0 gives "style1" and style 4 gives "style5".
        return "style" + (style + 1);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.mosaic_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.mosaic_bar_rv};
    }

    @Override
    protected int getEditFun() {
        return R.id.view_mosaic_bar;
    }
}
