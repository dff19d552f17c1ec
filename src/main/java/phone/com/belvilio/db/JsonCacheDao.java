/*
 * Caches response text per URL in the jsoncache table, with j_url as the primary key and j_date
 * holding the day of the last write. addOrUpdate is the usual entry point: it stamps the current
 * time, counts the rows for the URL and then updates or inserts. getJSONContentString reads the
 * text back, and clean empties the table.
 */
package phone.com.belvilio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.sql.Date;

public class JsonCacheDao extends BaseDao {
	private static final String J_TABLE = "jsoncache";
	private static final String J_URL = "j_url";
	private static final String J_CONTENT = "j_content";
	private static final String J_DATE = "j_date";

	public JsonCacheDao(Context context, boolean isRead) {
		super(context, isRead);
	}

	/**
	 * A null jdate throws here, because toString is called on it.
	 */
	public long add(String jurl, String jcontent, Date jdate) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(J_URL, jurl);
		contentValues.put(J_CONTENT, jcontent);
		// java.sql.Date.toString gives yyyy-mm-dd, so only the day is kept and the time of day is
		// lost.
		contentValues.put(J_DATE, jdate.toString());
		return sqliteDB.insert(J_TABLE, null, contentValues);
	}

	public String getJSONContentString(String jurl) {
		String[] selectionArgs = { jurl };
		String sql = "select " + J_CONTENT + " from " + J_TABLE + " where "
				+ J_URL + "=?";
		String jsonContent = null;
		Cursor c = null;
		try {
			c = sqliteDB.rawQuery(sql, selectionArgs);
			// Returns null for a URL that is not cached. A cached row whose content is null also
			// yields null.
			if (c == null || !c.moveToFirst())
				return null;
			
			jsonContent = c.getString(0);
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
		return jsonContent;
	}

	/**
	 * Returns the number of rows changed, which is 0 when the URL is absent; j_url itself is left
	 * untouched.
	 */
	public int update(String jurl, String jcontent, Date jdate) {
		String whereClause = J_URL + "=?";
		String[] whereArgs = { jurl };
		ContentValues contentValues = new ContentValues();
		contentValues.put(J_CONTENT, jcontent);
		contentValues.put(J_DATE, jdate.toString());
		return sqliteDB.update(J_TABLE, contentValues, whereClause, whereArgs);
	}

	public void addOrUpdate(String jurl, String jcontent) {
		// One timestamp is used for whichever branch runs below.
		Date jdate = new Date(System.currentTimeMillis());
		String[] selectionArgs = { jurl };
		int count = 0;
		Cursor c = null;
		try {
			c = sqliteDB.rawQuery("select count(*) from " + DBConst.JSONCACHE_TABLE + " where " + J_URL + "= ?",
					selectionArgs);
			if (c != null && c.moveToFirst()) {
				count = c.getInt(0);
			}
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
				}
			}
		}
		if (count > 0) {
			update(jurl, jcontent, jdate);
		} else {
			add(jurl, jcontent, jdate);
		}
	}

	public void clean() {
		sqliteDB.delete(DBConst.JSONCACHE_TABLE, null, null);
	}
}
