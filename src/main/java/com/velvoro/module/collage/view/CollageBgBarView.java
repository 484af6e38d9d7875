/*
 * Background bar for the collage editor. It has two tabs that share one RecyclerView: a picture
 * tab with four style tiles in a single grid row, and a color tab with a horizontal list of colors
 * read from a resource array. onFinishInflate finds the views, builds both adapters and opens the
 * picture tab, and switchTab swaps the layout manager and adapter when the tab changes. An item
 * click highlights that item in one adapter and clears the other, then reports either a drawable
 * id or a color to the CollageBgChangeListener. onDetach puts the selections and tab back to their
 * starting state.
 */
package com.velvoro.module.collage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.view.CircleColorView;
import com.velvoro.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.EventTracker;
import unnamed.ViewHolder;

/**
 * DES  拼贴背景条界面
 */
public class CollageBgBarView extends BaseBarView implements View.OnClickListener, BaseListAdapter.OnItemClickListener {

    private AppCompatImageView                          pictureButton;
    private AppCompatImageView                          colorButton;
    private TextView                                    pictureIndicator;
    private TextView                                    colorIndicator;
    private RecyclerView                                barRecycler;
    /**
     * Entry i pairs with backgroundResIds[i], so both arrays must keep the same length and order;
     * for example, clicking position 2 shows icon_mosaic_style4 and reports bg_mosaic_style4.
     */
    private SelectableListAdapter.ListItem[]            styleItems      = {new SelectableListAdapter.ListItem(1, R.drawable.icon_mosaic_style2, 0),
            new SelectableListAdapter.ListItem(2, R.drawable.icon_mosaic_style3, 0), new SelectableListAdapter.ListItem(3, R.drawable.icon_mosaic_style4, 0),
            new SelectableListAdapter.ListItem(4, R.drawable.icon_mosaic_style5, 0)};
    /**
     * Drawables handed to the listener, indexed by the clicked picture position.
     */
    private int[]                                       backgroundResIds = {R.drawable.bg_mosaic_style2, R.drawable.bg_mosaic_style3,
            R.drawable.bg_mosaic_style4, R.drawable.bg_mosaic_style5};
    /**
     * Filled in the constructor, so it already exists when onFinishInflate builds colorAdapter
     * from it.
     */
    private List<SelectableListAdapter.ListItem>        colors;
    private BgColorAdapter                              colorAdapter;
    private SelectableListAdapter                       pictureAdapter;

    /**
     * Last clicked position for each tab; onDetach sets both back to 0.
     */
    private int selectedPicture = 0;
    private int selectedColor   = 0;

    private CollageBgChangeListener changeListener;

    @Override
    protected int getEditFun() {
        return R.id.collage_bg_bar;
    }

    /**
     * Adds the swatch color on top of the base selectable binding; in this adapter ListItem.value
     * holds an ARGB color, not a drawable.
     */
    static class BgColorAdapter extends SelectableListAdapter {

        BgColorAdapter( Context context, int layoutId, List<ListItem> items, int selectedPosition ) {
            super(context, layoutId, items, selectedPosition);
        }

        @Override
        public void bindItem( ViewHolder holder, int position, ListItem item ) {
            super.bindItem(holder, position, item);
            CircleColorView colorView = holder.findView(R.id.item_color_view);
            colorView.setColor(item.value);
        }
    }

    public CollageBgBarView( Context context ) {
        this(context, null);
    }

    public CollageBgBarView( Context context, AttributeSet attrs ) {
        this(context, attrs, 0);
    }

