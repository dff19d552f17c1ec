/*
 * Holds screen-dependent layout sizes as public static int fields, each filled in init by passing
 * a fixed design number through DensityUtil.tranSize. Until init has run, every one of these
 * fields reads as 0, Java's default for an int field, so init has to be called before any view
 * takes its size from them. The fields are not final, so a second call to init recomputes and
 * overwrites all of them, and any code can also assign them directly. The two final fields are the
 * exception: they are fixed numbers that init does not touch.
 */
package phone.com.belvilio.constant;

import com.belvilio.mmutils.DensityUtil;

public class LayoutConst {

    /**
     * These are compile-time constants, so the compiler copies 750 and 1334 into every class that
     * reads them; after a change, those classes need rebuilding as well. init neither reads nor
     * writes them.
     */
    public static final int layout_width = 750;
    public static final int layout_height = 1334;

    /**
     * Set in init from tranSize(112), and like every non-final field below it stays 0 until init
     * runs.
     */
    public static int sliding_menu_offset;

    /**
     * Both come from init, from 720 and 224; read before init, both are 0.
     */
    public static int logo_center_width;
    public static int logo_center_height;

    //titleabar相关尺寸
    public static int titlebar_height;
    /**
     * Font sizes such as this one (34) go through the same tranSize call as the widths and
     * heights, so text and view sizes are converted in one way.
     */
    public static int titlebar_title_font_size;
    public static int titlebar_image_width;
    public static int titlebar_image_height;
    /**
     * Many title bar icons come as equal pairs, such as menu 41 by 41, back 30 by 30 and user 50
     * by 50, while the image is 248 by 68 and the message bubble is 42 by 38.
     */
    public static int titlebar_menu_width;
    public static int titlebar_menu_height;
    public static int titlebar_back_width;
    public static int titlebar_back_height;
    public static int titlebar_user_width;
    public static int titlebar_user_height;
    public static int titlebar_msg_img_width;
    public static int titlebar_msg_img_height;
    /**
     * Set from 12, while the bubble's top and right margins are both set from 8.
     */
    public static int titlebar_msg_img_margin_right;
    public static int titlebar_search_width;
    public static int titlebar_search_height;
    /**
     * Set from 25, the same number as the two action paddings at the end of this group.
     */
    public static int titlebar_search_marginRight;
    public static int titlebar_msg_buddle_width;
    public static int titlebar_msg_buddle_height;
    public static int titlebar_msg_buddle_margin_top;
    public static int titlebar_msg_buddle_margin_right;
    /**
     * From 16, the smallest text size in the title bar group, beside 34 for the title.
     */
    public static int titlebar_msg_text_size;
    public static int titlebar_ok_width;
    public static int titlebar_ok_height;
    public static int titlebar_setting_width;
    public static int titlebar_setting_height;
    /**
     * Left and right action padding both come from 25 but are separate fields, so either side can
     * be changed in init without affecting the other.
     */
    public static int titlebar_actionLeft_padding_left_right;
    public static int titlebar_actionRight_padding_left_right;
    /**
     * From 15; assigned last in the title bar block of init.
     */
    public static int titlebar_shadow_height;

    //搜索详情底部菜单
    public static int detail_action_views_height;
    /**
     * The bottom action bar group takes 88 for the views height, the same number as
     * titlebar_height, and 80 for the text height.
     */
    public static int detail_action_text_height;
    public static int detail_action_textSize;
    public static int detail_action_divider_width;
    public static int detail_action_divider_height;
    /**
     * Declared before the divider's top margin but assigned after it in init; every assignment
     * there stands alone, so this order has no effect on any value.
     */
    public static int detail_action_bottom_divider_height;
    public static int detail_action_divider_marginTop;

    //详情备注编辑框
    public static int detail_remark_edit_container_height;
    /**
     * The content padding in this group is a separate field, set from 20, not from the 45 used
     * here.
     */
    public static int detail_remark_edit_container_paddingLeft_right;
    public static int detail_remark_edit_action_container_height;
    /**
     * Title and content text sizes both come from 34, the number also used for
     * titlebar_title_font_size and detail_action_textSize.
     */
    public  static int detail_remark_edit_title_textSize;
    public  static int detail_remark_edit_content_textSize;
    public  static int detail_remark_edit_height;
    /**
     * A single field serves as both width and height for the cancel control (32), while the ok
     * control has its own width 42 and height 32.
     */
    public static int detail_remark_edit_cancel_width_height;
    public static int detail_remark_edit_ok_width;
    public static int detail_remark_edit_ok_height;
    public static int detail_remark_edit_content_padding;

