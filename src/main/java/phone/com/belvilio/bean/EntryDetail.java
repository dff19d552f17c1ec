/*
 * Holds the detail view of one item. Every string field defaults to empty except price, which
 * stays null until set, and the tag and image lists stay null until assigned.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class EntryDetail implements Serializable{

    private static final long serialVersionUID = 1L;

    public String title = "";
    public String englishTitle = "";
    public String priceDesc = "";
    /**
     * Unlike the other strings, price has no empty default, so a reader must allow for null.
     */
    public String price;
    public String currency = "";
    public String desc = "";
    public String englishDesc = "";
    public String url = "";
    /**
     * tags_name, tags_1, tags_2 and tags_title are separate lists, and nothing here checks that
     * they have the same length.
     */
    public ArrayList<String> tags_name;
    public ArrayList<String> tags_1;
    public ArrayList<String> tags_2;
    public ArrayList<String> tags_title;
    public String seller = "";
    public String brand = "";
    public String brandDesc = "";
    public ArrayList<String> images;
    public ArrayList<String> images_l;
    public String shareurl="";
    public String articleID="";
}
