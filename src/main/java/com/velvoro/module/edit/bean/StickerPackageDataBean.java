/*
 * Describes one sticker package: its download state, its source (a download URL or a PackageInfo),
 * icon, title, id and selection. copyFrom overwrites one bean in place from another.
 */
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
     * The no-argument constructor is private, so other classes must use one of the two
     * constructors below.
     */
    private StickerPackageDataBean() {}
    public StickerPackageDataBean(String downloadUrl, int iconRes, String title, String packageId, @NonNull TYPE state) {
        this.status = state;
        this.downloadUrl = downloadUrl;
        this.iconRes = iconRes;
        this.title = title;
        this.packageId = packageId;
    }

    /**
     * A package built from PackageInfo starts READY. Its downloadUrl stays null and iconRes keeps
     * the default icon.
     */
    public StickerPackageDataBean(PackageInfo packageInfo, String title, String packageId) {
        this.status = TYPE.READY;
        this.packageInfo = packageInfo;
        this.title = title;
        this.packageId = packageId;
    }

    /**
     * Field initializers run before each constructor body, so status starts as NO_READY and
     * iconRes as the default icon until a constructor overwrites them.
     */
    public @NonNull TYPE status = TYPE.NO_READY;
    public String downloadUrl;
    public int iconRes = R.drawable.icon_photo_default;
    public PackageInfo packageInfo;
    public boolean selected;
    public String title;
    public String packageId;

    /**
     * A null other leaves this bean unchanged. packageInfo is copied by reference, so both beans
     * then share one PackageInfo.
     */
    public void copyFrom(StickerPackageDataBean other){
        if (other == null) return;
        this.status = other.status;
        this.downloadUrl = other.downloadUrl;
        this.packageInfo = other.packageInfo;
        this.iconRes = other.iconRes;
        this.selected = other.selected;
        this.title = other.title;
        this.packageId = other.packageId;
    }
}
