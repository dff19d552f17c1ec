/*
 * Serializable menu entry whose constructor sets id, url and name. isHome and isHide start as the
 * text "0", and the Key_ constants give matching key names as text.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class MenuBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String Key_name = "name";
	public static final String Key_isHome = "isHome";
	public static final String Key_isHide = "isHide";
	public static final String Key_url = "url";
	
	
	public String url = "";
	public String name = "";
	public String isHome = "0";
	public String id = "";
	public String isHide = "0";

	public MenuBean (String id, String url, String name)
	{
		this.id = id;
		this.url = url;
		this.name = name;
	}
	
	
}
