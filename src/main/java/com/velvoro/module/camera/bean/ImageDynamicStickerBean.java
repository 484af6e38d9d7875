/*
 * Models one dynamic sticker entry in one of three ways: built from a local StickerInfo and ready
 * at once, as a style-only placeholder, or from remote download data with a given status. Equality
 * compares stickerId alone.
 */
package com.velvoro.module.camera.bean;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import unnamed.StickerInfo;

public class ImageDynamicStickerBean {
    public enum TYPE {
        NO_READY,
        DOWNLOADING,
        READY
    }

    public enum STYLE {
        NOT_USE,
        NORMAL
    }

    /**
     * Copies the icon and id from stickerInfo when it is non-null. A null info leaves iconRes at 0
     * and stickerId null, while status is still READY.
     */
    public ImageDynamicStickerBean(StickerInfo stickerInfo, String title) {
        this.status = TYPE.READY;
        this.style = STYLE.NORMAL;
        this.info = stickerInfo;
        if (stickerInfo != null) {
            iconRes = stickerInfo.getIconRes();
        }
        this.title = title;
        if (info != null) {
            stickerId = info.getId();
        }
    }

    /**
     * Placeholder entry: status stays NO_READY and every data field keeps its default.
     */
    public ImageDynamicStickerBean(@NonNull STYLE style) {
        this.style = style;
    }

    public ImageDynamicStickerBean(boolean rewardRequired, String iconUrl, String title, String downloadUrl, String stickerId, int version, @NonNull TYPE status) {
        this.rewardRequired = rewardRequired;
        this.status = status;
        style = STYLE.NORMAL;
        this.iconUrl = iconUrl;
        this.title = title;
        this.downloadUrl = downloadUrl;
        this.stickerId = stickerId;
        this.version = version;
    }

    public String title;
    public String downloadUrl;
    @DrawableRes
    public int iconRes;
    public String iconUrl;
    public String stickerId;
    public int version;
    public boolean rewardRequired;
    public StickerInfo info;

    @NonNull
    public TYPE status = TYPE.NO_READY;

    @NonNull
    public STYLE style = STYLE.NOT_USE;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // The cast and the id comparison are both inside the try. A non-bean argument, or a null
        // stickerId on this object, therefore yields false instead of throwing.
        try {
            ImageDynamicStickerBean other = (ImageDynamicStickerBean) obj;
            return stickerId.equals(other.stickerId);
        } catch (Exception e) {
            return false;
        }
    }
}
