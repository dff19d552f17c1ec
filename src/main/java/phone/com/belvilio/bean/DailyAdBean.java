/*
 * Holds one daily ad entry as string fields that all default to empty, with a KEY_ constant giving
 * the text key for each field.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class DailyAdBean  implements Serializable{
    private static final long serialVersionUID = 1L;
	
    public static final String KEY_width = "width";
    public static final String KEY_height = "height";
    public static final String KEY_url = "url";
    public static final String KEY_type = "type";
    public static final String KEY_image_path = "image_path";
    /**
     * The key is "class" while the field is classType, because class is a Java keyword and cannot
     * be used as a field name.
     */
    public static final String KEY_class = "class";
    public static final String KEY_linktype = "linktype";
    public static final String KEY_timestamp = "timestamp";
    public static final String KEY_ad_id = "ad_id";
    public static final String KEY_duration = "duration";
    public static final String KEY_hideADView = "hideADView";
    public static final String KEY_hidden = "hidden";
    public static final String KEY_udid = "udid";
    	
    public String width = "";
    public String height = "";
    public String url = "";
    public String type = "";
    public String image_path = "";
    public String classType = "";
    public String linktype = "";
    public String timestamp = "";
    public String ad_id = "";
    /**
     * duration, width and height are stored as strings, so any numeric use needs parsing first.
     */
    public String duration = "";
   

    /**
     * hideADView and hidden are strings, not booleans, so checks on them must compare text.
     */
    public String hideADView = "";
    public String hidden = "";
    public String udid="";

}
