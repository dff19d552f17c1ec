/*
 * Serializable result of a price reminder operation. It carries the operation name, notify, the
 * int codes result and al, price and assign_price as text, index, hash and origion_req, and the
 * PriceRemindBean it concerns.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class PriceRemindOpResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 出参
	public static final String Key_operation = "operation";
	public static final String Key_notify = "notify";
	public static final String Key_price = "price";
	public static final String Key_result = "result";
	public static final String Key_index = "index";
	public static final String Key_hash = "hash";
	public static final String Key_al = "al";
	public static final String Key_origion_req = "origion_req";
	public static final String Key_assign_price = "assign_price";
	
	public String operation = "";
	public int notify; // 是否提醒
	public String price = ""; //降价提醒时设置的价格
	public int result; // 返回结果
	public String index = ""; // 卖家索引
	public String hash = "";
	public int al; // 应用升级提示
	public String assign_price = "";
	public String origion_req = ""; // 原始请求标识
	
	
	/**
	 * This is null until assigned, so readers must check it before use.
	 */
	public PriceRemindBean object = null;

}
