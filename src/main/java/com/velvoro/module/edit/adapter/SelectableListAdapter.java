/*
 * A list adapter that shows each item's optional icon and text from resource ids and carries a
 * selected flag onto the row and its child views. selectedPosition and the items' selected flags
 * are kept together by selectItem, setSelectedPosition and resetSelection. setSelectedPosition
 * notifies only the rows whose flag changed, while resetSelection redraws the whole list.
 */
package com.velvoro.module.edit.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.ViewHolder;

@SuppressWarnings("unchecked")
public class SelectableListAdapter<T extends SelectableListAdapter.ListItem> 
                                                                extends BaseListAdapter<T> {

    @LayoutRes
    private int layoutRes;
    /**
     * -1 means nothing is selected, and getSelectedItem then returns null.
     */
    private int selectedPosition = 0;
    
    public SelectableListAdapter(Context context, @LayoutRes int resId, List<T> items) {
        super(context, items);
        
        layoutRes = resId;
    }

    public SelectableListAdapter(Context context, int resId, 
                                 List<T> items, int initialPos) {
        super(context, items);
        
        layoutRes = resId;
        
        // With -1, selectItem returns early. setSelectedPosition(-1) then clears any item already
        // flagged, since selectedPosition is still 0 at that point.
        selectItem(initialPos);
        if (initialPos == -1) {
            setSelectedPosition(-1);
        }
    }

    @Override
    public int getLayoutRes(int pos) {
        return layoutRes;
    }

    @Override
    public void bindItem(ViewHolder holder, int position, T item) {
        // The row and both child views get the selected state so that their backgrounds can style
        // the chosen row.
        holder.getItemView().setSelected(item.selected);

        View itemImg = holder.findView(R.id.item_img);
        if (itemImg != null) {
            // A resource id of 0 hides the view. Otherwise the view is shown and filled.
            itemImg.setVisibility(item.iconRes == 0 ? View.GONE : View.VISIBLE);
            if (item.iconRes != 0) {
                ((ImageView) itemImg).setImageResource(item.iconRes);
            }
            itemImg.setSelected(item.selected);
        }

        View itemTxt = holder.findView(R.id.item_txt);
        if (itemTxt != null) {
            itemTxt.setVisibility(item.textRes == 0 ? View.GONE : View.VISIBLE);
            if (item.textRes != 0) {
                ((TextView) itemTxt).setText(item.textRes);
            }
            itemTxt.setSelected(item.selected);
        }
    }
    
    @Override
    public T getItem(int position) {
        // Returns null for a missing or empty list, or for a position at or past the end.
        if (items == null || items.size() <= 0 || position >= items.size()) {
            return null;
        }
        
        return items.get(position);
    }

    /**
     * Only sets the index and that one flag. It neither clears other items nor notifies; its
     * callers handle that.
     */
    private void selectItem(int pos) {
        if (pos == -1) {
            return;
        }
        
        selectedPosition = pos;
        items.get(selectedPosition).selected = true;
    }
    
    /**
     * Selecting the current position returns early with no notifications. Moving from 1 to 3
     * clears and notifies row 1, then sets and notifies row 3. A negative value clears every
     * flagged row.
     */
    public void setSelectedPosition(int selectedPos) {
        if (selectedPosition == selectedPos) {
            return;
        }
        
        if (selectedPos >= 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    items.get(i).selected = false;
                    notifyItemChanged(i);
                }
            }
            
            items.get(selectedPos).selected = true;
            notifyItemChanged(selectedPos);
            
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).selected) {
                    items.get(i).selected = false;
                    notifyItemChanged(i);
                }
            }
        }
        
        selectedPosition = selectedPos;
    }
    
    /**
     * Clears every item's flag and shown value. With -1 nothing is selected afterwards.
     */
    public void resetSelection(int selectedPos) {
        for (ListItem tag : items) {
            tag.reset();
        }
        
        if (selectedPos == -1) {
            selectedPosition = -1;
            notifyDataSetChanged();
            return;
        }
        
        selectItem(selectedPos);
        notifyDataSetChanged();
    }
    
    public ListItem getSelectedItem() {
        if (selectedPosition < 0) {
            return null;
        }
        
        return items.get(selectedPosition);
    }

    public static class ListItem {
        @DrawableRes
        public int iconRes;
        
        @StringRes
        public int textRes;
        
        /**
         * A value shown with the item; -1 means none is set, and reset restores it.
         */
        public int shownValue = -1;

        public int value;
        public boolean selected;

        public ListItem() {}
        
        public ListItem(int value, int iconRes, int textRes) {
            this.value = value;
            this.iconRes = iconRes;
            this.textRes = textRes;
        }
        
        /**
         * Restores the defaults that resetSelection relies on before it reselects.
         */
        public void reset() {
            selected = false;
            shownValue = -1;
        }
    }
    
}
