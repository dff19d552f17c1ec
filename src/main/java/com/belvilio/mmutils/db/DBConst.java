/*
 * Database settings: the file name, a schema version, a shared lock object and the SQL for the one
 * cache table, whose columns all begin with KEY_PRE.
 */
package com.belvilio.mmutils.db;

public class DBConst {
    /**
     * Raising this number makes DBHelper drop and rebuild the table on the next open.
     */
    public static final int DATABASE_VERSION = 20131031;
    public static final byte[] writeLock = new byte[0];

    /**
     * With this prefix, CREATE_SPCACHE_TABLE builds the columns j_key (primary key), j_value and
     * j_date.
     */
    public static final String KEY_PRE = "j_";

    public static final String SPCACHE_TABLE = "spcache";

    public static final String DROP_SQL_PRE = "DROP TABLE IF EXISTS ";

    /**
     * Not final, so it can be reassigned, but only before a DBHelper is built.
     */
    public static String DATABASE_NAME = "mmutils.db";

    public final static String CREATE_SPCACHE_TABLE = "create table "
            + SPCACHE_TABLE + " (" + KEY_PRE + "key text primary key," + KEY_PRE
            + "value text," + KEY_PRE + "date date)";
}
