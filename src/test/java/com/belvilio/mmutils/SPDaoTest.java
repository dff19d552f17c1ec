/*
 * Checks SPDao against the real SQLite file mmutils.db. One instance writes pairs with
 * addOrUpdate, a second instance reads them back, and a raw query confirms the row count and the
 * stored date of the spcache row. A second test plants an older versioned database with a cached
 * row and shows that opening SPDao leaves none of it.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvilio.mmutils.db.SPDao;

import java.sql.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key/value store SPDao in mmutils.db, table spcache. */
@RunWith(RobolectricTestRunner.class)
public class SPDaoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void addOrUpdateKeepsOneRowPerKey() {
		// A second addOrUpdate for "k" replaces the value, so the raw query below finds one row
		// holding "v", not two rows.
		SPDao dao = new SPDao(app, false);
		dao.addOrUpdate("k", "v1");
		dao.addOrUpdate("k", "v");
		dao.addOrUpdate("other", "o");
		dao.close();

		SPDao reader = new SPDao(app, true);
		assertEquals("v", reader.getValue("k"));
		assertEquals("o", reader.getValue("other"));
		assertNull(reader.getValue("x"));
		reader.close();

		// Opened read-only straight from the file, bypassing SPDao, to read the stored columns.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mmutils.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select j_value, j_date from spcache where j_key=?", new String[] {"k"});
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("v", c.getString(0));
		// java.sql.Date.toString gives yyyy-mm-dd, so j_date holds the calendar day of the write
		// without a time.
		assertEquals("the day only", new Date(System.currentTimeMillis()).toString(), c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void anOlderDatabaseIsRebuiltEmpty() {
		// The databases directory may not exist yet in a fresh Robolectric run, so it is created
		// before the file is opened.
		app.getDatabasePath("mmutils.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("mmutils.db"), null);
		old.execSQL("create table spcache (j_key text primary key, j_value text, j_date date)");
		old.execSQL("insert into spcache values ('k', 'old', '2013-01-01')");
		// This version number is what makes SPDao treat the file as needing an upgrade when it
		// opens it.
		old.setVersion(20130101);
		old.close();

		SPDao dao = new SPDao(app, false);
		assertNull("an upgrade drops the cached rows", dao.getValue("k"));
		dao.addOrUpdate("k", "new");
		assertEquals("new", dao.getValue("k"));
		dao.close();
	}
}
