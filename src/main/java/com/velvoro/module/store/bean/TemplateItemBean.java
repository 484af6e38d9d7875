/*
 * Template item read by TemplateDetailActivity, which loads the first preview entry and formats
 * templatePicCount into its text.
 */
package com.velvoro.module.store.bean;

import java.util.List;

public class TemplateItemBean extends ItemBean {
    public int templatePicCount;
    public List<String> detailPreviewImgList;
    public String storeBannerUrl;

    @Override public boolean isValid() {
        // Requires at least one preview image and a positive picture count on top of the base
        // checks.
        return super.isValid() &&
                detailPreviewImgList != null &&
                detailPreviewImgList.size() > 0 &&
                templatePicCount > 0;
    }
}
