/*
 * Serializable holder of one price message: p_price, c_price and old_c_price as text, plus the
 * goods name, image, item id, links and currency symbol. Each of these has a Key_ constant that
 * names it.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class MessagePriceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String Key_p_price  = "p_price";
	public static final String Key_c_price  = "c_price";
	public static final String Key_old_c_price  = "old_c_price";
	public static final String Key_addts = "addts";
	public static final String Key_goodsname = "goodsname";
	public static final String Key_hash = "hash";
	public static final String Key_location = "location";	
	public static final String Key_symbol = "symbol"; //USD EUR JPY
	public static final String Key_image = "image";	
	public static final String Key_itemid = "itemid";	
	public static final String Key_location_jump = "location_jump";
	public static final String Key_refer = "refer";
	/**
	 * These are the expected values for symbol, but nothing here checks that symbol holds one of
	 * them.
	 */
	public static final String SYMBOL_USD = "USD";
	public static final String SYMBOL_EUR = "EUR";
	public static final String SYMBOL_JPY = "JPY";
	
	
	/**
	 * This is the only field with no empty-string default, so it is null until set.
	 */
	public String p_price;
	public String c_price  = "";
	public String old_c_price = "";
	public String addts = "";
	public String goodsname = "";
	public String hash = "";
	public String location = "";
	public String symbol = "";
	public String image = "";
	public String itemid = "";
	public String location_jump = "";
	public String refer = "";
	
	
}
