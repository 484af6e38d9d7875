package com.velvoro.module.edit.bean;

import android.support.annotation.NonNull;

import photo.editor.pro.selfie.R;

import unnamed.PackageInfo;

/**
 * 贴纸包的数据bean
 */

public class StickerPackageDataBean {
    //下载状态
    public enum TYPE {
        NO_READY, DOWNLOADING, READY
    }
    /**
     * Hidden so that every instance comes from a constructor that sets the state.
     */
    private StickerPackageDataBean() {}
    public StickerPackageDataBean(String packageId, int iconRes, String title, String thumbUrl, @NonNull TYPE state) {
        this.status = state;
        this.packageId = packageId;
        this.iconRes = iconRes;
        this.title = title;
        this.thumbUrl = thumbUrl;
    }

    /**
     * A package built from PackageInfo starts READY. Its packageId stays null and iconRes keeps
     * the default icon.
     */
    public StickerPackageDataBean(PackageInfo packageInfo, String title, String thumbUrl) {
        this.status = TYPE.READY;
        this.packageInfo = packageInfo;
        this.title = title;
        this.thumbUrl = thumbUrl;
    }

    public @NonNull TYPE status = TYPE.NO_READY;
    public String packageId;
    public int iconRes = R.drawable.icon_photo_default;
    public PackageInfo packageInfo;
    public boolean selected;
    public String title;
    public String thumbUrl;

    /**
     * Null is a no-op. The copy is shallow, so packageInfo ends up shared between both beans.
     */
    public void copyFrom(StickerPackageDataBean sub){
        if (sub == null) return;
        this.status = sub.status;
        this.packageId = sub.packageId;
        this.packageInfo = sub.packageInfo;
        this.iconRes = sub.iconRes;
        this.selected = sub.selected;
        this.title = sub.title;
        this.thumbUrl = sub.thumbUrl;
    }
}
