/*
 * Plain holder pairing a name with an untyped item list; it has no validation.
 */
package com.velvoro.module.store.bean;

import java.util.List;

public class CategoryListBean {
    public String name;
    public List items;
}
