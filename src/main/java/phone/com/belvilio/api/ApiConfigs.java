/*
 * Gathers the constants shared by the API client: the fixed service addresses, the method names
 * that request compares against, the ext value that createParams sends, the success errno and the
 * character encoding for GET URLs. Each address constant is BASE_URL joined with a full address.
 */
package phone.com.belvilio.api;

public class ApiConfigs {
    //配置全局baseurl
    public static final String BASE_URL = "";
    public static final boolean DEBUG = false;
    /**
     * Sent as the ext parameter on every request that createParams builds.
     */
    public static final String EXT = "android";
    /**
     * getUserCommentsNewCount reads new_count only when the reply's errno equals this value.
     */
    public static final int ERRNO_OK = 1;

    /**
     * request compares its method argument with GET and POST ignoring case, so "GET" also matches.
     */
    public static final String GET = "get";
    public static final String POST = "post";


    /**
     * 获取专柜商品
     */
    public static final String URL_GET_DISCOUNT = BASE_URL + "http://api.dealsite.example/off/find.php";

    /**
     * 获取热门点评
     */
    public static final String URL_GET_HOT_COMMENTS = BASE_URL + "http://we.dealsite.example/comments/get_hot_comments/";

    /**
     * 获取非热门点评
     */
    public static final String URL_GET_COMMENTS = BASE_URL + "http://we.dealsite.example/comments/get_comments/";

    /**
     * 新增个点评
     */
    public static final String URL_ADD_COMMENT = BASE_URL + "http://we.dealsite.example/comments/app_add_comments/";

    /**
     * 对一个评论点赞
     */
    public static final String URL_LIKE_COMMENT = BASE_URL + "http://we.dealsite.example/comments/app_like_comments/";

    /**
     * 根据用户id来获取当前用户的评论记录
     */
    public static final String URL_GET_USER_COMMENTS = BASE_URL + "http://we.dealsite.example/comments/app_get_user_comments/";

    /**
     * 获得用户新的回复评论的条数
     */
    public static final String URL_GET_USER_NEW_REPLY_COMMENTS_COUNT = BASE_URL + "http://we.dealsite.example/comments/app_get_user_new_reply_comments_count/";
    /**
     * http requestBase InputStream Encoding
     */
    public static final String HTTP_ENCODING = "utf-8";
}
