/*
 * Serializable holder of one shipping message, with a Key_ constant naming each field as text. It
 * carries the ship and transport ids and companies, the ship number, the goods name, a timestamp,
 * the last status and a location.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

/**
 *   推送消息    物流消息
 */
public class MessageExpressBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String Key_ship_id  = "ship_id";
	public static final String Key_trans_id  = "trans_id";
	public static final String KEY_ship_num  = "ship_num";
	public static final String Key_ts     = "ts";
	public static final String Key_goodsname = "goodsname";
	public static final String Key_ship_company  = "ship_company";
	public static final String Key_trans_company  = "trans_company";
	public static final String Key_last_status  = "last_status";
	public static final String Key_location  = "location";
	
	 public String ship_id = "";
	 public String trans_id = "";
	 public String ship_num = "";
	 public String ts = "";
	 public String goodsname = "";
	 public String ship_company = "";
	 public String trans_company = "";
	 public String last_status = "";
	 /**
	  * Unlike the other fields this has no empty-string default, so it stays null until it is set.
	  */
	 public String location;
}
