/*
 * Stores a user's favourites as JSON strings keyed by user id, entry key and entry id, the same
 * triple that forms the fav table's primary key. addOrUpdate counts the rows matching the triple
 * and then updates or inserts, so callers need no check of their own. getFavs and the two-argument
 * delete act on every entry id under one user and entry key. All access goes through the sqliteDB
 * handle inherited from BaseDao.
 */
package phone.com.belvilio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import phone.com.belvilio.bean.FavBean;

public class FavDao extends BaseDao {
	
	public FavDao(Context context, boolean isRead) {
		super(context, isRead);
	}

	private long add(FavBean bean) {
		ContentValues vs = new ContentValues();
		setupContentValues(vs, bean);
		return sqliteDB.insert(DBConst.TABLE_FAV, null, vs);
	}
	
	private long update(FavBean bean) {
		ContentValues vs = new ContentValues();
		// All four columns are rewritten, including the key columns, with the same values used in
		// the where clause.
		setupContentValues(vs, bean);
		
		return sqliteDB.update(DBConst.TABLE_FAV, vs, 
				DBConst.KEY_PRE + "user_id=? and " + DBConst.KEY_PRE + "entry_key=? and " + DBConst.KEY_PRE + "entry_id=?", 
				new String[] { bean.user_id, bean.entry_key, bean.entry_id });
	}
	
	/**
	 * Returns the row id from insert, which is -1 on failure, or the number of rows updated when
	 * the triple is already stored.
	 */
	public long addOrUpdate(FavBean favBean) {
		if(isStored(favBean)) {
			return update(favBean);
		} 
		return add(favBean);
	}
	
	private void setupContentValues(ContentValues vs, FavBean bean) {
		vs.put(DBConst.KEY_PRE + "user_id", bean.user_id);
		vs.put(DBConst.KEY_PRE + "entry_key", bean.entry_key);
		vs.put(DBConst.KEY_PRE + "entry_id", bean.entry_id);
		vs.put(DBConst.KEY_PRE + "jsonString", bean.jsonString);
	}
	
	public boolean isStored(FavBean bean) {
		String[] selectionArgs = {bean.user_id, bean.entry_key, bean.entry_id};
		String sql = "select count(*) from " + DBConst.TABLE_FAV + 
				" where " + DBConst.KEY_PRE + "user_id=? and " 
				+ DBConst.KEY_PRE + "entry_key=? and " + DBConst.KEY_PRE + "entry_id=?";
		int rowCount = 0;
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery(sql, selectionArgs);
			if(cursor != null && cursor.moveToFirst()) {
				rowCount = cursor.getInt(0);
			}
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Any positive count means the favourite is stored; the primary key keeps the count at one
		// at most.
		return rowCount <= 0 ? false : true;   
	}
	
	/**
	 * Failures are printed and swallowed, so callers cannot tell whether a row was removed.
	 */
	public void delete(FavBean bean) {
		try {
			String whereClause = DBConst.KEY_PRE + "user_id=? and " 
					+ DBConst.KEY_PRE + "entry_key=? and " + DBConst.KEY_PRE + "entry_id=?";
			String[] whereArgs = {bean.user_id, bean.entry_key, bean.entry_id};
			sqliteDB.delete(DBConst.TABLE_FAV, whereClause, whereArgs);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Removes every favourite under this user and entry key, whatever its entry id.
	 */
	public void delete(String user_id, String entry_key) {
		try {
			String whereClause = DBConst.KEY_PRE + "user_id=? and " 
					+ DBConst.KEY_PRE + "entry_key=?";
			String[] whereArgs = {user_id, entry_key};
			sqliteDB.delete(DBConst.TABLE_FAV, whereClause, whereArgs);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<FavBean> getFavs(String user_id, String entry_key) {
		// Returns null both when the cursor is null and on any exception, but returns an empty
		// list when no rows match.
		ArrayList<FavBean> entrys = new ArrayList<FavBean>();
		Cursor cursor = null;
		try {
			String[] selectionArgs = { user_id, entry_key };
			cursor = sqliteDB.rawQuery("select * from " + DBConst.TABLE_FAV
					+ " where " + DBConst.KEY_PRE + "user_id=?"
					+ " and " + DBConst.KEY_PRE + "entry_key=?", selectionArgs);
			if (cursor == null) {
				return null;
			}
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				entrys.add(setupEntry(cursor));
				cursor.moveToNext();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if(cursor != null) {
				try {
					cursor.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return entrys;
	}
	
	private FavBean setupEntry(Cursor c) {
		FavBean bean = new FavBean();
		// Columns are looked up by name, so the result of select * can come back in any column
		// order.
		bean.user_id = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "user_id"));
		bean.entry_key = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "entry_key"));
		bean.entry_id = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "entry_id"));
		bean.jsonString = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "jsonString"));
		return bean;
	}

}
