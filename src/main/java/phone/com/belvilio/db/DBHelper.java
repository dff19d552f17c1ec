/*
 * Creates the five app tables on first open and migrates them when the version changes. Migration
 * renames each existing table with a "_tmp_<oldVersion>" suffix, recreates it from the DBConst
 * schema, copies the columns both versions share and then drops the backup. The renames must
 * finish before onCreate, because the jsoncache create would otherwise fail on the existing name.
 * The copy must come after onCreate so that the target tables exist. Columns that the new schema
 * drops lose their data, and new columns start as null.
 */
package phone.com.belvilio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	Context ctx;
	SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DBConst.DATABASE_NAME, null,	DBConst.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBConst.CREATE_JSONCACHE_TABLE);
		db.execSQL(DBConst.CREATE_CONTENT_CACHE_TABLE);
		db.execSQL(DBConst.CREATE_FAV_TABLE);
		
		db.execSQL(DBConst.CREATE_PACKAGE_TABLE);
		db.execSQL(DBConst.CREATE_PRICE_REMIND_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		//将旧表重命名
		String tableBak = "_tmp_" + oldVersion; 
		renameAllOldTable(db, tableBak);
		
		//创建新表
		onCreate(db);

		//将旧表的数据复制过来
		insertAllBak(db, tableBak);
	}
	
	private void insertAllBak(SQLiteDatabase db, String tablesubfix) {
		insertBak(db, tablesubfix, DBConst.JSONCACHE_TABLE);
		insertBak(db, tablesubfix, DBConst.CONTENT_CACHE_TABLE);
		insertBak(db, tablesubfix, DBConst.TABLE_FAV);
		insertBak(db, tablesubfix, DBConst.TABLE_PACKAGE);
		insertBak(db, tablesubfix, DBConst.TABLE_PRICE_REMIND);
	}
	
	private void renameAllOldTable(SQLiteDatabase db, String tablesubfix) {
		renameOldTable(db, tablesubfix, DBConst.JSONCACHE_TABLE);
		renameOldTable(db, tablesubfix, DBConst.CONTENT_CACHE_TABLE);
		renameOldTable(db, tablesubfix, DBConst.TABLE_FAV);
		renameOldTable(db, tablesubfix, DBConst.TABLE_PACKAGE);
		renameOldTable(db, tablesubfix, DBConst.TABLE_PRICE_REMIND);
	}
	
	private void insertBak(SQLiteDatabase db, String tablesubfix, String tablename) {
		// Tables with no backup are skipped, for example a table added in this version.
		if(isTableExist(db, tablename + tablesubfix)) {
			String sColumnName = getTableColumn(db, tablename, tablename + tablesubfix);
			// When no column names match, no rows are copied, but the backup is still dropped
			// below.
			if((sColumnName != null) && !sColumnName.equals("")) {
				String sSql = "insert into " + tablename + "(" + sColumnName + ")" + " select " + sColumnName + " from " + tablename + tablesubfix;
				db.execSQL(sSql);
			}
			db.execSQL(DBConst.DROP_SQL_PRE + tablename + tablesubfix);
		}
	}
	
	private void renameOldTable(SQLiteDatabase db, String tablesubfix, String tablename) {
		// Only tables that already exist are renamed, so a table missing from the old schema is
		// simply created fresh by onCreate.
		if(isTableExist(db, tablename)) {
			String sSql = "alter table " + tablename + " rename to " + tablename + tablesubfix;
			db.execSQL(sSql);
		}
	}

	private boolean isTableExist(SQLiteDatabase db, String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			// Counts sqlite_master rows of type table with the trimmed name. A query error is
			// swallowed and leaves the result false.
			String sqlStr = "select count(*) from Sqlite_master "
					+ " where type ='table' and name ='" + tableName.trim()
					+ "' ";
			cursor = db.rawQuery(sqlStr, null);
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					cursor.close();
					result = true;
				}
			}

		} catch (Exception e) {
		}
		cursor.close();
		return result;
	}
	
	// 返回新旧两表共有的列名，以逗号分隔
	private String getTableColumn(SQLiteDatabase db, String newTable, String oldTable) {
		String[] oldColumnNames = null;
		Cursor cursor = null;
		try {
			// The limit keeps the query cheap, since only the cursor's column names are used, and
			// those are available even for an empty table.
			String sql = "select * from " + oldTable	+ " limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				oldColumnNames = cursor.getColumnNames();
			}

		} catch (Exception e) {
		} finally {
			cursor.close();
		}

		String[] newColumnNames = null;
		cursor = null;
		try {
			String sql = "select * from " + newTable+ " limit 1";
			cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				newColumnNames = cursor.getColumnNames();
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
		}

		String sRtn = "";
		if (oldColumnNames != null && newColumnNames != null) {
			int iOldLen = oldColumnNames.length;
			int iNewLen = newColumnNames.length;
			// The result keeps the old table's column order and matches names case-sensitively.
			// For example, old (j_url,j_content,j_date) and new (j_url,j_content) give
			// "j_url,j_content".
			for (int i = 0; i < iOldLen; i++) {
				for (int j = 0; j < iNewLen; j++) {
					if (oldColumnNames[i].equals(newColumnNames[j])) {
						if (!"".equals(sRtn))
							sRtn = sRtn + ",";
						sRtn = sRtn + oldColumnNames[i];
						break;
					}
				}
			}
		}

		return sRtn;
	}

	@Override
	public synchronized void close() {
		super.close();
	}
}
