/*
 * Validatable wrapper around a single image URL.
 */
package com.velvoro.module.store.bean;

import android.text.TextUtils;

public class ImageUrlBean extends ValidatableBean {

    public String url;

    /**
     * Only the "http" prefix is checked, so "https" URLs also pass.
     */
    @Override public boolean isValid() {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }
}
