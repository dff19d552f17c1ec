/*
 * Persists tracked parcels in package_table, using the waybill number as the key for lookup,
 * update, delete and single fetch, although the schema's key is an autoincrement _id. addOrUpdate
 * checks for the waybill and then overwrites or inserts the full row. getPackageList returns every
 * parcel with the newest timestamp first. getUnUploadedPackageList and setUploaded let a sync step
 * find rows whose uploaded value is 0 and flag them with 1 afterwards. The list readers return
 * null on any error and an empty list when nothing matches.
 */
package phone.com.belvilio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import phone.com.belvilio.bean.PackageBean;

public class PackageDao extends BaseDao {
	
	public PackageDao(Context context, boolean isRead) {
		super(context, isRead);
	}

	private long add(PackageBean bean) {
		ContentValues vs = new ContentValues();
		setupContentValues(vs, bean);
		return sqliteDB.insert(DBConst.TABLE_PACKAGE, null, vs);
	}
	
	/**
	 * Overwrites every column, including timestamp, in every row with this waybill, since the
	 * schema does not make the waybill unique.
	 */
	private long update(PackageBean bean) {
		ContentValues vs = new ContentValues();
		setupContentValues(vs, bean);
		
		return sqliteDB.update(DBConst.TABLE_PACKAGE, vs, 
				DBConst.KEY_PRE + "waybillNumber=?", 
				new String[] { bean.waybillNumber });
	}
	
	/**
	 * Returns the insert's row id, which is -1 on failure, or the count of rows updated.
	 */
	public long addOrUpdate(PackageBean bean) {
		if(isStored(bean)) {
			return update(bean);
		} 
		return add(bean);
	}
	
	/**
	 * _id is left out so that SQLite assigns it on insert. The columns are declared text, so
	 * numbers put here, such as uploaded 0, are stored as text; the uploaded=0 filter still
	 * matches them because the literal takes the column's text affinity.
	 */
	private void setupContentValues(ContentValues vs, PackageBean bean) {
		vs.put(DBConst.KEY_PRE + "waybillNumber", bean.waybillNumber);
		vs.put(DBConst.KEY_PRE + "packageName", bean.packageName);
		vs.put(DBConst.KEY_PRE + "timestamp", bean.timestamp);
		vs.put(DBConst.KEY_PRE + "packageType", bean.packageType);
		vs.put(DBConst.KEY_PRE + "domestic_name", bean.domestic_name);
		vs.put(DBConst.KEY_PRE + "domestic_exid", bean.domestic_exid);
		vs.put(DBConst.KEY_PRE + "oversea_name", bean.oversea_name);
		vs.put(DBConst.KEY_PRE + "oversea_exid", bean.oversea_exid);
		vs.put(DBConst.KEY_PRE + "transport_name", bean.transport_name);
		vs.put(DBConst.KEY_PRE + "transport_exid", bean.transport_exid);
		vs.put(DBConst.KEY_PRE + "latest_state", bean.latest_state);
		vs.put(DBConst.KEY_PRE + "latest_state_time", bean.latest_state_time);
		vs.put(DBConst.KEY_PRE + "notify", bean.notify);
		vs.put(DBConst.KEY_PRE + "uploaded", bean.uploaded);
	}
	
	public boolean isStored(PackageBean bean) {
		String[] selectionArgs = { bean.waybillNumber };
		String sql = "select count(*) from " + DBConst.TABLE_PACKAGE
				+ " where " + DBConst.KEY_PRE + "waybillNumber=?";
		int rowCount = 0;
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery(sql, selectionArgs);
			if (cursor != null && cursor.moveToFirst()) {
				rowCount = cursor.getInt(0);
			}
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A positive count means at least one row has this waybill; there may be several.
		return rowCount <= 0 ? false : true;
	}
	
	public void delete(PackageBean bean) {
		this.delete(bean.waybillNumber);
	}
	
	/**
	 * Deletes every row with this waybill. Errors are printed rather than thrown.
	 */
	public void delete(String waybillNumber) {
		try {
			String whereClause = DBConst.KEY_PRE + "waybillNumber=?";
			String[] whereArgs = { waybillNumber };
			sqliteDB.delete(DBConst.TABLE_PACKAGE, whereClause, whereArgs);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public ArrayList<PackageBean> getPackageList() {
		ArrayList<PackageBean> entrys = new ArrayList<PackageBean>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery("select * from " + DBConst.TABLE_PACKAGE
					+ " order by " + DBConst.KEY_PRE + "timestamp desc", null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					entrys.add(setupEntry(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return entrys;
	}
	
	public ArrayList<PackageBean> getUnUploadedPackageList() {
		ArrayList<PackageBean> entrys = new ArrayList<PackageBean>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery("select * from " + DBConst.TABLE_PACKAGE
					+ " where " + DBConst.KEY_PRE + "uploaded=0", null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					entrys.add(setupEntry(cursor));
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return entrys;
	}
	
	/**
	 * Stores the string "1" and returns the count of rows changed, which is 0 for an unknown
	 * waybill.
	 */
	public long setUploaded(String waybillNumber) {
		ContentValues vs = new ContentValues();
		vs.put(DBConst.KEY_PRE + "uploaded", "1");
		return sqliteDB.update(DBConst.TABLE_PACKAGE, vs, 
				DBConst.KEY_PRE + "waybillNumber=?", 
				new String[] { waybillNumber });
	}
	
	public PackageBean getPackageBean(String waybillNumber) {
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery("select * from " + DBConst.TABLE_PACKAGE
					+ " where " + DBConst.KEY_PRE + "waybillNumber=?", new String[] {waybillNumber});
			// When several rows share the waybill, only the first row the query returns is used.
			// The method returns null when there is no match or on an error.
			if (cursor != null && cursor.moveToFirst()) {
				return setupEntry(cursor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	private PackageBean setupEntry(Cursor c) {
		PackageBean bean = new PackageBean();
		bean.waybillNumber = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "waybillNumber"));
		bean.packageName = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "packageName"));
		bean.timestamp = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "timestamp"));
		// packageType, notify and uploaded are read with getInt, which converts the text-stored
		// values back to numbers.
		bean.packageType = c.getInt(c.getColumnIndex(DBConst.KEY_PRE + "packageType"));
		bean.domestic_name = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "domestic_name"));
		bean.domestic_exid = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "domestic_exid"));
		bean.oversea_name = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "oversea_name"));
		bean.oversea_exid = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "oversea_exid"));
		bean.transport_name = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "transport_name"));
		bean.transport_exid = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "transport_exid"));
		bean.latest_state = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "latest_state"));
		bean.latest_state_time = c.getString(c.getColumnIndex(DBConst.KEY_PRE + "latest_state_time"));
		bean.notify = c.getInt(c.getColumnIndex(DBConst.KEY_PRE + "notify"));
		bean.uploaded = c.getInt(c.getColumnIndex(DBConst.KEY_PRE + "uploaded"));
		return bean;
	}
	
	/**
	 * Removes every parcel, whether uploaded or not; errors are printed, not thrown.
	 */
	public void clean() {
		try {
			sqliteDB.delete(DBConst.TABLE_PACKAGE, null, null);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
