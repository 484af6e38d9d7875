/*
 * Store item for dynamic stickers, which adds an icon URL.
 */
package com.velvoro.module.store.bean;

import android.text.TextUtils;

public class DynamiStickerItemBean extends ItemBean {

    public String iconImageUrl;

    @Override
    public boolean isValid() {
        // Replaces ItemBean's check instead of extending it: title and storeImageUrl are not
        // required, but the icon URL must start with http.
        return !TextUtils.isEmpty(packageName) &&
                pluginVersion > 0 &&
                isUrl(downloadUrl) &&
                isUrl(iconImageUrl);
    }
}
