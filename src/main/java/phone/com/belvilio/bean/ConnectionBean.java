/*
 * Holds one contact record with the string fields id, appid, created_at and contact and an int
 * success that starts at 0, alongside Key_ string constants.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class ConnectionBean implements Serializable{
    private static final long serialVersionUID = 1L;
    public static final String Key_id = "Tag2";
    public static final String Key_appid = "appid";
    public static final String Key_created_at = "created_at";
    public static final String Key_contact = "contact";
    public static final String Key_success = "success";
    
    public String id = "";
    public String appid = "";
    public String created_at = "";
    public String contact = "";
    public int success = 0;
}
