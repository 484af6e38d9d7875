/*
 * Lists the contents of a sticker package as square images that BitmapLoader loads from each
 * PackageContentBean's resources. The adapter extends the raw BaseListAdapter, so its Object
 * overrides cast to T and hand off to the typed bindItem and to getContentItem.
 */
package com.velvoro.module.edit.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.green.utils.DensityUtils;
import com.velvoro.module.edit.bean.PackageContentBean;

import java.util.List;

import photo.editor.pro.selfie.R;

import unnamed.BitmapLoader;
import unnamed.ViewHolder;
import unnamed.BaseListAdapter;

/**
 * 贴纸选择的内容列表
 */

public class StickerPackageAdapter<T extends PackageContentBean> extends BaseListAdapter {

    @Override
    public void bindItem(ViewHolder holder, int position, Object bean) {
        // The cast is unchecked, so an element of the wrong type only fails when the typed
        // overload reads its fields.
        bindItem(holder, position, (T) bean);
    }

    @Override
    public Object getItem(int position) {
        return getContentItem(position);
    }

    public StickerPackageAdapter(Context context, List items) {
        super(context, items);
    }

    public void bindItem(ViewHolder holder, int position, T bean) {
        ImageView view = holder.findView(R.id.image_view);
        // The bean argument is not used, and the item is fetched again by position.
        T item = getContentItem(position);
        // The same 48dp value, converted to pixels, is passed as both width and height.
        int size = DensityUtils.dpToPx(context, 48.0F);
        BitmapLoader.loadPluginImage(view, item.resources, item.placeholderRes, size, size);
    }

    @Override
    public int getLayoutRes(int viewType) {
        return R.layout.item_vp_sticker_package_content;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * 获取对应的列表Item
     * @param tabPosition
     * @return 越界或列表为空时返回null
     */
    public T getContentItem(int tabPosition) {
        // Only the upper bound is checked here, so callers must pass a position that is not
        // negative.
        if (items.size() > 0 && tabPosition < items.size()) {
            return (T) items.get(tabPosition);
        }
        return null;
    }
}
