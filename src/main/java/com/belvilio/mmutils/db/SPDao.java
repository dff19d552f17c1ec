/*
 * Stores string key-value pairs in the spcache table through sqliteDB, a field from BaseDao.
 * addOrUpdate counts rows for the key, then updates the row or inserts a new one, and getValue
 * reads the value back.
 */
package com.belvilio.mmutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.sql.Date;

public class SPDao extends BaseDao {

    private static final String J_TABLE = DBConst.SPCACHE_TABLE;
    /**
     * Column names built from the prefix, the same as in CREATE_SPCACHE_TABLE.
     */
    private static final String J_KEY = DBConst.KEY_PRE + "key";
    private static final String J_VALUE = DBConst.KEY_PRE + "value";
    private static final String J_DATE = DBConst.KEY_PRE + "date";

    public SPDao(Context ctx, boolean readOnly) {
        super(ctx, readOnly);
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on error, for example when the key
     * already exists.
     */
    private long add(String vj_key, String vj_value, Date vj_date) {
        ContentValues values = new ContentValues();
        values.put(J_KEY, vj_key);
        values.put(J_VALUE, vj_value);
        // java.sql.Date prints as yyyy-mm-dd, so only the day is stored, not the time.
        values.put(J_DATE, vj_date.toString());

        return sqliteDB.insert(J_TABLE, null, values);
    }

    /**
     * Returns null when no row matches; the key is bound as an argument, not joined into the SQL.
     */
    public String getValue(String vj_key) {
        String sql = "select j_value from " + J_TABLE + " where j_key=?";
        String[] selectionArgs = {
            vj_key
        };

        Cursor cursor = null;
        String j_value = null;

        try {
            cursor = sqliteDB.rawQuery(sql, selectionArgs);

            // moveToFirst returns false on an empty result, which leaves the value null.
            if (cursor != null && cursor.moveToFirst()) {
                j_value = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                try {
                    // Errors while closing are ignored, so they do not hide the query result.
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        return j_value;
    }

    private int update(String vj_key, String vj_value, Date vj_date) {
        String whereClause = J_KEY + "=?";
        String[] whereArgs = {
            vj_key
        };

        ContentValues values = new ContentValues();
        values.put(J_VALUE, vj_value);
        values.put(J_DATE, vj_date.toString());

        // Returns the number of rows changed; because the key is the primary key, this is 0 or 1.
        return sqliteDB.update(J_TABLE, values, whereClause, whereArgs);
    }

    /**
     * For example, key "a" already stored gives a count of 1, so the value and date are updated; a
     * new key gives 0, so a row is inserted.
     */
    public void addOrUpdate(String vj_key, String vj_value) {
        Date date = new java.sql.Date(System.currentTimeMillis());

        int count = 0;
        String sql = "select count(*) from " + J_TABLE + " where " + J_KEY
                + "= ?";
        String[] selectionArgs = {
            vj_key
        };
        Cursor cursor = null;

        try {
            cursor = sqliteDB.rawQuery(sql, selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        // Insert alone would fail on an existing key, so the count picks between update and add.
        if (count > 0) {
            update(vj_key, vj_value, date);
        } else {
            add(vj_key, vj_value, date);
        }
    }
}
