/*
 * Holds one listed item as it comes from the deal feeds. Most fields are strings that default to
 * empty, while the lists chshop_info and image_web stay null until assigned. position,
 * isFirstLoad, favor_num and isFavor are typed fields for display and favorites state.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Entry implements Serializable {

    private static final long serialVersionUID = 1L;

    public String itemid = "";
    public String phashid = "";
    public String web_id = "";
    public String history = "";
    public String top = "";
    /**
     * Offers from several sellers, each a ChshopInfo; the list is null until it is set.
     */
    public ArrayList<ChshopInfo> chshop_info;
    public int position=0;//在list经双栏处理后在一栏中的位置
    /**
     * Starts true for every new entry.
     */
    public boolean isFirstLoad=true;
    public String type = "";
    public String itemname = "";
    public String rank = "";
    public String review = "";
    public String image = "";
    public String price = "";
    public String discountRate = "";
    public ArrayList<String> image_web;
    public String amazon_curve = "";
    public String category = "";
    public String query_time = "";
    public String endtime = "";   
    public String info_title = "";
    public String url = "";
    public String category_0 = "";
    public String cnt = "";//在amazon卖此产品的家数
    public String item_desc = "";
    public String brand = "";
    public String currency="";
    public String shareurl="";
    
    public String max_price = "";
    public String avg_price = "";
    public String trend = "";//0:平，1：涨，2：降
    /**
     * The favorite count is kept both as the string favor_cnt and as the int favor_num, and
     * nothing in this class keeps the two in step.
     */
    public String favor_cnt="";//收藏人数初始0
    public int favor_num=0;//收藏人数初始0
    public boolean isFavor =  false;//是否被当前用户收藏的
    public String comment_cnt="";//评论数量
     
}
