/*
 * Store item for a filter set, carrying per-filter names, paired preview images and banner data,
 * plus a stricter validity check.
 */
package com.velvoro.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class FilterItemBean extends ItemBean {

    public List<String> detailNameList;

    public List<String> detailPreviewImgList;

    public String squareBannerUrl;

    public String storeFilterSetName;

    public int storeNameBgColor;


    @Override public boolean isValid() {
        // Each name needs exactly two preview images. For example, 3 names require 6 previews,
        // while 3 names with 5 previews fail the even-count check.
        return super.isValid() &&
                !TextUtils.isEmpty(storeFilterSetName) &&
                (detailPreviewImgList != null &&
                        detailPreviewImgList.size() > 0 &&
                        detailPreviewImgList.size()%2 == 0) &&
                (detailNameList != null &&
                        detailNameList.size() > 0 &&
                        detailNameList.size() * 2 == detailPreviewImgList.size());
    }
}