    //详情内容布局
    public static int detail_item_detail_title_paddingTop;
    /**
     * Title padding is 53 on top and 12 at the bottom, with 48 on the left, matching the content's
     * left margin.
     */
    public static int detail_item_detail_title_paddingBottom;
    public static int detail_item_detail_title_paddingLeft;
    public static int detail_item_detail_title_textSize;
    public static int detail_item_detail_content_marginTop;
    public static int detail_item_detail_content_marginBottom;
    public static int detail_item_detail_content_marginLeft;
    /**
     * Left and right content margins both come from 48 and are kept as two fields.
     */
    public static int detail_item_detail_content_marginRight;
    public static int detail_item_detail_content_textSize;

    //详情备注编辑图标
    public static int detail_edit_image_width;
    /**
     * Set from 46, the same number as the width, giving a square edit image.
     */
    public static int detail_edit_image_height;

    //主界面列表刷新相关参数
    public static int list_pullToRefresh_topHeight;
    /**
     * The bottom height (20) is a third of the top height (60) before conversion.
     */
    public static int list_pullToRefresh_bottomHeight;
    /**
     * One field covers both sides of the arrow image; it comes from 60, the same number as
     * list_pullToRefresh_topHeight.
     */
    public static int list_pullToRefresh_arrawImage_width_height;
    public static int list_pullToRefresh_timeText_font_size;
    public static int list_pullToRefresh_tip_font_size;
    public static int list_pullToRefresh_tip_marginTop;
    /**
     * The tip's margins come from 12 above and 8 below, and its font from 30, beside 24 for the
     * time text.
     */
    public static int list_pullToRefresh_tip_marginBottom;

    //启动界面快捷入口按钮
    public static int entry_button_container_width_height;
    /**
     * The button inside (56) is smaller than the container set from 100, leaving 44 design units
     * to share around it.
     */
    public static int entry_button_width_height;
    public static int entry_error_tip_width;
    /**
     * The error tip is set from 492 by 190, so the tip is wider than it is tall.
     */
    public static int entry_error_tip_height;

    //左边滑动菜单
    public static int left_menu_dividerHeight;
    /**
     * The register container and the setting container both take their height from 97.
     */
    public static int left_menu_reg_container_height;
    public static int left_menu_reg_container_paddingLeft;
    public static int left_menu_reg_container_paddingTop_Bottom;
    public static int left_menu_login_reg_width;
    public static int left_menu_login_reg_height;
    /**
     * Set from 30, with the login/register box sized from 225 by 77.
     */
    public static int left_menu_login_reg_textSize;
    public static int left_menu_setting_container_width;
    public static int left_menu_setting_container_height;
    public static int left_menu_setting_image_width;
    /**
     * From 40, one more than the setting image width of 39.
     */
    public static int left_menu_setting_image_height;

    //图片切换焦点指示点
    public static int list_loop_point_width;
    /**
     * Loop points are square at 12, with 9 on each side and 18 below.
     */
    public static int list_loop_point_height;
    public static int list_loop_point_left_margin;
    public static int list_loop_point_right_margin;
    public static int list_loop_point_bottom_margin;

    //列表文字
    public static int list_content_text_size;

    //分享微博按钮大小
    public static int weibo_button_width_height;


    /**
     * Toast height comes from 120 and width from 500, and the image and text left margins come
     * from 30 and 35.
     */
    public static int toast_height;
    public static int toast_width;
    public static int toast_img_margin_left;
    public static int toast_text_margin_left;
    public static int toast_text_font_size;
    /**
     * Each toast image has its own width and height pair: clear success 42 by 34, downloaded 38 by
     * 36, function testing 52 by 50 and network error 62 by 60.
     */
    public static int toast_img_clear_success_width;
    public static int toast_img_clear_success_height;
    public static int toast_img_downloaded_width;
    public static int toast_img_downloaded_height;
    public static int toast_img_function_testing_width;
    public static int toast_img_function_testing_height;
    public static int toast_img_network_error_width;
    public static int toast_img_network_error_height;






