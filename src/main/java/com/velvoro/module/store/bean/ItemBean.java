/*
 * Base for store items, holding the title, package, plugin version, URL and reward fields, with a
 * validity check that subclasses extend or replace. Being Serializable lets a template item travel
 * as an intent extra.
 */
package com.velvoro.module.store.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ItemBean extends ValidatableBean implements Serializable {

    /**
     * Values stored in cornerTag.
     */
    public static final String CORNER_TAG_HOT = "1";
    public static final String CORNER_TAG_NEW = "2";

    public String title;
    public String packageName;
    public int pluginVersion;
    public String downloadUrl;
    public String storeImageUrl;
    public String cornerTag;
    public String homeBannerUrl;
    public boolean needReward;

    /**
     * Every listed field must be set; plugin version 0 or below fails.
     */
    @Override public boolean isValid() {
        return !TextUtils.isEmpty(title) &&
                !TextUtils.isEmpty(packageName) &&
                pluginVersion > 0 &&
                isUrl(downloadUrl) &&
                isUrl(storeImageUrl);
    }

    protected boolean isUrl(String url) {
        return url != null && url.startsWith("http");
    }
}
