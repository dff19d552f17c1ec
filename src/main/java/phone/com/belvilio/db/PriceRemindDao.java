/*
 * Stores price-reminder records as rows of price_remind_table, using the j_id column as the key,
 * through the sqliteDB handle inherited from BaseDao. addOrUpdate asks isStored whether a row with
 * the bean's id exists and then either updates that row or inserts a new one. setupContentValues
 * and setupEntry mirror each other: one maps bean fields to j_ columns, the other maps them back,
 * and the product picture list is joined with commas on write and split on read. setUploaded flags
 * a row, and getUnUploadedPriceRemindList returns the rows still holding 0 in j_uploaded.
 */
package phone.com.belvilio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import phone.com.belvilio.bean.PriceRemindBean;

public class PriceRemindDao extends BaseDao {

	public PriceRemindDao(Context ctx,boolean uiThread) {
		super(ctx,uiThread);
	}

	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
	 */
	private long add(PriceRemindBean bean) {
		ContentValues vs = new ContentValues();
		setupContentValues(vs, bean);
		return sqliteDB.insert("price_remind_table", null, vs);
	}

	/**
	 * Matches by bean.id and returns the number of rows changed, so 0 means no row had that id.
	 */
	private long update(PriceRemindBean bean) {
		ContentValues vs = new ContentValues();
		setupContentValues(vs, bean);
		return sqliteDB.update("price_remind_table", vs, "j_id=?",
							   new String[] { bean.id });
	}
	
	/**
	 * Returns the count of rows changed, and 0 when the id is absent; j_uploaded is written as the
	 * string "1".
	 */
	public long setUploaded(String id){
		ContentValues vs = new ContentValues();
		vs.put("j_uploaded", "1");
		return sqliteDB.update("price_remind_table", vs, "j_id=?",
							   new String[] { id });
	}

	/**
	 * The return value means different things on the two paths: a row id after an insert, a row
	 * count after an update.
	 */
	public long addOrUpdate(PriceRemindBean bean) {
		if (isStored(bean)) {
			return update(bean);
		} else {
			return add(bean);
		}
	}

	private void setupContentValues(ContentValues vs, PriceRemindBean bean) {
		vs.put("j_id", bean.id);
		vs.put("j_index", bean.index);
		vs.put("j_price", bean.price);
		vs.put("j_url", bean.url);
		vs.put("j_name", bean.name);
		vs.put("j_param", bean.param);
		// When prodpics is null the column is left out, so an update keeps the stored pictures. A
		// list of ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg".
		if (bean.prodpics != null) {
			String prodpics = "";
			for (int i = 0; i < bean.prodpics.size(); i++) {
				if (!("").equals(prodpics)) {
					prodpics = prodpics + ",";
				}
				prodpics = prodpics + bean.prodpics.get(i);
			}
			vs.put("j_prodpics", prodpics);
		}
		vs.put("j_weight", bean.weight);
		vs.put("j_symbol", bean.symbol);
		vs.put("j_nowprice", bean.nowprice);
		vs.put("j_ts", bean.ts);
		vs.put("j_userid", bean.userid);
		vs.put("j_query_ts", bean.query_ts);
		vs.put("j_type", bean.type);
		vs.put("j_notify", bean.notify);
		vs.put("j_uploaded", bean.uploaded);
	}

	/**
	 * Counts the rows whose j_id equals bean.id and returns true for one or more; the cursor is
	 * closed in finally even when the query throws.
	 */
	public boolean isStored(PriceRemindBean bean) {
		int count = 0;
		String[] selectionArgs = new String[]{bean.id};
		String sql = "select count(*) from price_remind_table where j_id=?"; 
		Cursor cursor = null;
		try{
			cursor = sqliteDB.rawQuery(sql, selectionArgs);
			if(cursor != null && cursor.moveToFirst()){
				count = cursor.getInt(0);
			}
		}finally{
			if(cursor != null){
				try{
					cursor.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return count > 0;
	}

	public void delete(PriceRemindBean bean) {
		delete(bean.id);
	}
	
	public void delete(String id){
		try {
			String whereClause = "j_id=?";
			String[] whereArgs = new String[] { id };
			sqliteDB.delete("price_remind_table", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clean() {
		try {
			sqliteDB.delete("price_remind_table", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Newest first by j_ts. Returns an empty list when the table is empty and null when the query
	 * fails, so callers must handle both.
	 */
	public ArrayList<PriceRemindBean> getPriceRemindList(){
		ArrayList<PriceRemindBean> entrys = new ArrayList<PriceRemindBean>();
		String sql = "select * from price_remind_table order by j_ts desc";
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery(sql, null);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					PriceRemindBean entry = setupEntry(cursor);
					entrys.add(entry);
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
	
	public ArrayList<PriceRemindBean> getUnUploadedPriceRemindList(){
		ArrayList<PriceRemindBean> entrys = new ArrayList<PriceRemindBean>();
		// This is an integer comparison, so it matches rows whose uploaded field was stored as 0;
		// setUploaded changes a row to "1".
		String sql = "select * from price_remind_table where j_uploaded=0";
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery(sql, null);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					PriceRemindBean entry = setupEntry(cursor);
					entrys.add(entry);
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
	 * Returns the first row that matches, or null when there is none or the query fails.
	 */
	public PriceRemindBean getPriceRemindBean(String id){
		PriceRemindBean entry = null;
		String sql = "select * from price_remind_table where j_id=?";
		Cursor cursor = null;
		try {
			cursor = sqliteDB.rawQuery(sql, new String[]{id});
			if (cursor != null && cursor.moveToFirst()) {
				entry = setupEntry(cursor);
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
		return entry;
	}
	
	/**
	 * Each column is looked up by name, so the cursor must come from a select * on this table.
	 * String.split drops trailing empty pieces, so "a," reads back as the single item "a".
	 */
	private PriceRemindBean setupEntry(Cursor c){
		PriceRemindBean bean = new PriceRemindBean();
		bean.id = c.getString(c.getColumnIndex("j_id"));
		bean.index = c.getString(c.getColumnIndex("j_index"));
		bean.price = c.getString(c.getColumnIndex("j_price"));
		bean.url = c.getString(c.getColumnIndex("j_url"));
		bean.name = c.getString(c.getColumnIndex("j_name"));
		bean.param = c.getString(c.getColumnIndex("j_param"));
		String prodpics = c.getString(c.getColumnIndex("j_prodpics"));
		if(prodpics != null){
			ArrayList<String> array = new ArrayList<String>();
			String[] splitString = prodpics.split(",");
			for(int i = 0;i < splitString.length;i++){
				array.add(splitString[i]);
			}
			bean.prodpics = array;
		}
		bean.weight = c.getString(c.getColumnIndex("j_weight"));
		bean.symbol = c.getString(c.getColumnIndex("j_symbol"));
		bean.nowprice = c.getString(c.getColumnIndex("j_nowprice"));
		bean.ts = c.getString(c.getColumnIndex("j_ts"));
		bean.userid = c.getString(c.getColumnIndex("j_userid"));
		bean.query_ts = c.getString(c.getColumnIndex("j_query_ts"));
		// These three columns are read as ints and fill the int fields type, notify and uploaded.
		bean.type = c.getInt(c.getColumnIndex("j_type"));
		bean.notify = c.getInt(c.getColumnIndex("j_notify"));
		bean.uploaded = c.getInt(c.getColumnIndex("j_uploaded"));
		return bean;
	}
	
}
