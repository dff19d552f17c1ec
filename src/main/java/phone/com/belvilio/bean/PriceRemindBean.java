/*
 * Serializable price reminder for one item. It holds the index, price, url, id, name, param,
 * pictures, weight, currency symbol, current price, type, timestamps, user id, and the notify and
 * uploaded flags, each with a Key_ constant naming it as text.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *   物品  降价提醒
 */
public class PriceRemindBean implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * These are the values for type, which starts at 0, so a new reminder is TYPE_SELF_AND_OTHER.
	 */
	public static final int TYPE_SELF_AND_OTHER = 0;
	public static final int TYPE_SELF = 1;
	
	public static final String Key_index = "index";
	public static final String Key_price = "price";
	public static final String Key_url = "url";
	public static final String Key_type = "type";
	public static final String Key_id = "id";
	/**
	 * This holds the same text as Key_id, so both constants name one key.
	 */
	public static final String Key_really_id = "id";
	public static final String Key_name = "name";
	public static final String Key_param = "param";
	public static final String Key_prodpics = "prodpics";
	public static final String Key_weight = "weight";
	public static final String Key_symbol = "symbol";
	public static final String Key_nowprice = "nowprice";
	public static final String Key_ts   = "ts";
	public static final String Key_userid   = "userid";
	public static final String Key_query_ts   = "query_ts";
	public static final String Key_notify   = "notify";
	public static final String SYMBOL_USD = "USD";
	public static final String SYMBOL_EUR = "EUR";
	public static final String SYMBOL_JPY = "JPY";
		
	public static final String Key_uniq  = "uniq";
	public static final String Key_json  = "json";
	public static final String Key_uploaded  = "uploaded";
	
	 /**
	  * Defaults to "109" rather than empty, so a reminder whose index is never set still carries
	  * that value.
	  */
	 public String index = "109";
	 public String price = "";
	 public String url = "";
	 public String id = ""; //  商品id  
	 public String name = "";
	 /**
	  * Starts as "[]", the text of an empty JSON array, while prodpics starts as null.
	  */
	 public String param = "[]";
	 public ArrayList<String> prodpics = null;
	 public String weight = "0";
	 public String symbol = "";
	 public String nowprice = "";
	 public int type;
	 public String ts = "";
	 public String userid = "";
	 public String query_ts = "";
	 public int notify = 1;
	 public int uploaded= 0;
	
	
	
	
}
