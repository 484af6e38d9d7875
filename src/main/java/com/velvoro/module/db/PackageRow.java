package com.velvoro.module.db;

/**
 * A row of one of the package tables (STICKER, FILTER, TEMPLATE, DYNAMIC_STICKER): one installed
 * package, its folder, its resource id and its place in the user's order.
 */
public interface PackageRow {
    Long getId();

    void setId(Long id);

    int getIndex();

    void setIndex(int index);

    String getPath();

    void setPath(String path);

    String getName();

    void setName(String name);

    Integer getRank();

    void setRank(Integer rank);
}
