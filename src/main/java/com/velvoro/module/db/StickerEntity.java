/*
 * A STICKER row. The fields live in PackageRecord, and open builds a StickerConfig from the row's
 * path.
 */
package com.velvoro.module.db;

import unnamed.StickerConfig;

/**
 * A row of table STICKER: one installed sticker package.
 */
public class StickerEntity extends PackageRecord<StickerConfig> {

    public StickerEntity() {
    }

    public StickerEntity(Long id, int index, String path, String name, Integer rank) {
        super(id, index, path, name, rank);
    }

    @Override
    protected StickerConfig open(String path) {
        return new StickerConfig(path);
    }
}
