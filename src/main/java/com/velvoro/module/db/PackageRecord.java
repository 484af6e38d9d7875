package com.velvoro.module.db;

import android.support.annotation.WorkerThread;

/**
 * A package row whose package, of type T, is read from its folder on first use.
 */
public abstract class PackageRecord<T> implements PackageRow {
    private Long id;
    private int index;
    private String path;
    /** The resource id of the package; lookups and duplicate checks match on it. */
    private String name;
    private Integer rank;

    private T resource;

    public PackageRecord() {
    }

    public PackageRecord(Long id, int index, String path, String name, Integer rank) {
        this.id = id;
        this.index = index;
        this.path = path;
        this.name = name;
        this.rank = rank;
    }

    /** Reads the package in the given folder. */
    protected abstract T open(String path);

    /**
     * The package at path, parsed on first use.
     */
    @WorkerThread
    public synchronized T getResource() {
        if (resource == null) {
            resource = open(path);
        }
        return resource;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRank() {
        return rank;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }
}
