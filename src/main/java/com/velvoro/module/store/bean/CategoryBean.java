/*
 * Describes one store category, with a name, a type and its validatable items, and decides whether
 * the category is usable.
 */
package com.velvoro.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class CategoryBean {
    public enum CategoryType {
        BANNER, STICKER, FILTER, AD, TEMPLATE, DYNAMIC_STICKER
    }

    public String name;
    public CategoryType type;
    public List<ValidatableBean> items;

    /**
     * && binds tighter than ||, so an AD category is valid with any other fields, while any other
     * type needs a name, a non-null type and at least one item.
     */
    public boolean isValid() {
        return type == CategoryType.AD ||
                !TextUtils.isEmpty(name) &&
                type != null &&
                items != null &&
                items.size() > 0;
    }
}
