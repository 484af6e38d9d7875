/*
 * Caches the package object on the row: the first getResource call runs open on the row's PATH,
 * and later calls return that same object. The method is synchronized so two threads cannot both
 * open it.
 */
package com.velvoro.module.db;

import android.support.annotation.WorkerThread;

/**
 * A package row (the columns of PageRecord) whose package, of type T, is read from its folder on
 * first use.
 */
public abstract class PackageRecord<T> extends PageRecord {
    private T resource;

    public PackageRecord() {
    }

    public PackageRecord(Long id, int index, String path, String name, Integer rank) {
        super(id, index, path, name, rank);
    }

    /** Reads the package in the given folder. */
    protected abstract T open(String path);

    /**
     * The package at path, parsed on first use.
     */
    @WorkerThread
    public synchronized T getResource() {
        // A null from open is not kept, so the next call tries again.
        if (resource == null) {
            resource = open(getPath());
        }
        return resource;
    }
}
