/*
 * getInstance builds the single instance on its first call and opens the database for writing on
 * the caller's thread; that open runs OpenHelper's create or upgrade when needed. Every DAO comes
 * from the one DaoSession, whose session identity scope returns the same entity object for a key
 * it has already loaded.
 */
package com.velvoro.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvoro.module.AppApplication;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * The database of installed packages (stickers, filters, templates, dynamic stickers). Opened with
 * the application's context on first use.
 */
public class AppDatabase {

    private static final String DB_NAME = "resources.db";
    /**
     * Raising this makes the next open call onUpgrade, which discards every stored row.
     */
    private static final int SCHEMA_VERSION = 1;

    private static AppDatabase instance;

    private final DaoSession daoSession;

    public static synchronized AppDatabase getInstance() {
        if (instance == null) {
            // The application context is used, so the database is not tied to any activity.
            instance = new AppDatabase(AppApplication.getInstance());
        }
        return instance;
    }

    private AppDatabase(Context context) {
        OpenHelper helper = new OpenHelper(context);
        Database db = new StandardDatabase(helper.getWritableDatabase());
        daoSession = new DaoSession(db, IdentityScopeType.Session);
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Creates the tables on first open; an older schema is dropped and created again.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Database database = new StandardDatabase(db);
            // false: the tables must not exist yet, either on a new file or after the drops in
            // onUpgrade.
            StickerDao.createTable(database, false);
            FilterDao.createTable(database, false);
            TemplateDao.createTable(database, false);
            DynamicStickerDao.createTable(database, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Database database = new StandardDatabase(db);
            // IF EXISTS lets the upgrade go on when a table is missing; all installed-package rows
            // are lost either way.
            StickerDao.dropTable(database, true);
            FilterDao.dropTable(database, true);
            TemplateDao.dropTable(database, true);
            DynamicStickerDao.dropTable(database, true);
            onCreate(db);
        }
    }
}
