/*
 * Holds string identifiers for click and share events, grouped by screen as public static fields;
 * nothing here sends or reads them. Each value is its field name without the ID_ prefix, so an ID
 * found elsewhere leads straight to its field.
 */
package phone.com.belvilio.constant;

/**
 * The fields are not final, so they are not compile-time constants: other classes read them at run
 * time, and an assignment anywhere would change the ID that every later reader gets.
 */
public class UmengConst {

    //折扣界面事件id
    public static String ID_click_discount_titlebar_hot = "click_discount_titlebar_hot";
    /**
     * Follows the same click_discount_titlebar_ pattern as hot, keeping the value equal to the
     * field name minus ID_.
     */
    public static String ID_click_discount_titlebar_low = "click_discount_titlebar_low";
    public static String ID_click_discount_titlebar_search = "click_discount_titlebar_search";
    public static String ID_click_discount_search_titlebar_editview = "click_discount_search_titlebar_editview";
    public static String ID_click_discount_banner = "click_discount_banner";
    public static String ID_click_discount_listview_item = "click_discount_listview_item";

    //搜索详情界面事件id
    public static String ID_click_detail_remind = "click_detail_remind";//提醒事件
    public static String ID_click_detail_link = "click_detail_link";//去购买事件
    public static String ID_click_detail_share = "click_detail_share";
    public static String ID_click_detail_share_weixin = "click_detail_share_weixin";
    public static String ID_click_detail_share_weixin_pengyouquan = "click_detail_share_weixin_pengyouquan";
    public static String ID_click_detail_share_weibo = "click_detail_share_weibo";
    public static String ID_click_detail_share_qq = "click_detail_share_qq";
    public static String ID_click_detail_share_qqzone = "click_detail_share_qqzone";
    /**
     * The only ID in this class that begins with sum_ and not click_, setting it apart from the
     * share button clicks above.
     */
    public static String ID_sum_detail_share_success = "sum_detail_share_success";

    //提醒界面事件id
    public static String ID_click_remind_msg_listview_item = "click_remind_msg_listview_item";
    public static String ID_click_remind_package_listview_item = "click_remind_package_listview_item";
    /**
     * The three reminder list IDs differ only in the word between remind_ and _listview_item.
     */
    public static String ID_click_remind_price_listview_item = "click_remind_price_listview_item";

    //网站界面事件id
    public static String ID_click_web_tran_listview_item = "click_web_tran_listview_item";
    public static String ID_click_web_website_listview_item = "click_web_website_listview_item";
}
