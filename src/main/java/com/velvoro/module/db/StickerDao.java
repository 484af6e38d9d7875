/*
 * Maps the STICKER table to StickerEntity rows with greenDAO. The shared columns, table building
 * and row reading come from PackageDao. The static createTable and dropTable pass this table's
 * name to the inherited helpers, and newEntity turns the five column values read for a row into a
 * StickerEntity.
 */
package com.velvoro.module.db;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STICKER": one StickerEntity row per installed sticker package.
 */
public class StickerDao extends PackageDao<StickerEntity> {

    public static final String TABLENAME = "STICKER";

    /**
     * The columns of the table, in column order.
     */
    public static class Properties {
        /**
         * Each Property holds the column's position, Java type, entity field name, primary-key
         * flag and SQL column name; only Id is the key, stored as "_id".
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Index = new Property(1, int.class, "index", false, "INDEX");
        public static final Property Path = new Property(2, String.class, "path", false, "PATH");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property Rank = new Property(4, Integer.class, "rank", false, "RANK");
    }

    public StickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected StickerEntity newEntity(Long id, int index, String path, String name, Integer rank) {
        return new StickerEntity(id, index, path, name, rank);
    }
}
