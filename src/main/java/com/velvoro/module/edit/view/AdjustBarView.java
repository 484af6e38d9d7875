/*
 * Shows five adjustment items (keys 0 to 4) in one grid row above a seek bar and keeps one int per
 * item that mirrors an AdjustFilter. bindFilter or setAdjustFilter copies the filter's five values
 * into these fields and puts the brightness value on the seek bar. Clicking an item loads that
 * item's value onto the seek bar. Each progress change then writes the value to both the field and
 * the filter, redraws the list and asks the GPUImageView to render again. The item's key, not its
 * list position, decides which value is read or written. When a drag ends, the listener receives
 * the filter.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.library.gpuimage.GPUImageView;
import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;
import com.velvoro.module.edit.view.base.BaseBarView;
import com.velvoro.module.edit.view.base.BaseSeekBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.AdjustFilter;
import unnamed.BaseListAdapter;
import com.green.utils.DensityUtils;
import unnamed.EventTracker;
import unnamed.StatsReporter;
import unnamed.ViewHolder;

/**
 * Acts as the seek bar's listener only after an item click registers it, and drops that role
 * whenever the bar stops being visible.
 */
public class AdjustBarView extends BaseSeekBarView
        implements BaseListAdapter.OnItemClickListener {

    /**
     * recyclerView and adapter stay null when the view is inflated in edit mode, so the methods
     * that use adapter check it for null first.
     */
    private RecyclerView recyclerView;
    private SelectableListAdapter adapter;
    private GPUImageView imageView;
    private AdjustFilter adjustFilter;
    private OnAdjustChangedListener changeListener;

    /**
     * These five fields are copies of the filter's values. bindFilter and setAdjustFilter load
     * them, onProgressChanged writes them, and bindItem and updateItem read them into each item's
     * shown value.
     */
    private int brightnessValue;
    private int contrastValue;
    private int saturationValue;
    private int sharpnessValue;
    private int faintValue;

    /**
     * Called only from onStopTrackingTouch, so it fires once per finished drag rather than on
     * every progress step.
     */
    public interface OnAdjustChangedListener {
        void onAdjustChanged(AdjustFilter filter);
    }

    /**
     * Copies the view's current field values into each item every time the item is bound, so a
     * notifyDataSetChanged call is enough to bring every label up to date.
     */
    class AdjustBarAdapter extends SelectableListAdapter {

        public AdjustBarAdapter(Context context, int itemId, List<ListItem> items, int curPos) {
            super(context, itemId, items, curPos);
        }

        @Override
        public void bindItem(ViewHolder holder, int position, SelectableListAdapter.ListItem item) {
            super.bindItem(holder, position, item);

            // sync the item with the current adjustment values
            switch (item.value) {
                case 0:
                    item.shownValue = brightnessValue;
                    break;
                case 1:
                    item.shownValue = contrastValue;
                    break;
                case 2:
                    item.shownValue = saturationValue;
                    break;
                case 3:
                    item.shownValue = sharpnessValue;
                    break;
                case 4:
                    item.shownValue = faintValue;
                    break;
            }
            // The label shows the raw stored number. For example, a contrast value of 62 displays
            // as "62".
            TextView valueText = holder.findView(R.id.item_value);
            valueText.setText(String.valueOf(item.shownValue));
            updateValueVisibility(valueText, item);
        }

        /**
         * Returns without touching visibility while any argument is null or no filter is bound
         * yet, so labels keep their layout visibility until bindFilter has run.
         */
        private void updateValueVisibility(TextView valueText, ListItem item) {
            if (valueText == null || item == null || adjustFilter == null) {
                return;
            }

            // A shownValue of -1 marks an item with no value to show.
            if (item.shownValue == -1) {
                valueText.setVisibility(View.INVISIBLE);
                return;
            }

            // hide the value while it still leaves the photo unchanged
            boolean hidden = true;
            // A key outside 0 to 4 leaves hidden true, so its text stays hidden.
            switch (item.value) {
                case 0:
                    // Keys 0 to 2 count AdjustFilter.NEUTRAL as unchanged, while keys 3 and 4
                    // below count 0 as unchanged.
                    hidden = item.shownValue == AdjustFilter.NEUTRAL;
                    break;
                case 1:
                    hidden = item.shownValue == AdjustFilter.NEUTRAL;
                    break;
                case 2:
                    hidden = item.shownValue == AdjustFilter.NEUTRAL;
                    break;
                case 3:
                    hidden = item.shownValue == 0;
                    break;
                case 4:
                    hidden = item.shownValue == 0;
                    break;
            }
            // INVISIBLE rather than GONE keeps the label's space, so items do not shift when a
            // value appears or disappears.
            valueText.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Each ListItem's first argument is the key that every switch in this class tests. The array
     * length also sets the grid's column count.
     */
    private ListItem[] items = new ListItem[]{
            new ListItem(0, R.drawable.icon_adjust_brightness, R.string.adjust_brightness),
            new ListItem(1, R.drawable.icon_adjust_contrast, R.string.adjust_contrast),
            new ListItem(2, R.drawable.icon_adjust_saturation, R.string.adjust_saturation),
            new ListItem(3, R.drawable.icon_adjust_sharpness, R.string.adjust_sharpness),
            new ListItem(4, R.drawable.icon_adjust_faint, R.string.adjust_faint),
    };

    /**
     * The shorter constructors chain here, so the vertical orientation is set whichever one the
     * inflater uses.
     */
    public AdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
    }

    public AdjustBarView(Context context) {
        this(context, null);
    }

    public AdjustBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout preview the list is never built, which leaves recyclerView and adapter
        // null.
        if (isInEditMode()) {
            return;
        }

        recyclerView = findViewById(R.id.adjust_bar_rv);
        // One column per item puts all five items in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), items.length));
        // The last argument starts the list with position 0 (key 0) selected, which matches the
        // brightness value that bindFilter puts on the seek bar. The array is copied into an
        // ArrayList so the adapter gets its own list.
        adapter = new AdjustBarAdapter(getContext(), R.layout.item_rv_adjust_bar, new ArrayList<>(
                Arrays.asList(items)), 0);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setBarType(BaseBarView.BarType barType) {
        super.setBarType(barType);
        // In EDIT mode the list height becomes 95 dp converted to pixels. Nothing changes before
        // inflation, while recyclerView is still null.
        if (barType == BaseBarView.BarType.EDIT && recyclerView != null) {
            ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = DensityUtils.dpToPx(95.0F);
            }
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.adjust_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{
                R.id.adjust_bar_rv,
        };
    }

    /**
     * onProgressChanged writes to adjustFilter, so this must run before the seek bar reports any
     * progress. The seek bar is loaded with brightness because the first item starts selected.
     */
    public void bindFilter(@NonNull GPUImageView imageView, @NonNull AdjustFilter adjustFilter) {
        this.imageView = imageView;
        this.adjustFilter = adjustFilter;
        brightnessValue = adjustFilter.getBrightness();
        contrastValue = adjustFilter.getContrast();
        saturationValue = adjustFilter.getSaturation();
        sharpnessValue = adjustFilter.getSharpness();
        faintValue = adjustFilter.getFaint();

        seekBarHelper.setProgress(brightnessValue);
    }

    /**
     * Does the same as bindFilter but keeps the current imageView. When the same filter instance
     * is passed again it returns at once, so the fields and the seek bar keep their values.
     */
    public void setAdjustFilter(@NonNull AdjustFilter filter) {
        if (adjustFilter == filter) {
            return;
        }

        adjustFilter = filter;
        brightnessValue = adjustFilter.getBrightness();
        contrastValue = adjustFilter.getContrast();
        saturationValue = adjustFilter.getSaturation();
        sharpnessValue = adjustFilter.getSharpness();
        faintValue = adjustFilter.getFaint();

        seekBarHelper.setProgress(brightnessValue);
    }

    /**
     * The selected item's key picks the field. For example, with contrast selected and progress
     * 40, both contrastValue and the filter's contrast become 40, the list rebinds so the label
     * reads 40, and the image renders again. fromUser is not checked, so every progress callback
     * is written through, whether or not the user moved the bar.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (adapter == null) {
            return;
        }

        switch (adapter.getSelectedItem().value) {
            case 0: {
                brightnessValue = progress;
                adjustFilter.setBrightness(brightnessValue);
                break;
            }
            case 1: {
                contrastValue = progress;
                adjustFilter.setContrast(contrastValue);
                break;
            }
            case 2: {
                saturationValue = progress;
                adjustFilter.setSaturation(saturationValue);
                break;
            }
            case 3: {
                sharpnessValue = progress;
                adjustFilter.setSharpness(sharpnessValue);
                break;
            }
            case 4: {
                faintValue = progress;
                adjustFilter.setFaint(faintValue);
                break;
            }
        }
        // Rebinds every item so bindItem copies the new value into its label and recomputes
        // whether that label is visible.
        adapter.notifyDataSetChanged();

        if (imageView != null) {
            imageView.requestRender();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onAdjustChanged(adjustFilter);
        }
    }

    @Override
    public void onDetach() {
        // Moves the selection back to the first item. The stored values and the filter stay as
        // they are.
        if (adapter != null) {
            adapter.resetSelection(0);
        }
    }

    @Override
    protected int getGuideFrom() {
        if (barType == BaseBarView.BarType.EDIT) {
            return 5;
        }

        return -1;
    }

    /**
     * The first click after the bar was hidden registers this view with the seek bar helper again,
     * since onVisibilityChanged removed it.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter == null) {
            return;
        }
        if (!seekBarHelper.isShowing()) {
            seekBarHelper.setListener(this);
        }

        // Runs before the switch. It stores the latest value into the item that was selected
        // before this click, then moves the selection to the clicked position.
        updateItem(position);
        switch (adapter.getItem(position).value) {
            case 0: {
                seekBarHelper.setProgress(brightnessValue);
                if (barType == BaseBarView.BarType.EDIT) {
                    // EDIT bars report the item name through StatsReporter. Any other bar type
                    // sends a "collage_adjust_c" event with the name under "eb_key1".
                    StatsReporter.reportAdjust("brightness");
                } else {
                    EventTracker.event("collage_adjust_c")
                            .put("eb_key1", "brightness")
                            .send();
                }
                break;
            }
            case 1: {
                seekBarHelper.setProgress(contrastValue);
                if (barType == BaseBarView.BarType.EDIT) {
                    StatsReporter.reportAdjust("contrast");
                } else {
                    EventTracker.event("collage_adjust_c")
                            .put("eb_key1", "contrast")
                            .send();
                }
                break;
            }
            case 2: {
                seekBarHelper.setProgress(saturationValue);
                if (barType == BaseBarView.BarType.EDIT) {
                    StatsReporter.reportAdjust("saturation");
                } else {
                    EventTracker.event("collage_adjust_c")
                            .put("eb_key1", "saturation")
                            .send();
                }
                break;
            }
            case 3: {
                seekBarHelper.setProgress(sharpnessValue);
                if (barType == BaseBarView.BarType.EDIT) {
                    StatsReporter.reportAdjust("sharpness");
                } else {
                    EventTracker.event("collage_adjust_c")
                            .put("eb_key1", "sharpness")
                            .send();
                }
                break;
            }
            case 4: {
                seekBarHelper.setProgress(faintValue);
                if (barType == BaseBarView.BarType.EDIT) {
                    StatsReporter.reportAdjust("faint");
                } else {
                    EventTracker.event("collage_adjust_c")
                            .put("eb_key1", "faint")
                            .send();
                }
                break;
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // While the bar is not visible it stops receiving seek bar callbacks, so progress changes
        // no longer reach this filter. The next item click registers it again.
        if (seekBarHelper != null && visibility != VISIBLE) {
            seekBarHelper.removeListener(this);
        }
    }

    /**
     * The value is written to the item selected before the click. position is used only for the
     * new selection.
     */
    private void updateItem(int position) {
        ListItem item = adapter.getSelectedItem();
        switch (item.value) {
            case 0:
                item.shownValue = brightnessValue;
                break;
            case 1:
                item.shownValue = contrastValue;
                break;
            case 2:
                item.shownValue = saturationValue;
                break;
            case 3:
                item.shownValue = sharpnessValue;
                break;
            case 4:
                item.shownValue = faintValue;
                break;
        }
        adapter.setSelectedPosition(position);
    }

    public String getStatisticsValue() {
        // Joins the five values as name#value pairs. For example, values 10, 20, 30, 40 and 50
        // give "brightness#10,contrast#20,saturation#30,sharpness#40,faint#50".
        return "brightness#" + brightnessValue
                + ",contrast#" + contrastValue
                + ",saturation#" + saturationValue
                + ",sharpness#" + sharpnessValue
                + ",faint#" + faintValue;
    }

    public void setOnAdjustChangedListener(OnAdjustChangedListener listener) {
        changeListener = listener;
    }

    @Override
    protected int getEditFun() {
        return R.id.adjust_bar;
    }
}
