/*
 * Holds a titled group of filter items with a package id and an expanded flag; all fields are
 * public and mutable.
 */
package com.velvoro.module.camera.bean;

import java.util.List;

public class FilterGroup {
    public String title;
    public String packageId;
    public List<FilterItem> filters;
    public boolean expanded;

    public FilterGroup(String title, String packageId, List<FilterItem> filters, boolean expanded) {
        this.title = title;
        this.filters = filters;
        this.expanded = expanded;
        this.packageId = packageId;
    }
}
