/*
 * Shows four body items (keys 0 to 3) in one grid row above a seek bar and forwards every seek bar
 * callback to a BeautyView. Clicking an item selects it and sets the seek bar's starting value: 0
 * for keys 0 and 2, 50 for keys 1 and 3. It then switches the BeautyView to the matching type,
 * shows the guide for that key and reports the choice. Clicks and seek bar events do nothing until
 * setBeautyView supplies the view. setEnterFuncData lets a caller open the bar on an item given as
 * a position string.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.edit.view.base.BaseSeekBarView;
import com.velvoro.module.edit.view.beauty.BeautyView;

import java.util.ArrayList;
import java.util.Arrays;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import com.green.utils.DensityUtils;
import unnamed.StatsReporter;

/**
 * Declares SeekBarHelper.SeekBarListener directly, so it can be passed wherever a seek bar
 * listener is expected.
 */
public class BeautyBarView extends BaseSeekBarView
        implements SeekBarHelper.SeekBarListener, BaseListAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    private SelectableListAdapter adapter;
    private BeautyView beautyView;

    private ListItem[] items = new ListItem[]{
            new ListItem(0, R.drawable.icon_body_breast, R.string.body_breast),
            new ListItem(1, R.drawable.icon_body_slim, R.string.body_slim),
            new ListItem(2, R.drawable.icon_body_waist, R.string.body_waist),
            new ListItem(3, R.drawable.icon_body_taller, R.string.body_taller),
    };

    public BeautyBarView(Context context) {
        super(context);
    }

    public BeautyBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindSeekBar(SeekBarHelper seekBarHelper) {
        // Attaches the given helper to the item list. recyclerView is set only in onFinishInflate,
        // so this must come after inflation. super registers this bar again, as releaseGuide
        // removed it when the bar was last hidden.
        super.bindSeekBar(seekBarHelper);
        seekBarHelper.attach(recyclerView, 500L, Gravity.CENTER);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = findViewById(R.id.body_bar_rv);
        // One column per item lays the four items out in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        // The list starts with position 0 selected, and onDetach returns to it.
        adapter = new SelectableListAdapter<>(
                getContext(),
                R.layout.item_rv_crop_bar,
                new ArrayList<>(Arrays.asList(items)),
                0);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setBarType(BaseBarView.BarType barType) {
        super.setBarType(barType);
        // In EDIT mode the list is made INVISIBLE, so it keeps its space, and its height is set to
        // 95 dp in pixels.
        if (barType == BaseBarView.BarType.EDIT) {
            recyclerView.setVisibility(INVISIBLE);
            if (recyclerView != null) {
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = DensityUtils.dpToPx(95.0F);
                }
            }
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.body_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.body_bar_rv,
        };
    }

    @Override
    public void onDetach() {
        // Resets progress to 0 and the selection to the first item, which matches the state after
        // clicking key 0.
        seekBarHelper.setProgress(0);

        if (adapter != null) {
            adapter.resetSelection(0);
        }
    }

    public void setBeautyView(BeautyView view) {
        beautyView = view;
    }

    @Override
    public void setEnterFuncData(String data) {
        // A null or empty string falls back to "0", which opens the first item.
        if (TextUtils.isEmpty(data)) {
            data = String.valueOf(0);
        }

        // The string is read as a list position. Anything thrown while parsing it or handling the
        // click, for example for "abc", is printed and then ignored, which leaves the selection
        // unchanged. The null view is never read by onItemClick.
        try {
            onItemClick(null, Integer.parseInt(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Returns early without a BeautyView, so the selection does not change either.
        if (adapter == null || beautyView == null) {
            return;
        }

        adapter.setSelectedPosition(position);

        // The seek bar is set before the type changes. For example, key 1 starts at 50 while key 0
        // starts at 0, and each key shows its own guide.
        switch (adapter.getItem(position).value) {
            case 0: {
                seekBarHelper.setProgress(0);
                beautyView.setBeautyType(BeautyView.BeautyType.BUSTY);
                guideHelper.show(0, this);
                StatsReporter.reportBeauty("breast");
                break;
            }
            case 1: {
                seekBarHelper.setProgress(50);
                beautyView.setBeautyType(BeautyView.BeautyType.REFINE);
                guideHelper.show(1, this);
                StatsReporter.reportBeauty("slim");
                break;
            }
            case 2: {
                seekBarHelper.setProgress(0);
                beautyView.setBeautyType(BeautyView.BeautyType.BUTTOCKS);
                guideHelper.show(2, this);
                StatsReporter.reportBeauty("waist");
                break;
            }
            case 3: {
                seekBarHelper.setProgress(50);
                beautyView.setBeautyType(BeautyView.BeautyType.LEGGY);
                guideHelper.show(3, this);
                StatsReporter.reportBeauty("taller");
                break;
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Hands each seek bar callback straight to the BeautyView, which does the actual work. All
        // three callbacks do nothing while beautyView is null.
        if (beautyView == null) {
            return;
        }
        beautyView.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (beautyView == null) {
            return;
        }
        beautyView.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (beautyView == null) {
            return;
        }
        beautyView.onStopTrackingTouch(seekBar);
    }

    @Override
    protected int getEditFun() {
        return R.id.view_beauty_bar;
    }
}
