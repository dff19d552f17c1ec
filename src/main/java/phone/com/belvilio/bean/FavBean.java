/*
 * Holds one saved favorite: the owning user's id, the entry key and id, and the entry stored as
 * JSON text, with Key_ constants naming each field.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class FavBean implements Serializable{

    private static final long serialVersionUID = 1L;
    public static final String Key_user_id = "user_id";
    public static final String Key_entry_key = "entry_key";
    public static final String Key_entry_id = "entry_id";
    public static final String Key_jsonString = "jsonString";

    /**
     * The text "-1" marks a favorite saved without a logged-in user, and it is the default for
     * user_id.
     */
    public static final String DefaultUserId = "-1";
    
    public String user_id = DefaultUserId; //若没有登录，则为"-1" 
    public String entry_key = "";
    public String entry_id = "";
    public String jsonString = "";
}
