/*
 * The dialog wires a FilterBarView to a preview ImageView. showWithFilter supplies the photo and
 * the collage's base filter group. Each pick in the bar comes back through onFilterChanged, which
 * renders the photo again and hands the result to the select listener. One GPUImage renders every
 * preview.
 */
package com.velvoro.module.collage.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.velvoro.module.edit.view.FilterBarView;
import com.velvoro.module.store.activity.StoreActivity;

import photo.editor.pro.selfie.R;

import unnamed.FilterManager;

/**
 * Picks a filter of one collage photo: the filter list (with the shop entry) and a preview of the
 * photo with the collage's filters and the picked one. Each pick is reported with its preview;
 * the original reports a null filter.
 */
public class CollageFilterDialog extends Dialog implements FilterBarView.OnFilterChangedListener {

    public interface FilterSelectListener {
        void onFilterSelected(GPUImageFilter filter, Bitmap preview);
    }

    private final GPUImage gpuImage;
    private final ImageView preview;
    private final FilterBarView filterBar;
    private FilterSelectListener selectListener;
    private GPUImageFilterGroup baseFilters;
    private Bitmap source;

    public CollageFilterDialog(Activity activity) {
        super(activity, R.style.TransparentDialog);
        setContentView(R.layout.dialog_collage_filter);
        gpuImage = new GPUImage(activity);
        preview = findViewById(R.id.collage_filter_preview);
        filterBar = findViewById(R.id.collage_filter_bar);
        filterBar.setOnFilterChangedListener(this);
        // Done only closes the dialog; the last pick was already reported when it was made.
        findViewById(R.id.collage_filter_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setStoreEnterClickListener(StoreActivity.TabSelectListener listener) {
        filterBar.setStoreEnterClickListenter(listener);
    }

    public void setOnFilterSelectListener(FilterSelectListener listener) {
        selectListener = listener;
    }

    /**
     * The photo src under the collage's filters base, with its own filter selected (may be null).
     */
    public void showWithFilter(GPUImageFilterGroup base, GPUImageFilter selected, Bitmap src) {
        // Picks are ignored until this has given a photo, so it must be called before the bar is
        // used.
        baseFilters = base;
        source = src;
        preview.setImageBitmap(render(selected));
    }

    /**
     * Picks the first filter of the installed package with this id.
     */
    public void setEnterFuncData(String packageId) {
        filterBar.setEnterFuncData(packageId);
    }

    public void reloadFilters() {
        filterBar.reloadFilters();
    }

    @Override
    public void onFilterChanged(GPUImageFilter filter) {
        // Without a photo there is nothing to render, and the listener is not told of the pick.
        if (source == null) {
            return;
        }
        // The bar's original entry becomes null, so only the base filters apply and the listener
        // is told the photo has no filter of its own.
        GPUImageFilter chosen = filter == FilterManager.originalFilter.filter ? null : filter;
        Bitmap result = render(chosen);
        preview.setImageBitmap(result);
        if (selectListener != null) {
            selectListener.onFilterSelected(chosen, result);
        }
    }

    private Bitmap render(GPUImageFilter selected) {
        // A fresh group is built each time and the base filters are added to it by reference, so
        // the caller's base group is not changed.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (baseFilters != null) {
            for (GPUImageFilter filter : baseFilters.getFilters()) {
                group.addFilter(filter);
            }
        }
        if (selected != null) {
            group.addFilter(selected);
        }
        // With no filter at all, the source bitmap itself comes back, so the preview and the
        // listener get that same object.
        return group.getFilters().isEmpty() ? source : gpuImage.getBitmapWithFilterApplied(source, group);
    }
}
