/*
 * Shows a horizontal, selectable row of tool entries in one of three sets and reports the chosen
 * entry to a listener. showBar must run first, because it builds the SelectableListAdapter that
 * the other methods use; until then each of them returns without effect. Clicks from the adapter
 * come back to onItemClick, which moves the selection and passes the entry's value, an R.id view
 * id, to ItemSelectListener. ensureAddItem and removeAddItem change the current adapter's list in
 * place and find the add entry by its text resource.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.editor.pro.selfie.R;

import com.velvoro.module.edit.adapter.SelectableListAdapter;
import com.velvoro.module.edit.adapter.SelectableListAdapter.ListItem;

import unnamed.BaseListAdapter;
import unnamed.EventTracker;

public class EditBarView extends RelativeLayout implements BaseListAdapter.OnItemClickListener {

    private static final ListItem[] editBarItems = new ListItem[]{
            new ListItem(R.id.view_beauty_bar, R.drawable.icon_edit_bar_body, R.string.edit_bar_beauty),
            new ListItem(R.id.second_bar_edit, R.drawable.icon_edit_bar_edit, R.string.edit_bar_edit),
    };

    /**
     * The last entry is the add entry, and ensureAddItem takes it from that position, so it must
     * stay last.
     */
    private static final ListItem[] collageBarItems = new ListItem[]{
            new ListItem(R.id.collage_choose_bar, R.drawable.icon_collage_template, R.string.edit_bar_collage),
            new ListItem(R.id.collage_border_bar, R.drawable.icon_collage_frame, R.string.edit_bar_border),
            new ListItem(R.id.collage_bg_bar, R.drawable.icon_collage_bg, R.string.edit_bar_background),
            new ListItem(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ListItem(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ListItem(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),
            new ListItem(R.id.collage_media_add, R.drawable.icon_collage_add, R.string.edit_bar_add),
    };

    private static final ListItem[] templateBarItems = new ListItem[]{
            new ListItem(R.id.template_choose_bar, R.drawable.icon_poster_templet_b, R.string.edit_bar_template),
            new ListItem(R.id.text_choose_bar, R.drawable.icon_edit_bar_text, R.string.edit_bar_text),
            new ListItem(R.id.view_mosaic_bar, R.drawable.icon_edit_bar_mosaic, R.string.edit_bar_mosaic),
            new ListItem(R.id.adjust_bar, R.drawable.icon_edit_bar_adjust, R.string.edit_bar_adjust),
    };

    /**
     * Replaced on every showBar call and null until the first call, which is the state each public
     * method checks for.
     */
    private SelectableListAdapter adapter;

    private ItemSelectListener listener;

    public void setOnEditBarClickListener(ItemSelectListener l) {
        this.listener = l;
    }

    public EditBarView(Context context) {
        super(context);
    }

    public EditBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public int[] getTransitionExcludeId() {
        return new int[]{R.id.edit_bar_rv};
    }

    /**
     * Rebuilds the row from scratch for the given type, with a new horizontal layout manager, a
     * new adapter and a new scroll listener. Any type other than COLLAGE or TEMPLATE, including
     * null, falls to the last branch and shows the edit entries.
     */
    public void showBar(BarType type) {
        RecyclerView recyclerView = findViewById(R.id.edit_bar_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Removing the earlier listeners keeps repeated showBar calls from stacking them, so each
        // time scrolling stops only one event is sent.
        recyclerView.clearOnScrollListeners();
        if (type == BarType.COLLAGE) {
            // Copied into an ArrayList so that adding or removing the add entry changes this bar's
            // list and not the shared static array.
            List<ListItem> items = new ArrayList<>(Arrays.asList(collageBarItems));
            adapter = new SelectableListAdapter<>(getContext(), R.layout.item_rv_collage_bar, items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            EventTracker.event("collage_slide_o").send();
                            break;
                    }
                }
            });

            // Clears any selection and then selects position 0, so a fresh bar opens with its
            // first entry highlighted, here the collage entry.
            selectItem(-1);
            selectItem(0);
        } else if(type == BarType.TEMPLATE) {
            List<ListItem> items = new ArrayList<>(Arrays.asList(templateBarItems));
            adapter = new SelectableListAdapter<>(getContext(), R.layout.item_rv_collage_bar, items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            EventTracker.event("template_slide_o").send();
                            break;
                    }
                }
            });

            selectItem(-1);
            selectItem(0);
        } else {
            adapter = new SelectableListAdapter<>(getContext(), R.layout.item_rv_edit_bar, Arrays.asList(editBarItems));
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            EventTracker.event("edit_slide_o").send();
                            break;
                    }
                }
            });

            selectItem(-1);
            selectItem(0);
        }
    }

    /**
     * Finds the first entry whose value equals the given id and selects it. With no match the
     * selection stays as it was. Example: on the TEMPLATE bar, R.id.adjust_bar matches at position
     * 3.
     */
    public void selectItemById(int value) {
        if (adapter == null) return;

        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).value == value) {
                selectItem(i);
                return;
            }
        }

    }

    public void selectItem(int position) {
        if (adapter == null) return;

        adapter.setSelectedPosition(position);
    }

    public void clearSelection() {
        if (adapter == null) return;

        // Position -1 means no entry is selected, the same value showBar uses before it selects
        // the first entry.
        adapter.setSelectedPosition(-1);
    }

    /**
     * Appends the add entry to the end of the current list unless an entry with the add label is
     * already there, so repeated calls never create a duplicate. Example: a collage bar with its
     * add entry removed holds 6 entries, so the entry goes in at index 6.
     */
    public void ensureAddItem() {
        if (adapter == null) return;

        int count = adapter.getItemCount();
        boolean shouldAdd = true;
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).textRes == R.string.edit_bar_add) {
                shouldAdd = false;
                break;
            }
        }

        if (shouldAdd) {
            // the "add" item is the last entry of the collage bar
            adapter.addItem(count, collageBarItems[collageBarItems.length - 1]);
        }
    }

    /**
     * Removes the first entry whose label is the add label and then stops. If there is no such
     * entry, nothing changes.
     */
    public void removeAddItem() {
        if (adapter == null) return;

        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).textRes == R.string.edit_bar_add) {
                adapter.removeItem(i);
                return;
            }
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // The adapter and the listener must both be set, or the click neither changes the
        // selection nor gets reported.
        if (adapter == null || listener == null) return;

        selectItem(position);

        // Reports the entry's value, the R.id view id from the item arrays, not its position.
        listener.onItemSelected(adapter.getItem(position).value);
    }

    public interface ItemSelectListener {
        void onItemSelected(int viewId);
    }
    public enum BarType{
        EDIT,
        COLLAGE,
        TEMPLATE
    }
}
