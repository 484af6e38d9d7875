/*
 * Shows two blur modes, circular (key 0) and linear (key 1), above a seek bar that sets a
 * BlurView's strength. Clicking a mode sets it on the BlurView, records its name for
 * getStatisticsValue, puts the seek bar back at 50 and refreshes the view. Seek bar progress goes
 * straight to setStrength. onDetach restores the first mode's selection and the value 50.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.edit.view.base.BaseSeekBarView;

import java.util.ArrayList;
import java.util.Arrays;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import com.green.utils.DensityUtils;
import unnamed.StatsReporter;

public class BlurBarView extends BaseSeekBarView
        implements BaseListAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SelectableListAdapter adapter;
    private BlurView blurView;

    /**
     * Starts as "circular" to match the first item selected at startup, and is what
     * getStatisticsValue returns.
     */
    private String currentMode = "circular";

    /**
     * The shorter constructors chain here, so initView runs whichever one the inflater uses.
     */
    public BlurBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public BlurBarView(Context context) {
        this(context, null);
    }

    public BlurBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void setBarType(BaseBarView.BarType barType) {
        super.setBarType(barType);
        if (barType == BaseBarView.BarType.EDIT && recyclerView != null) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DensityUtils.dpToPx(95.0F);
            }
        }
    }

    /**
     * Field initializers run before any constructor body, so items is ready by onFinishInflate
     * even though it is declared further down.
     */
    private ListItem[] items = new ListItem[]{
            new ListItem(0, R.drawable.icon_blur_radial, R.string.blur_circular),
            new ListItem(1, R.drawable.icon_blur_linear, R.string.blur_linear),
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = findViewById(R.id.blur_bar_rv);
        // Two items give a grid with two columns in one row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        adapter = new SelectableListAdapter<>(
                getContext(),
                R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)),
                0);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // init value
        seekBarHelper.setProgress(50);
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.blur_label);
    }

    public void setBlurView(BlurView view) {
        blurView = view;
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.blur_bar_rv,
        };
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (blurView != null) {
            blurView.setStrength(progress);
        }
    }

    @Override
    public void onDetach() {
        // Returns to the first item and the value 50, although currentMode and the BlurView's mode
        // are left as they were.
        if (adapter != null) {
            adapter.resetSelection(0);
        }
        if (seekBarHelper != null) {
            seekBarHelper.setProgress(50);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Returns early without a BlurView, so the selection does not change either.
        if (adapter == null || blurView == null) {
            return;
        }

        // change selected status
        adapter.setSelectedPosition(position);

        switch (adapter.getItem(position).value) {
            case 0: {
                currentMode = "circular";
                blurView.setBlurMode(BlurView.BlurMode.CIRCULAR);
                StatsReporter.reportBlur("circular");
                break;
            }
            case 1: {
                currentMode = "linear";
                blurView.setBlurMode(BlurView.BlurMode.LINEAR);
                StatsReporter.reportBlur("linear");
                break;
            }
        }

        // Each mode switch starts again at strength 50, and refresh then redraws with the new
        // mode.
        seekBarHelper.setProgress(50);
        blurView.refresh();
    }

    /**
     * Returns "circular" or "linear", depending on the most recently clicked mode.
     */
    public String getStatisticsValue() {
        return currentMode;
    }

    @Override
    protected int getEditFun() {
        return R.id.view_blur_bar;
    }
}