    /**
     * Assigns every non-final field with one DensityUtil.tranSize call per field. It takes no
     * arguments, returns nothing and keeps no state of its own, so its results depend only on what
     * tranSize returns when it is called. If tranSize throws, init stops partway and the later
     * fields keep their earlier values, which are 0 on the first call.
     */
    public static void init() {
        // Top-level sizes come first; as every line here assigns one field from one literal, the
        // blocks below can be reordered or extended without affecting each other.
        sliding_menu_offset = DensityUtil.tranSize(112);
        logo_center_width = DensityUtil.tranSize(720);
        logo_center_height = DensityUtil.tranSize(224);

        // Title bar block: 88 here is the same number later used for detail_action_views_height.
        titlebar_height = DensityUtil.tranSize(88);
        titlebar_title_font_size = DensityUtil.tranSize(34);
        titlebar_image_width = DensityUtil.tranSize(248);
        titlebar_image_height = DensityUtil.tranSize(68);
        titlebar_menu_width = DensityUtil.tranSize(41);
        titlebar_menu_height  = DensityUtil.tranSize(41);
        titlebar_back_width = DensityUtil.tranSize(30);
        titlebar_back_height = DensityUtil.tranSize(30);
        titlebar_user_width = DensityUtil.tranSize(50);
        titlebar_user_height = DensityUtil.tranSize(50);
        titlebar_msg_img_width = DensityUtil.tranSize(100);
        titlebar_msg_img_height =DensityUtil.tranSize(100);
        titlebar_msg_img_margin_right = DensityUtil.tranSize(12);
        titlebar_search_width = DensityUtil.tranSize(43);
        titlebar_search_height = DensityUtil.tranSize(43);
        titlebar_search_marginRight = DensityUtil.tranSize(25);
        titlebar_msg_buddle_width = DensityUtil.tranSize(42);
        titlebar_msg_buddle_height = DensityUtil.tranSize(38);
        titlebar_msg_buddle_margin_top = DensityUtil.tranSize(8);
        titlebar_msg_buddle_margin_right = DensityUtil.tranSize(8);
        titlebar_msg_text_size = DensityUtil.tranSize(16);
        titlebar_ok_width = DensityUtil.tranSize(40);
        titlebar_ok_height = DensityUtil.tranSize(40);
        titlebar_setting_width = DensityUtil.tranSize(40);
        titlebar_setting_height = DensityUtil.tranSize(40);
        titlebar_actionLeft_padding_left_right = DensityUtil.tranSize(25);
        titlebar_actionRight_padding_left_right = DensityUtil.tranSize(25);
        titlebar_shadow_height = DensityUtil.tranSize(15);

        // Bottom action bar block.
        detail_action_views_height = DensityUtil.tranSize(88);
        detail_action_text_height = DensityUtil.tranSize(80);
        detail_action_textSize = DensityUtil.tranSize(34);
        detail_action_divider_width = DensityUtil.tranSize(2);
        detail_action_divider_height = DensityUtil.tranSize(56);
        detail_action_divider_marginTop = DensityUtil.tranSize(12);
        detail_action_bottom_divider_height = DensityUtil.tranSize(2);

        // Remark edit block: the container is set from 382, the edit area from 240 and the action
        // row from 100.
        detail_remark_edit_container_height = DensityUtil.tranSize(382);
        detail_remark_edit_container_paddingLeft_right = DensityUtil.tranSize(45);
        detail_remark_edit_action_container_height = DensityUtil.tranSize(100);
        detail_remark_edit_title_textSize = DensityUtil.tranSize(34);
        detail_remark_edit_content_textSize = DensityUtil.tranSize(34);
        detail_remark_edit_height = DensityUtil.tranSize(240);
        detail_remark_edit_cancel_width_height = DensityUtil.tranSize(32);
        detail_remark_edit_ok_width = DensityUtil.tranSize(42);
        detail_remark_edit_ok_height = DensityUtil.tranSize(32);
        detail_remark_edit_content_padding = DensityUtil.tranSize(20);

        // Detail item block.
        detail_item_detail_title_paddingTop = DensityUtil.tranSize(53);
        detail_item_detail_title_paddingBottom = DensityUtil.tranSize(12);
        detail_item_detail_title_paddingLeft = DensityUtil.tranSize(48);
        detail_item_detail_title_textSize = DensityUtil.tranSize(26);
        detail_item_detail_content_marginTop = DensityUtil.tranSize(18);
        detail_item_detail_content_marginBottom = DensityUtil.tranSize(12);
        detail_item_detail_content_marginLeft = DensityUtil.tranSize(48);
        detail_item_detail_content_marginRight = DensityUtil.tranSize(48);
        detail_item_detail_content_textSize = DensityUtil.tranSize(32);

        // Edit icon block.
        detail_edit_image_width = DensityUtil.tranSize(46);
        detail_edit_image_height = DensityUtil.tranSize(46);

        // Pull-to-refresh block.
        list_pullToRefresh_topHeight = DensityUtil.tranSize(60);
        list_pullToRefresh_bottomHeight = DensityUtil.tranSize(20);
        list_pullToRefresh_arrawImage_width_height = DensityUtil.tranSize(60);
        list_pullToRefresh_timeText_font_size = DensityUtil.tranSize(24);
        list_pullToRefresh_tip_font_size = DensityUtil.tranSize(30);
        list_pullToRefresh_tip_marginTop = DensityUtil.tranSize(12);
        list_pullToRefresh_tip_marginBottom = DensityUtil.tranSize(8);

        // Entry button block.
        entry_button_container_width_height = DensityUtil.tranSize(100);
        entry_button_width_height = DensityUtil.tranSize(56);
        entry_error_tip_width = DensityUtil.tranSize(492);
        entry_error_tip_height = DensityUtil.tranSize(190);

        // Left menu block: the divider comes from 4, twice the 2 used for the detail dividers.
        left_menu_dividerHeight = DensityUtil.tranSize(4);
        left_menu_reg_container_height = DensityUtil.tranSize(97);
        left_menu_reg_container_paddingLeft = DensityUtil.tranSize(38);
        left_menu_reg_container_paddingTop_Bottom = DensityUtil.tranSize(10);
        left_menu_login_reg_width = DensityUtil.tranSize(225);
        left_menu_login_reg_height = DensityUtil.tranSize(77);
        left_menu_login_reg_textSize = DensityUtil.tranSize(30);
        left_menu_setting_container_width = DensityUtil.tranSize(119);
        left_menu_setting_container_height = DensityUtil.tranSize(97);
        left_menu_setting_image_width = DensityUtil.tranSize(39);
        left_menu_setting_image_height = DensityUtil.tranSize(40);

        // Loop point block.
        list_loop_point_width = DensityUtil.tranSize(12);
        list_loop_point_height = DensityUtil.tranSize(12);
        list_loop_point_left_margin = DensityUtil.tranSize(9);
        list_loop_point_right_margin = DensityUtil.tranSize(9);
        list_loop_point_bottom_margin = DensityUtil.tranSize(18);

        // Set from 27, between the 26 of the detail title text and the 32 of the detail content
        // text.
        list_content_text_size = DensityUtil.tranSize(27);

        // One value serves as both width and height of this button, from 100.
        weibo_button_width_height = DensityUtil.tranSize(100);

        // Toast block, the last group that init fills.
        toast_height = DensityUtil.tranSize(120);
        toast_width = DensityUtil.tranSize(500);
        toast_img_margin_left = DensityUtil.tranSize(30);
        toast_text_margin_left = DensityUtil.tranSize(35);
        toast_text_font_size = DensityUtil.tranSize(34);
        toast_img_clear_success_width = DensityUtil.tranSize(42);
        toast_img_clear_success_height = DensityUtil.tranSize(34);
        toast_img_downloaded_width = DensityUtil.tranSize(38);
        toast_img_downloaded_height = DensityUtil.tranSize(36);
        toast_img_function_testing_width = DensityUtil.tranSize(52);
        toast_img_function_testing_height = DensityUtil.tranSize(50);
        toast_img_network_error_width = DensityUtil.tranSize(62);
        // Last assignment, after which every non-final field in the class holds a converted value.
        toast_img_network_error_height = DensityUtil.tranSize(60);
    }
}
