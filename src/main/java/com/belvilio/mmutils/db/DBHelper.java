/*
 * Opens the cache database with DBConst's name and version and builds its table on first creation.
 */
package com.belvilio.mmutils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    Context ctx;
    SQLiteDatabase db;

    public DBHelper(Context ctx) {
        super(ctx, DBConst.DATABASE_NAME, null, DBConst.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBConst.CREATE_SPCACHE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the cache table with all its rows, then rebuilds it empty, with no
        // migration.
        db.execSQL(DBConst.DROP_SQL_PRE + DBConst.SPCACHE_TABLE);
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }
}
