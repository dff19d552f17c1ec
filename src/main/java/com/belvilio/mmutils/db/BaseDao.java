package com.belvilio.mmutils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the utility library's DAOs (SPDao): opens DBHelper (DBConst.DATABASE_NAME) and keeps the database in
 * sqliteDB. Callers use the DAO and close it.
 */
public class BaseDao {
    protected DBHelper dbHelper;
    protected SQLiteDatabase sqliteDB;

    /**
     * readOnly opens the database with getReadableDatabase, otherwise with getWritableDatabase.
     */
    public BaseDao(Context context, boolean readOnly) {
        dbHelper = new DBHelper(context);
        if (readOnly) {
            sqliteDB = dbHelper.getReadableDatabase();
        } else {
            sqliteDB = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the helper, which closes sqliteDB with it.
     */
    public void close() {
        dbHelper.close();
    }
}
