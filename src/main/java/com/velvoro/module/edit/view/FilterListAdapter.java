/*
 * Builds one flat list from FilterManager: the original filter at position 0, then every installed
 * group's filters in group order. The groups are kept alongside so that a package id can be turned
 * into a list position. One selected position is tracked and drawn as the selected state of the
 * cell and its label. Each filter bar creates its own instance, so their selections are not
 * shared.
 */
package com.velvoro.module.edit.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.green.utils.DensityUtils;
import com.velvoro.module.camera.bean.FilterGroup;
import com.velvoro.module.camera.bean.FilterItem;

import java.util.ArrayList;
import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.BitmapLoader;
import unnamed.FilterManager;
import unnamed.ViewHolder;

/**
 * The filters of the filter bars: the original first, then each installed package's filters. One
 * is selected.
 */
class FilterListAdapter extends BaseListAdapter<FilterItem> {

    /**
     * Kept in the same order as their filters appear in items after the original; indexOfPackage
     * depends on that.
     */
    private final List<FilterGroup> groups = new ArrayList<>();
    /**
     * Index into items; load always sets it back to 0.
     */
    private int selectedPosition;

    FilterListAdapter(Context context) {
        super(context, new ArrayList<FilterItem>());
        load(false);
    }

    /**
     * Reads the installed filters again (reload) or from FilterManager's last load; the selection
     * goes back to the original.
     */
    void load(boolean reload) {
        // Both lists are cleared together, so a reload leaves no stale entries and groups stay in
        // step with items.
        items.clear();
        groups.clear();
        items.add(FilterManager.originalFilter);
        groups.addAll(FilterManager.getInstance().loadFilterGroups(reload));
        for (FilterGroup group : groups) {
            items.addAll(group.filters);
        }
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    /**
     * The position of the first filter of the package with this id, or -1.
     */
    int indexOfPackage(String packageId) {
        // Starts at 1 to step over the original. Example: with groups of 4 and 6 filters, the
        // second group's first filter is at 1 + 4 = 5.
        int index = 1;
        for (FilterGroup group : groups) {
            // A matching group with no filters does not return; it adds 0, and the search goes on,
            // possibly ending at -1.
            if (TextUtils.equals(group.packageId, packageId) && !group.filters.isEmpty()) {
                return index;
            }
            index += group.filters.size();
        }
        return -1;
    }

    void setSelectedPosition(int position) {
        // No range check here, so the position must be valid for items or getSelectedItem will
        // throw.
        selectedPosition = position;
        // Redraws the whole list because both the old and the new highlight must change.
        notifyDataSetChanged();
    }

    FilterItem getSelectedItem() {
        return items.get(selectedPosition);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return R.layout.item_rv_edit_filter;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, FilterItem item) {
        holder.getItemView().setSelected(position == selectedPosition);
        ImageView image = holder.findView(R.id.item_img);
        // Cleared first so a recycled cell does not show its previous icon while the new one
        // loads.
        image.setImageDrawable(null);
        int size = DensityUtils.dpToPx(context, 56f);
        BitmapLoader.loadPluginImage(image, item.resources, item.iconRes, size, size);
        TextView text = holder.findView(R.id.item_txt);
        text.setText(item.name);
        text.setSelected(position == selectedPosition);
    }
}
