/*
 * Serializable value holder whose public fields start as empty strings and zero, so a fresh
 * instance never holds null; the Key_ constants are the String names paired with those fields,
 * plus one name for a list.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class VideoBean implements Serializable {

	/**
	 * A fixed version id stops the JVM from computing one from the class layout.
	 */
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String appid = "";
	public String company = "";
	public String icon = "";
	public String product_name = "";
	public String src = "";
	public String url = "";
	public int success = 0;

	public final static String Key_id = "Tag2";
	public final static String Key_appid = "appid";
	public final static String Key_company = "company";
	public final static String Key_icon = "icon";
	public final static String Key_product_name = "product_name";
	public final static String Key_src = "src";
	public final static String Key_url = "url";
	public final static String Key_success = "success";
	public final static String Key_list = "list";
}
