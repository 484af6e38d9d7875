/*
 * Named group of store categories with an order value.
 */
package com.velvoro.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class StoreGroupBean {
    public int order;
    public String name;
    public List<CategoryBean> categories;

    /**
     * Only checks that the category list is non-empty; each category's own isValid is not called
     * here.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) &&
                categories != null &&
                categories.size() > 0;
    }


}
