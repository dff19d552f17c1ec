/*
 * Request and response field names for the account, device and comment API, action type values,
 * login type codes, favorite list fields and the preference keys for saved login details. As an
 * interface, every field is implicitly public static final, so the written final is redundant.
 */
package com.belvilio.mmutils.constant;

/**
 * Classes can implement this interface to use the names without a prefix, or refer to them as
 * MMConst.KEY_x.
 */
public interface MMConst {
    // api const
    final String KEY_userid = "userid";
    final String KEY_username = "username";
    final String KEY_nickname = "nickname";
    final String KEY_id = "id";
    final String KEY_uid = "uid";
    final String KEY_pagenum = "pagenum";
    final String KEY_rtype = "rtype";
    final String KEY_type = "type";
    /**
     * KEY_userId differs from KEY_userid only by case, and the strings differ the same way, so
     * they are two separate keys.
     */
    final String KEY_userId = "userId";
    final String KEY_password = "password";
    final String KEY_code = "code";
    final String KEY_email = "email";
    final String KEY_mobile = "mobile";
    final String KEY_success = "success";
    /**
     * The constant is named message but its value is "error", so it reads the field called error.
     */
    final String KEY_message = "error";
    final String KEY_action = "action";
    final String KEY_state = "state";
    final String KEY_access_token = "access_token";
    final String KEY_errno = "errno";
    /**
     * Values sent under KEY_action, each naming one server operation.
     */
    final String Key_Action_Type_login = "login";
    final String Key_Action_Type_register = "register";
    final String Key_Action_Type_avatar = "avatar";
    final String Key_Action_Type_forget = "forget";
    final String Key_Action_Type_set_usrname = "set_usrname";
    final String Key_Action_Type_apns = "apns";
    final String Key_Action_Type_add_device = "add_device";
    final String Key_Action_Type_rdevice = "rdevice";
    final String Key_Action_Type_rmdevice = "rmdevice";
    final String KEY_device_token = "device_token";
    final String Key_Action_Type_add_comment = "add_comment";
    final String KEY_linkid = "linkid";
    final String KEY_content = "content";
    final String KEY_commentid = "commentid";
    final String KEY_login_cookie = "login_cookie";
    final String KEY_step = "step";
    final String KEY_sina_user_id = "sina_user_id";
    final String KEY_avatar = "avatar";
    final String KEY_linkids = "linkids";
    final String KEY_comment = "comment";
    final String KEY_perpage = "perpage";

    /**
     * login type
     */
    final String KEY_login_type = "login_type";
    /**
     * Login type codes are digit strings from "1" to "6", sent under KEY_login_type.
     */
    final String KEY_LOGIN_TYPE_default = "1";
    final String KEY_LOGIN_TYPE_sina = "2";
    final String KEY_LOGIN_TYPE_qqweibo = "3";
    final String KEY_LOGIN_TYPE_douban = "4";
    final String KEY_LOGIN_TYPE_qq = "5";
    final String KEY_LOGIN_TYPE_weixin = "6";

    /**
     * favorite list
     */

    final String KEY_favorite_list = "list";

    /**
     * Field names for each entry of the favorite list returned under KEY_favorite_list.
     */
    final String KEY_issue_id = "issue_id";

    final String KEY_collect_at = "collect_at";

    final String KEY_version = "version";

    final String KEY_ios = "ios";

    final String KEY_device = "device";

    final String KEY_app_version = "app_version";

    final String KEY_device_id = "device_id";
    final String KEY_platform = "platform";

    /**
     * Preference keys for stored login details; SP_KEY_login_type has the same value as
     * KEY_login_type.
     */
    final String SP_KEY_login_info_nickname = "login_info_nickname";
    final String SP_KEY_login_info_email = "login_info_email";
    final String SP_KEY_login_info_cookie = "login_info_cookie";
    final String SP_KEY_login_info_password = "login_info_password";
    final String SP_KEY_login_type = "login_type";

    // const
    final String KEY_ExpirationDateKey = "ExpirationDateKey";

}
