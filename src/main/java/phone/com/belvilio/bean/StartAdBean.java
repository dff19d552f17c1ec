/*
 * Serializable start-up ad settings. It holds the size, type, image path, class, link type,
 * timestamp, id, display time, and the hide, reactive and scale options, all as text that starts
 * empty.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class StartAdBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String KEY_width = "width";
	public static final String KEY_height = "height";
	public static final String KEY_type = "type";
    public static final String KEY_image_path = "image_path";
    /**
     * This names the "class" key, whose value goes in classString because class is a reserved word
     * in Java.
     */
    public static final String KEY_class = "class";
    public static final String KEY_linktype = "linktype";
    public static final String KEY_timestamp = "timestamp";
    public static final String KEY_ad_id = "ad_id";
    public static final String KEY_displayTime = "displayTime"; // 展示时间
    public static final String KEY_reactive = "reactive"; //  是否响应跳转
    public static final String KEY_hideADView = "hideADView"; // 是否隐藏ad视图
    public static final String KEY_hidden = "hidden"; // 是否隐藏ad
    public static final String KEY_scaleModel = "scaleModel"; //填充模式
    
    public String width = "";
    public String height = "";
    public String type = "";
    public String image_path = "";
    public String classString = "";
    public String linktype = "";    
    public String timestamp = "";
    public String ad_id = "";
    /**
     * Display time is kept as text, so callers must parse it before using it as a number.
     */
    public String displayTime = "";
    public String reactive = "";
    public String hideADView = "";
    public String hidden = "";
    public String scaleModel = "";
}
