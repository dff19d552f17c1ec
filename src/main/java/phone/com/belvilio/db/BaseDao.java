package phone.com.belvilio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the app's DAOs: opens DBHelper (DBConst.DATABASE_NAME) and keeps the database in
 * sqliteDB. Callers hold MMUtils.writeLock, use the DAO and close it.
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

	public void beginTransaction() {
		sqliteDB.beginTransaction();
	}

	/**
	 * Callers never mark the transaction themselves, so it is marked successful (committed)
	 * here before it ends.
	 */
	public void endTransaction() {
		try {
			sqliteDB.setTransactionSuccessful();
		} finally {
			sqliteDB.endTransaction();
		}
	}

	/**
	 * Closes the helper, which closes sqliteDB with it.
	 */
	public void close() {
		dbHelper.close();
	}
}
