/*
 * Serializable supplier entry whose name, logo url and website url start as empty strings. desc is
 * a list of strings that starts empty rather than null, so callers can add to it at once.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OverseaSuppliersBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String Key_name = "name";
	public static final String Key_desc = "desc";
	public static final String Key_feature = "feature";
	public static final String Key_logourl = "logourl";
	public static final String Key_websiteurl = "websiteurl";
	

	
	
	public String name = "";
	public ArrayList<String> desc = new ArrayList<String>(); // 公司描述
	public String logourl = "";  //公司 logourl
	public String websiteurl = ""; //公司官网 websiteurl
	

}
