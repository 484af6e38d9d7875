/*
 * Holds what the package tables share: the CREATE and DROP statements and greenDAO's mapping
 * between row and entity. Columns are read by cursor offset and bound by parameter position, both
 * in the order _id, INDEX, PATH, NAME, RANK. Subclasses add a table name and newEntity, which
 * chooses the entity class for each row. The key is the nullable id, and insert fills it in.
 */
package com.velvoro.module.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The DAO of a package table: columns _id, INDEX, PATH, NAME and RANK, one row per installed
 * package. Each table's DAO names its table, its columns (greenDAO reads them from its own
 * Properties class) and its row type.
 */
public abstract class PackageDao<E extends PageRecord> extends AbstractDao<E, Long> {

    PackageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, boolean ifNotExists, String table) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Names are quoted because INDEX is an SQL keyword; AUTOINCREMENT keeps row ids from being
        // reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"" + table + "\" ("
                + "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "\"INDEX\" INTEGER NOT NULL ,"
                + "\"PATH\" TEXT,"
                + "\"NAME\" TEXT,"
                + "\"RANK\" INTEGER);");
    }

    static void dropTable(Database db, boolean ifExists, String table) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
    }

    /** A row of this table with the given column values. */
    protected abstract E newEntity(Long id, int index, String path, String name, Integer rank);

    @Override
    protected void bindValues(DatabaseStatement stmt, E entity) {
        // The statement is reused, so clearing comes first: a null field is left unbound and
        // stored as NULL, not as the last row's value, and a null id lets SQLite assign one.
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
    protected void bindValues(SQLiteStatement stmt, E entity) {
        // The raw SQLiteStatement form is wrapped so that both forms share the one binding above.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected E readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; INDEX is read without a null
        // check because that column is NOT NULL.
        return newEntity(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected void readEntity(Cursor cursor, E entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIndex(cursor.getInt(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRank(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(E entity, long rowId) {
        // Copies the new row id into the entity, so later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(E entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean hasKey(E entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
