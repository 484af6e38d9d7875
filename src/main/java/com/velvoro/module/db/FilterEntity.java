/*
 * A FILTER row whose FilterConfig is built from its PATH value on the first getResource call.
 */
package com.velvoro.module.db;

import unnamed.FilterConfig;

/**
 * A row of table FILTER: one installed filter package.
 */
public class FilterEntity extends PackageRecord<FilterConfig> {

    public FilterEntity() {
    }

    public FilterEntity(Long id, int index, String path, String name, Integer rank) {
        super(id, index, path, name, rank);
    }

    @Override
    protected FilterConfig open(String path) {
        return new FilterConfig(path);
    }
}
