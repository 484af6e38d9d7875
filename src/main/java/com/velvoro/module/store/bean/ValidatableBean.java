/*
 * Abstract base that gives each store bean type an isValid check; CategoryBean holds its items as
 * this type.
 */
package com.velvoro.module.store.bean;

public abstract class ValidatableBean {
    public abstract boolean isValid();
}
