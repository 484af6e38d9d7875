package com.velvoro.module.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STICKER": one FilterItem row per installed sticker package.
 */
public class StickerDao extends AbstractDao<FilterItem, Long> {

    public static final String TABLENAME = "STICKER";

    /**
     * The columns of the table, in column order.
     */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Index = new Property(1, int.class, "index", false, "INDEX");
        public static final Property Path = new Property(2, String.class, "path", false, "PATH");
        public static final Property Name = new Property(3, String.class, "name", false, "NAME");
        public static final Property Rank = new Property(4, Integer.class, "rank", false, "RANK");
    }

    public StickerDao(DaoConfig config) {
        super(config);
    }

    public StickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"INDEX\" INTEGER NOT NULL ,"
                + "\"PATH\" TEXT,"
                + "\"NAME\" TEXT,"
                + "\"RANK\" INTEGER);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STICKER\"");
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, FilterItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(5, rank);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FilterItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getIndex());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        Integer rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(5, rank);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected FilterItem readEntity(Cursor cursor, int offset) {
        return new FilterItem(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, FilterItem entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(FilterItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(FilterItem entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(FilterItem entity) {
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
