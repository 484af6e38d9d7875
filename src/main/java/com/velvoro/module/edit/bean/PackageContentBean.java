/*
 * Plain holder for one content entry, with its indexes, icon and placeholder ids, title, and the
 * Resources its images load from.
 */
package com.velvoro.module.edit.bean;

import android.content.res.Resources;

/**
 * 几种高级效果的内容列表
 */

public class PackageContentBean {
    public int index;
    public int iconRes;
    public int placeholderRes;
    public int cellIndex;
    public String title;
    public Resources resources;
}
