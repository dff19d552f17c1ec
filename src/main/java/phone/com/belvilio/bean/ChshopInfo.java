/*
 * Holds one seller offer for an item; Entry keeps a list of these. Every string field starts empty
 * and price starts at 0.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class ChshopInfo implements Serializable{

    private static final long serialVersionUID = 1L;
    public String asin = "";
    public String type = "";
    
    public int price;
    public String intro = "";
    public String like = "";
    public String seller = "";
    public String url = "";
}
