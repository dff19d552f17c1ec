/*
 * Sends the app's HTTP requests for the deal list and the comment features, and turns the JSON
 * replies into beans. Every public API method starts from createParams, which adds the client
 * fields ext, appVersion and pid, then adds its own fields and hands the map to get or post. Both
 * of these go through request, which for GET encodes the parameters into the URL and for POST
 * passes them to HttpUtil.doPost next to the URL. Every reply except the raw deal list goes
 * through parseJson, so a reply that fastjson cannot parse reaches the caller as null.
 */
package phone.com.belvilio.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belvilio.mmutils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.bean.CommentResp;
import phone.com.belvilio.bean.HotCommentResp;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.bean.UserCommentResp;
import phone.com.belvilio.util.EncryptionUtils;
import phone.com.belvilio.util.UrlUtils;

public class ApiClient implements Api {

    public static final String TAG = "API";

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static ApiClient sInstance;

    private ApiClient(Context context) {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both see null and build two
     * instances. The context only matters on the first call, and the constructor does not keep it.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiClient(context);
        }
        return sInstance;
    }

    /**
     * Fills the given map in place, or a new HashMap when null is passed, and returns that same
     * map so callers can keep adding their own fields. A later put for the same key replaces the
     * earlier one, so ext ends up as ApiConfigs.EXT.
     */
    public Map<String, String> createParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("ext", "android");

        params.put("appVersion", MyApp.versionName);
        // pid joins the text android with the version code; for example, code 12 gives android12.
        params.put("pid", "android" + MyApp.versioncode);

        params.put("ext", ApiConfigs.EXT);
        return params;
    }

    /**
     * Picks the transport by comparing method with ApiConfigs.GET and ApiConfigs.POST, ignoring
     * case. For any other method no request is sent and null is returned. GET merges params into
     * the URL with ApiConfigs.HTTP_ENCODING, while POST leaves the URL unchanged and passes params
     * separately.
     */
    public String request(final String reqUrl, final String method,
                          Map<String, String> params) {
        String tmpResp = null;
        String url = null;
        String encoding = ApiConfigs.HTTP_ENCODING;
        if (ApiConfigs.GET.equalsIgnoreCase(method)) {
            url = UrlUtils.urls(reqUrl, params, encoding);
            log(url, method, params);

            tmpResp = HttpUtil.doGet(url);
        } else if (ApiConfigs.POST.equalsIgnoreCase(method)) {
            url = reqUrl;
            log(url, method, params);

            tmpResp = HttpUtil.doPost(url, params);
        }

        log(tmpResp);
        return tmpResp;
    }

    public String get(final String url, Map<String, String> params) {
        return request(url, ApiConfigs.GET, params);
    }

    public String post(final String url, Map<String, String> params) {
        return request(url, ApiConfigs.POST, params);
    }

    private void log(final String url, final String method, Map<String, String> params) {
    }

    private void log(String response) {
    }

    /**
     * When fastjson throws JSONException, this prints the stack trace and returns null, so every
     * caller must handle a null result.
     */
    private <T> T parseJson(final String json, final Class<? extends T> clazz) {
        T tmpObj = null;
        try {
            tmpObj = JSON.parseObject(json, clazz);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tmpObj;
    }


    @Override
    public String getDiscountList(Pager pager) {

        // Unlike the other calls, this one returns the raw response text without parsing it. page
        // and count come from the pager, and act is fixed to get.
        Map<String, String> params = createParams(null);
        params.put("page", String.valueOf(pager.getPage()));
        params.put("count", String.valueOf(pager.getCount()));
        params.put("act","get");
        String url = "http://api.dealsite.example/off/find.php";
        String tmpResp = get(url, params);
        return tmpResp;
    }

    /**
     * 获取热门评论
     *
     * @param article_id 文章id
     * @return HotCommentResp
     */
    @Override
    public HotCommentResp getHotComments(final String article_id) {
        // Beyond the common fields, only the article id is sent, as a GET query.
        Map<String, String> params = createParams(null);
        params.put("article_id", article_id);
        String resp = get(ApiConfigs.URL_GET_HOT_COMMENTS, params);
        return parseJson(resp, HotCommentResp.class);
    }

    /**
     * 获取非热门评论
     *
     * @param article_id 文章id
     * @param pager      pager(start, end)
     * @return CommentResp
     */
    @Override
    public CommentResp getComments(final String article_id, Pager pager) {
        Map<String, String> params = createParams(null);
        params.put("article_id", article_id);

        // Paging here uses the pager's start and end, not the page and count that the deal list
        // uses.
        params.put("start", String.valueOf(pager.getStart()));
        params.put("end", String.valueOf(pager.getEnd()));

        String resp = get(ApiConfigs.URL_GET_COMMENTS, params);
        return parseJson(resp, CommentResp.class);
    }

    /**
     * 新增一个评论
     *
     * @param article_id        文章id
     * @param article_title     文章标题
     * @param article_share_url 文章分享url
     * @param detail            评论详情
     * @param ref_comment_id    评论的哪条评论的回复
     * @param user              评论人，必须有登录信息
     * @return ApiResponse
     */
    @Override
    public ApiResponse addComment(final String article_id, final String article_title,
                                  final String article_share_url, final String detail, final long ref_comment_id,
                                  User user) {
        // The user check comes first, so a null user fails with IllegalArgumentException before
        // any parameter is built or any request is sent. The same guard opens every user-bound
        // method below.
        if (user == null) {
            throw new IllegalArgumentException("arg(user) can not be null");
        }
        Map<String, String> params = createParams(null);
        params.put("article_id", article_id);
        params.put("article_title", article_title);
        params.put("article_url", article_share_url);
        params.put("detail", detail);

        //用户信息
        params.put("uid", String.valueOf(user.uid));
        params.put("nick_name", user.nick_name);
        // The password goes through EncryptionUtils.encryptPassword before it is added, as in
        // every call here that sends it.
        params.put("password", EncryptionUtils.encryptPassword(user.getPassword()));

        // ref_comment_id is sent only when it is above zero; with 0 or a negative value the key is
        // left out of the request.
        if (ref_comment_id > 0) {
            params.put("ref_comment_id", String.valueOf(ref_comment_id));
        }

        // This is sent as a POST, so the comment text and login fields go as POST parameters
        // rather than in the URL.
        String resp = post(ApiConfigs.URL_ADD_COMMENT, params);
        return parseJson(resp, ApiResponse.class);
    }

    /**
     * 给一个评论点赞
     *
     * @param comment_id 评论id
     * @param user       点赞的用户， 必须有登录信息
     * @return ApiResponse
     */
    @Override
    public ApiResponse likeComment(long comment_id, User user) {
        if (user == null) {
            throw new IllegalArgumentException("arg(user) can't be null");
        }

        Map<String, String> params = createParams(null);
        params.put("comment_id", String.valueOf(comment_id));

        //登录信息
        params.put("uid", String.valueOf(user.uid));
        params.put("nick_name", user.nick_name);
        params.put("password", EncryptionUtils.encryptPassword(user.getPassword()));

        String resp = post(ApiConfigs.URL_LIKE_COMMENT, params);
        return parseJson(resp, ApiResponse.class);
    }

    /**
     * 根据用户id获取评论记录
     *
     * @param user  user
     * @param pager pager(start, end)
     * @return UserCommentResp
     */
    @Override
    public UserCommentResp getUserComments(User user, Pager pager) {
        if (user == null) {
            throw new IllegalArgumentException("arg(user) can't be null");
        }
        Map<String, String> params = createParams(null);
        params.put("uid", String.valueOf(user.uid));
        // This call sends uid and password but not nick_name, unlike addComment and likeComment.
        params.put("password", EncryptionUtils.encryptPassword(user.getPassword()));
        params.put("start", String.valueOf(pager.getStart()));
        params.put("end", String.valueOf(pager.getEnd()));

        String resp = post(ApiConfigs.URL_GET_USER_COMMENTS, params);
        return parseJson(resp, UserCommentResp.class);
    }

    /**
     * 获得用户新的回复评论的条数
     *
     * @param user 用户信息
     * @return long
     */
    @Override
    public long getUserCommentsNewCount(User user) {
        if (user == null) {
            throw new IllegalArgumentException("arg(user) can't be null");
        }
        Map<String, String> params = createParams(null);
        params.put("uid", String.valueOf(user.uid));
        params.put("password", EncryptionUtils.encryptPassword(user.getPassword()));

        String resp = post(ApiConfigs.URL_GET_USER_NEW_REPLY_COMMENTS_COUNT, params);
        // Starts at 0 and stays 0 unless a successful reply carries new_count.
        long newCount = 0;

        //解析返回值
        ApiResponse apiResponse = parseJson(resp, ApiResponse.class);
        // The count is read only when parsing succeeded and errno equals ApiConfigs.ERRNO_OK. For
        // example, errno 1 with rsm {"new_count": 3} returns 3, while a null reply, any other
        // errno, a missing rsm or a missing new_count key each return 0.
        if (apiResponse != null && apiResponse.getErrno() == ApiConfigs.ERRNO_OK) {
            JSONObject rsm = apiResponse.getRsm();
            if (rsm != null && rsm.containsKey("new_count")) {
                newCount = rsm.getLong("new_count");
            }
        }
        return newCount;
    }
}