    public CollageBgBarView( Context context, AttributeSet attrs, int defStyleAttr ) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        // Loaded here because setupAdapters, called from onFinishInflate, passes this list to the
        // color adapter.
        colors = loadColors();
    }

    private List<SelectableListAdapter.ListItem> loadColors() {
        TypedArray colorTypeArray = getResources().obtainTypedArray(R.array.text_color_array);
        int length = colorTypeArray.length();
        List<SelectableListAdapter.ListItem> result = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            SelectableListAdapter.ListItem listItem = new SelectableListAdapter.ListItem();
            // An entry that is missing or not a color becomes 0 through the default argument.
            listItem.value = colorTypeArray.getColor(i, 0);
            result.add(listItem);
        }
        // The TypedArray must be recycled after use; each color has already been copied into its
        // ListItem.
        colorTypeArray.recycle();
        return result;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pictureButton = findViewById(R.id.bg_picture);
        colorButton = findViewById(R.id.bg_color);
        pictureIndicator = findViewById(R.id.bg_picture_indicator);
        colorIndicator = findViewById(R.id.bg_color_indicator);
        barRecycler = findViewById(R.id.bg_bar_rv);
        // The adapters must exist before the onClick below, which attaches pictureAdapter.
        setupAdapters();
        pictureButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        // If the picture button is not already selected, this passes the guard in switchTab and
        // opens the picture tab with its grid layout.
        onClick(pictureButton);
        barRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged( @NonNull RecyclerView recyclerView, int newState ) {
                super.onScrollStateChanged(recyclerView, newState);
                // The event is sent only when a drag or fling settles, once per scroll, and names
                // the tab by the class of the adapter currently attached.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                EventTracker.event("collage_bg_slide_o").put("eb_key1", recyclerView.getAdapter() instanceof BgColorAdapter ? "color" : "picture")
                                  .send();
            }
        });
    }

    private void setupAdapters() {
        // Colors start with position 0 highlighted, while pictures start with nothing highlighted
        // (-1).
        this.colorAdapter = new BgColorAdapter(getContext(), R.layout.item_rv_collage_bg_color, colors, 0);
        colorAdapter.setOnItemClickListener(this);
        // The new ArrayList wraps styleItems, so the adapter does not hold the fixed-size list
        // that Arrays.asList returns.
        pictureAdapter = new SelectableListAdapter(getContext(), R.layout.item_rv_collage_pic_bg_bar, new ArrayList<>(Arrays.asList(styleItems)), -1);
        pictureAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick( View v ) {
        switchTab(v);
    }

    /**
     * Each branch runs only when moving to the other tab, so tapping the active tab does not
     * replace the layout manager or reattach the adapter.
     */
    private void switchTab( View v ) {
        if (v == pictureButton && !pictureButton.isSelected()) {
            pictureButton.setSelected(true);
            pictureIndicator.setSelected(true);
            colorButton.setSelected(false);
            colorIndicator.setSelected(false);
            // The span count equals the number of tiles, so all four fit in one row.
            barRecycler.setLayoutManager(new GridLayoutManager(getContext(), styleItems.length));
            barRecycler.setAdapter(pictureAdapter);
        } else if (v == colorButton && !colorButton.isSelected()) {
            pictureButton.setSelected(false);
            pictureIndicator.setSelected(false);
            colorButton.setSelected(true);
            colorIndicator.setSelected(true);
            barRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            barRecycler.setAdapter(colorAdapter);
        }
    }

    @Override
    public void onItemClick( View view, int position ) {
        // Clicks that arrive before onFinishInflate has built the adapters are ignored.
        if (pictureAdapter == null || colorAdapter == null) {
            return;
        }
        // Selection is exclusive across tabs: highlighting an item in one adapter clears the other
        // with -1.
        if (pictureButton.isSelected()) {
            pictureAdapter.setSelectedPosition(position);
            colorAdapter.setSelectedPosition(-1);
        } else {
            pictureAdapter.setSelectedPosition(-1);
            colorAdapter.setSelectedPosition(position);
        }
        // The bounds check keeps position valid for backgroundResIds, which has the same length as
        // the picture list.
        if (pictureButton.isSelected() && position < pictureAdapter.getItemCount()) {
            selectedPicture = position;
            EventTracker.event("collage_bg_c").put("eb_key1", "picture").put("eb_key2", position).send();
            if (changeListener != null) {
                changeListener.onPictureChanged(backgroundResIds[position], position);
            }
        } else if (colorButton.isSelected()) {
            // The position indexes colors, the same list the color adapter shows.
            selectedColor = position;
            EventTracker.event("collage_bg_c").put("eb_key1", "color").put("eb_key2", position).send();
            if (changeListener != null) {
                changeListener.onColorChanged(colors.get(position).value, position);
            }
        }
    }

    @Override
    public void onDetach() {
        // Restores the starting state: color 0 highlighted, no picture highlighted, and the
        // picture tab shown. switchTab changes nothing if that tab is already active.
        if (colorAdapter != null) {
            colorAdapter.resetSelection(0);
        }
        if (pictureAdapter != null) {
            pictureAdapter.resetSelection(-1);
        }
        selectedPicture = 0;
        selectedColor = 0;
        switchTab(pictureButton);
    }

    public void setOnCollageBgChangeListener( CollageBgChangeListener changeListener ) {
        this.changeListener = changeListener;
    }

    public interface CollageBgChangeListener {
        void onPictureChanged( int pictureResId, int position );

        void onColorChanged( int color, int position );
    }

}
