/*
 * Builds its PluginContext from the row's PATH on the first getResource call; PackageRecord then
 * keeps it.
 */
package com.velvoro.module.db;

import unnamed.PluginContext;

/**
 * A row of table TEMPLATE: one installed template package.
 */
public class ResourceRecord extends PackageRecord<PluginContext> {

    public ResourceRecord() {
    }

    public ResourceRecord(Long id, int index, String path, String name, Integer rank) {
        super(id, index, path, name, rank);
    }

    @Override
    protected PluginContext open(String path) {
        return new PluginContext(path);
    }
}
