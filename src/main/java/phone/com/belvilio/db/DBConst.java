/*
 * Holds the database file name, schema version, table names and the CREATE statements DBHelper
 * runs to build each table. Every column name starts with KEY_PRE, which the DAO classes prepend
 * when they build queries and ContentValues.
 */
package phone.com.belvilio.db;

public class DBConst {
	/**
	 * Not final, so assigning it before a DBHelper is constructed changes which database file is
	 * opened.
	 */
	public static String DATABASE_NAME = "belvilio_phone.db";

	/**
	 * When this is higher than the version stored in an existing database file, SQLiteOpenHelper
	 * calls DBHelper.onUpgrade, which rebuilds every table.
	 */
	public static final int DATABASE_VERSION = 2015081201;

	/**
	 * DBHelper renames and copies tables by this constant, while CREATE_JSONCACHE_TABLE spells the
	 * name literally, so the two must stay equal. That create statement has no IF NOT EXISTS, so
	 * it only succeeds once the old table has been renamed away.
	 */
	public static final String JSONCACHE_TABLE = "jsoncache";
	
	public static final String CONTENT_CACHE_TABLE = "contentcache";

	//用户收藏表
	public static final String TABLE_FAV = "fav";
	
	//跟踪快递
	public static final String TABLE_PACKAGE = "package_table";
	
	public static final String TABLE_PRICE_REMIND = "price_remind_table";

	/**
	 * The trailing space lets the table name be appended directly.
	 */
	public static final String DROP_SQL_PRE = "DROP TABLE IF EXISTS ";
	
	/**
	 * For example, "j_" + "user_id" gives the fav column j_user_id.
	 */
	public static final String KEY_PRE = "j_";

	// jsoncache缓存表该表存储各类url缓存
	public static final String CREATE_JSONCACHE_TABLE = "create table jsoncache (j_url text primary key,"
			+ "j_content text,j_date date)";
	
	//contentcache缓存表
	public static final String CREATE_CONTENT_CACHE_TABLE = "create table IF NOT EXISTS contentcache (j_pageid text primary key,"
			+ "j_thumburl text, j_smallurl text,j_largeurl text," +
					"j_code text, j_status integer,j_json text)";
	
	/**
	 * The composite key allows one row per user, entry key and entry id; FavDao matches on the
	 * same three columns.
	 */
	public static final String CREATE_FAV_TABLE = "create table IF NOT EXISTS fav (j_user_id text,"
			+ "j_entry_key text,j_entry_id text,j_jsonString text,"
			+ "constraint pk_t2 primary key(j_user_id,j_entry_key,j_entry_id)"
			+ ")";
	
	//创建包裹跟踪表
	public static final String CREATE_PACKAGE_TABLE = "create table IF NOT EXISTS package_table " +
			"(" +
			"_id integer primary key autoincrement," +
			"j_waybillNumber text," +//运单号
			"j_packageName text," +//包裹名称
			"j_timestamp text," +//添加时间
			"j_packageType text," +   //包裹类型
			"j_domestic_name text," +   //国内公司名称
			"j_domestic_exid text," +   //国内运单号
			"j_oversea_name text," +   //海外公司名称
			"j_oversea_exid text," +   //海外运单号
			"j_transport_name text," +   //运输公司名称
			"j_transport_exid text," +   //运输运单号
			"j_latest_state text," +   //最新状态
			"j_latest_state_time text," +   //最新状态更新时间
			"j_uploaded text," + //是否上传了服务器
			"j_notify text" +    //是否进行了通知推送
			")";
	
	//创建降价提醒表
	public static final String CREATE_PRICE_REMIND_TABLE = "create table IF NOT EXISTS " + TABLE_PRICE_REMIND + " " +
			"(" +
			"_id integer primary key autoincrement, " +
			"j_id text, " +//商品在目标网站的id
			"j_index text, " + //序列号，在列表中的位置
			"j_price text, " +//商品的原始价格
			"j_url text, " +//商品的url
			"j_name text, " +//商品的名称
			"j_param text, " +//商品的参数设置信息
			"j_prodpics text, " +//商品的图片
			"j_weight text, " +//商品的规格信息
			"j_symbol text, " +
			"j_nowprice text, " +//目前的价格
			"j_ts text, " +   //添加时间
			"j_userid text, " +   //所属的用户
			"j_query_ts text, " +   //上次查询的时间
			"j_type text, " +
			"j_notify text, " +
			"j_uploaded text" + 
			")";
}
