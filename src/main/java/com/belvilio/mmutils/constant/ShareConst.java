/*
 * Share settings: Instapaper API endpoints, int codes for each share target, preference keys for
 * stored tokens and user details of each service, the Douban recommend URL, the parameter names
 * for a share request and int codes for the screen a share starts from.
 */
package com.belvilio.mmutils.constant;

public class ShareConst {

    /**
     * Two Instapaper endpoints, one to add a link and one to check credentials.
     */
    public static final String INSTAPAPER_SHARE_URL = "https://www.instapaper.com/api/add";
    public static final String INSTAPAPER_AUTH_URL = "https://www.instapaper.com/api/authenticate";

    /**
     * Share target codes run from 0 to 12 with no gaps, 13 targets in all.
     */
    public static final int SHARE_TYPE_SINA = 0;
    public static final int SHARE_TYPE_TENCENT = 1;
    public static final int SHARE_TYPE_WEIXIN = 2;
    public static final int SHARE_TYPE_DOUBAN = 3;
    public static final int SHARE_TYPE_EVERNOTE = 4;
    public static final int SHARE_TYPE_FACEBOOK = 5;
    public static final int SHARE_TYPE_INSTAPAPER = 6;
    public static final int SHARE_TYPE_POCKET = 7;
    public static final int SHARE_TYPE_EMAIL = 8;
    public static final int SHARE_TYPE_QQZONE = 9;
    public static final int SHARE_TYPE_MESSAGE = 10;
    public static final int SHARE_TYPE_WEIXIN_MOMENT = 11;
    public static final int SHARE_TYPE_QQFRIENT = 12;

    // Share sp
    public static final String SP_KEY_QQ_WEIBO_NAME = "qq_weibo_name";
    
    /**
     * QQ preference keys; the expiry is stored apart from the token, so both must be saved
     * together.
     */
    public static final String SP_KEY_QQ_USERNAME = "qq_username";
    public static final String SP_KEY_QQ_USERINFO = "qq_userinfo";
    public static final String SP_KEY_QQ_OPENID = "qq_openid";
    public static final String SP_KEY_QQ_ACCESS_TOKEN = "qq_access_token";
    public static final String SP_KEY_QQ_EXPIRES_IN = "qq_expires_in";

    /**
     * Instapaper keeps a username and password rather than a token.
     */
    public static final String SP_KEY_INSTAPAPER_USERNAME = "instapaper_username";
    public static final String SP_KEY_INSTAPAPER_PASSWORD = "instapaper_password";

    /**
     * The Evernote host type is kept next to the username.
     */
    public static final String SP_KEY_EVERNOTE_USERNAME = "evernote_username";
    public static final String SP_KEY_EVERNOTE_HOST_TYPE = "evernote_host";


    /**
     * Sina keys carry a v2 prefix in both name and value.
     */
    public static final String SP_KEY_SINA_V2_TOKEN = "sina_v2_token";
    public static final String SP_KEY_SINA_V2_EXPIRES = "sina_v2_expires";
    public static final String SP_KEY_SINA_V2_USERNAME = "sina_v2_username";
    public static final String SP_KEY_SINA_V2_USERID = "sina_v2_userid";
    public static final String SP_KEY_SINA_V2_USERINFO = "sina_v2_userinfo";
    public static final String SP_KEY_SINA_V2_ACCESSTOKEN_INFO = "sina_v2_accesstoken_info";

    /**
     * Douban keeps a refresh token as well as the access token and expiry.
     */
    public static final String SP_KEY_DOUBAN_ACCESS_TOKEN = "douban_access_token";
    public static final String SP_KEY_DOUBAN_EXPIRES_IN = "douban_expires_in";
    public static final String SP_KEY_DOUBAN_REFRESH_TOKEN = "douban_refresh_token";
    public static final String SP_KEY_DOUBAN_USER_NAME = "douban_user_name";
    public static final String SP_KEY_DOUBAN_USER_ID = "douban_user_id";

    // douban share url
    public static final String DOUBAN_SHARE_URL = "http://www.douban.com/recommend/?";

    // Share params
    public static final String SHARE_CONTENT = "content";
    /**
     * Parameter names for a share request; SHARE_TYPE takes a SHARE_TYPE_ code and SHARE_FROM_TYPE
     * a TYPE_FROM_ code.
     */
    public static final String SHARE_LINK_ID = "lindid";
    public static final String SHARE_URL = "url";
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_IMAGE_URL = "imageurl";
    public static final String SHARE_TYPE = "type";
    public static final String SHARE_FROM_TYPE = "fromtype";

    // fromtype : from entry, pic page or setting page
    public static final int TYPE_FROM_ENTRY = 0;
    /**
     * These codes also start at 0, so 0 means an entry when read under fromtype but Sina when read
     * under type.
     */
    public static final int TYPE_FROM_PIC = 1;
    public static final int TYPE_FROM_SETTING = 2;

}
