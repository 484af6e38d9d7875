/*
 * Describes one GPUImage filter entry: a name, a drawable icon, an optional description and the
 * filter instance, plus the mutable checked and titleIndex fields.
 */
package com.velvoro.module.camera.bean;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;

import com.library.gpuimage.GPUImageFilter;
import com.velvoro.module.AppApplication;

public class FilterItem {
    public String name;
    @DrawableRes
    public int iconRes;
    public String description;
    public boolean checked;
    /**
     * Defaults to the application's resources. The five-argument constructor overwrites it; the
     * three-argument one keeps the default.
     */
    public Resources resources = AppApplication.getInstance().getResources();
    public GPUImageFilter filter;
    public int titleIndex;

    public FilterItem(String name, int iconRes, GPUImageFilter filter) {
        this.name = name;
        this.iconRes = iconRes;
        this.filter = filter;
    }

    public FilterItem(String name, String description, Resources resources, int iconRes, GPUImageFilter filter) {
        this.name = name;
        this.resources = resources;
        this.iconRes = iconRes;
        this.filter = filter;
        this.description = description;
    }
}
