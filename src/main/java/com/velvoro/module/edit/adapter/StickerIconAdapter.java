/*
 * Shows a row of sticker icons, each drawn from an IconBean that carries its image, its download
 * state and a selection flag. Binding paints the icon and shows or hides a download badge and a
 * selection marker. setSelectedPosition rewrites the selected flag of every bean and then rebinds
 * the list. While the adapter is attached to a RecyclerView it listens to ResDownloadManager, and
 * a finished download turns each matching bean READY and refreshes the list. Position 0 uses its
 * own layout.
 */
package com.velvoro.module.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.green.download.DownloadListener;
import com.velvoro.module.store.ResDownloadManager;

import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BaseListAdapter;
import unnamed.DownloadTask;
import unnamed.ViewHolder;

/**
 * 贴纸的icon
 */

public class StickerIconAdapter<T extends StickerIconAdapter.IconBean> extends BaseListAdapter<T> {

    public StickerIconAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public void bindItem(ViewHolder holder, int position, T bean) {
        // The item is read again by position, and the bean argument is not used. The drawable is
        // set after the resource id, so a bean that has both shows the drawable.
        IconBean iconBean = getItem(position);
        ImageView view = holder.findView(R.id.icon);
        if (iconBean.iconRes != 0) {
            view.setImageResource(iconBean.iconRes);
        }
        if (iconBean.iconDrawable != null) {
            view.setImageDrawable(iconBean.iconDrawable);
        }
        //下载提示
        ImageView downloadIndicator = holder.findView(R.id.download_indicator);
        View selected = holder.findView(R.id.position_indicator);
        // Only NO_READY shows the badge, while READY and a null state hide it. INVISIBLE keeps the
        // badge's space, so the cell does not shift when the state changes.
        if (iconBean.state == IconBean.TYPE.NO_READY) {
            downloadIndicator.setVisibility(View.VISIBLE);
        } else {
            downloadIndicator.setVisibility(View.INVISIBLE);
        }
        //是否被选中
        if (iconBean.selected) {
            selected.setVisibility(View.VISIBLE);
        } else {
            selected.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only the bean at index becomes selected. An index outside the list, such as -1, clears every
     * selection.
     */
    public void setSelectedPosition(int index) {
        for (int i = 0; i < items.size(); i++) {
            IconBean iconBean = items.get(i);
            if (i == index) {
                iconBean.selected = true;
            } else {
                iconBean.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutRes(int viewType) {
        // Type 2, which is every position after the first, gets the regular cell. Any other type
        // gets the first-cell layout, and getItemViewType returns that only for position 0.
        if (viewType == 2) {
            return R.layout.item_rv_sticker_icon;
        }
        return R.layout.item_rv_sticker_icon_first;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is registered only while the adapter is attached, and
        // onDetachedFromRecyclerView removes it again.
        ResDownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ResDownloadManager.getInstance().removeListener(downloadListener);
    }

    private DownloadListener.DownloadCallback downloadListener = new DownloadListener.DownloadCallback() {

        @Override
        public void onComplete(DownloadTask task, int elapsedMillis) {
            // Only a finished download arrives here (a failure comes through onError), so every
            // item whose taskId equals the task's id becomes READY. A null taskId matches only a
            // null id.
            for (IconBean item : items) {
                if (TextUtils.equals(item.taskId, task.getTaskId())) {
                    item.state = IconBean.TYPE.READY;
                }
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Plain holder whose fields are set directly. state has no default, so a bean that is never
     * given a state counts as not NO_READY and shows no badge.
     */
    public static class IconBean {
        public int iconRes;
        public Drawable iconDrawable;
        public String taskId;
        public boolean selected;
        //下载状态
        public enum TYPE {
            NO_READY, READY
        }
        public TYPE state;
    }
}
