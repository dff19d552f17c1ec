/*
 * Serializable reply for a price reminder. Unlike PriceRemindOpResultBean, it keeps result and al
 * as text and adds ts and svr_location, while notify stays an int and object is a PriceRemindBean
 * that is null until set.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class PriceRemindRespondBean implements Serializable {
	private static final long serialVersionUID = 1L;


	// 出参
	public static final String Key_result = "result";
	public static final String Key_operation = "operation";
	public static final String Key_notify = "notify";
	public static final String Key_price = "price";
	public static final String Key_al = "al";
	public static final String Key_index = "index";
	public static final String Key_origion_req = "origion_req";
	public static final String Key_ts = "ts";
	public static final String Key_hash = "hash";
	public static final String Key_svr_location = "svr_location";
	
	
	
	

	/**
	 * All the text fields start empty rather than null, so reading one without a check gives an
	 * empty string.
	 */
	public String result = ""; // 返回结果
	public String operation = ""; // 操作
	public String price = ""; //降价提醒时设置的价格
	public String al = ""; // 应用升级提示
	public String index = ""; // 卖家索引
	public String origion_req = ""; // 请求的唯一标识
	public String ts = ""; // 结果生成的时间戳
	public String hash = "";
	public String svr_location = ""; // 通知服务器地址
	
	public int notify; // 降价通知标识
	public PriceRemindBean object = null;

	
}
