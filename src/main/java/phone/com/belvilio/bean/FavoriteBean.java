/*
 * Holds one favorite record as public string fields that each start as an empty string.
 */
package phone.com.belvilio.bean;

public class FavoriteBean{
    
    public String prodid = "";	
    public String asin = "";	
    public String userid = "";	
    public String flag = "";	
    public String ts = "";	
    public String title = "";	
    public String l_image = "";	
    public String host = "";	
    public String country = "";	
    public String url = "";		

}
