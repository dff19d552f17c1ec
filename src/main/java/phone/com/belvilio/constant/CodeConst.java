/*
 * Central store for the app's string constants, process-wide mutable state and request URL
 * builders. The final constants give action names, extra and map keys, preference keys and cache
 * folder names; the non-final static fields hold runtime values such as storage paths, font
 * choice, unread counters, credentials and share switches that any class can read or overwrite.
 * initPath joins the external storage root, APP_FOLDER and the folder constants, so APP_FOLDER has
 * to be assigned before it runs. The URL builders concatenate their arguments into query strings
 * without encoding, except keywords in getSaleSearchResultUrl, and many append an appVersion and
 * pid pair taken from MyApp at call time.
 */
package phone.com.belvilio.constant;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.bean.FontBean;
import phone.com.belvilio.bean.MenuBean;
import phone.com.belvilio.util.Base64Coder;

/**
 * Every member is static, and the public non-final fields are shared by all callers with no
 * synchronization, so a write from any component or thread replaces the value for everyone.
 */
public class CodeConst {

	/**
	 * Has no assignment here and stays null until some caller sets it.
	 */
	public static Context context;

	/**
	 * Action strings, so a sender and its receiver must use the same constant for an intent filter
	 * to match.
	 */
	public static final String FINISHED = "finished";
	public static final String ACTION_SYN_FAVORITE = "action.syn_favorite";
	public static final String DOWLOAD_MAGAZINE = "dowload_magazine";
	public static final String ACTION_LIST_ENTRY_READED = "action.list_entry_readed";
	public static final String ACTION_LIST_ENTRY_IGNORE_ALL = "action.list_entry_ignore_all";
	public static final String ACTION_LIST_STYLE_CHANGED = "action.list_style_changed";
	public static final String ACTION_MENU_LOAD_SUCCESS = "action.menuload.success";

	/**
	 * Distinct ints from 0 to 4, so a switch on them can tell the five share sources apart.
	 */
	public static final int SHARE_TYPE_FROM_ACTIVITY = 0;
	public static final int SHARE_TYPE_FROM_EXHIBITOR = 1;
	public static final int SHARE_TYPE_FROM_MEET = 2;
	public static final int SHARE_TYPE_FROM_PRODUCT = 3;
	public static final int SHARE_TYPE_FROM_RECOMMEND = 4;

	/**
	 * Key names for extras or maps; the side that puts a value and the side that reads it must use
	 * the same constant.
	 */
	public static final String KEY_DATA = "data";
	public static final String KEY_LIST = "list";
	public static final String KEY_TYPE = "type";
	public static final String KEY_ENTITY = "entity";
	public static final String KEY_DOWNLOAD_ERRORS = "download_errors";
	public static final String KEY_DOWNLOAD_ERROR_FLAG = "download_error_flag";
	public static final String KEY_DOWNLOAD_END_FLAG = "download_end_flag";

	public static final String KEY_Username = "username";
	public static final String KEY_Pwd = "pwd";
	public static final String KEY_Title = "title";
	public static final String KEY_URL = "url";
	public static final String KEY_UDID = "udid";
	public static final String KEY_company = "company";
	

	// --- sp key: App引导
	public static final String SP_KEY_VERSIONCODE_GUIDE_START = "SP_KEY_VERSIONCODE_GUIDE_START";
	public static final String SP_KEY_VERSIONCODE_GUIDE_HREF = "SP_KEY_VERSIONCODE_GUIDE_HREF";
	public static final String SP_KEY_VERSIONCODE_GUIDE_REMIND = "SP_KEY_VERSIONCODE_GUIDE_REMIND";

	/**
	 * The bold font name is kept under its own key, separate from the regular name.
	 */
	public static final String SP_KEY_SELECTED_FONT = "selected_font";
	public static final String SP_KEY_SELECTED_FONTNAME = "selected_fontname";
	public static final String SP_KEY_SELECTED_FONTNAME_Bold = "selected_fontname_Bold";

	public static final String SP_SHORTCUT_FLAG = "shortcut_flag";

	public static final String SP_KEY_HOME_SETUP_STYLE = "homeSetupStyle";

	// ----- sp key: 第三方登录
	public static final String SP_KEY_SINA_USERNAME = "sina_username";
	public static final String SP_KEY_SINA_TOKEN = "sina_token";
	public static final String SP_KEY_SINA_TOKEN_SECRET = "sina_tokenSecret";

	public static final String SP_KEY_QQ_USERNAME = "qq_username";
	public static final String SP_KEY_QQZONE_USERNAME = "qqzone_username";
	public static final String SP_KEY_QQZONE_OPENID = "qqzone_openid";
	public static final String SP_KEY_QQZONE_ACCESS_TOKEN = "qqzone_access_token";
	public static final String SP_KEY_QQZONE_EXPIRES_IN = "qqzone_expires_in";

	// ----- sp key: Home 推送消息开关
	public static final String SP_KEY_PUSH_STATUS = "SP_KEY_PUSH_STATUS";

	public static final String SP_KEY_FIRST_OPEN = "SP_KEY_FIRST_OPEN";

	// 缓存路径
	public static final String DOWLOAD_JOB = "download_job";
	/**
	 * Only the image, camera, download, web and font names are joined into paths by initPath.
	 */
	public static final String LOG_FOLDER = "log";
	public static final String IMAGE_CACHE_FOLDER = "image";
	public static final String IMAGE_CAMERA_FOLDER = "camera";
	public static final String IMAGE_DOWNLOAD = "download";
	public static final String WEB_CACHE_FOLDER = "web";
	public static final String FONT_FOLDER = "font";

	// analytics action name
	public static final String KEY_analytics_AD_Duration = "AD_Duration";
	public static final String KEY_analytics_StartAD = "StartAD";
	public static final String KEY_analytics_Enter_Catalog = "Enter_Catalog";
	public static final String KEY_analytics_Social = "Social";
	public static final String KEY_analytics_Search = "Search";
	public static final String KEY_analytics_Application = "Application";

	/**
	 * These keys are not final, so any code can reassign them, and both sides of an intent then
	 * have to read the new value.
	 */
	public static String Intent_Key_UID = "UID";
	public static String Intent_Key_PHONE = "PHONE";
	public static String Intent_Key_CODE = "CODE";
	public static String Intent_Key_EMAIL = "EMAIL";

	public static String PWD_RSA = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDkDU9d6HTQk0gBuvarSnVTsd6G6sf4SfecWqhxHvAYqmU7ZzuCKnu2MZTdWDSt71UgzGmomrTnCTBXx3f8CwRjdkDiyl0ABIZDDycyVLuuiKuzL/e6Gq4t51EjEGrUCQLK+SvpnQTJese51VEaunGA2g/CVQsjRqZ2h93cLhmghQIDAQAB";

	public static final String Intent_Key_phoneNumber = "phoneNumber";
	public static final String Intent_Key_certificateNumber = "certificateNumber";

	public static final String Intent_Key_is_forget = "isForget";

	// POS key
	public static final String POS = "pos";

	// post status
	public static final String STATUS = "status";

	public static final String MY_SALESEARCH_ACT_LASE_REFRESH_DATE = "MY_SALESEARCH_ACT_LASE_REFRESH_DATE";

	/**
	 * getSaleUrl and getFrom compare categories with equals against these fields, so changing a
	 * value changes which endpoint and which source code those methods choose.
	 */
	public static String category_type_search_keywords = "keywords";
	// 折扣信息type key
	public static String category_type = "category_type";
	// 优惠码 折扣信息type value
	public static String category_type_discount = "discount";// 最新折扣信息，可传page参数
	public static String category_type_history = "history";// 往日折扣信息，可传page参数
	public static String category_type_top = "top";// 最受欢迎的折扣信息，可传page参数
	public static String category_type_code = "code";// 优惠码信息，可传page参数
	public static String category_type_parity = "parity"; // 比价
	public static String category_type_goods = "products";// 商品
	public static String category_type_reduce = "reduce";
	public static String category_type_message = "message";

	// 优惠卷信息extra type value: 京东
	public static String discount_chshop_info_type_jd = "jd";

	// 货币
	public static String currency_USD = "USD";
	public static String currency_JPY = "JPY";
	public static String currency_EUR = "EUR";

	// 系统消息,价格提醒，包裹追踪是否未读标记
	public static int unreadedMessageCount = 0;

	// 用户未读评论数
	public static long unreadedCommentCount = 0;

	/**
	 * Starts null, so callers must null-check before iterating.
	 */
	public static ArrayList<FontBean> fonts = null;
	public static String FONT_SYSTEM_DEFAULT = "系统默认";
	/**
	 * Starts equal to FONT_SYSTEM_DEFAULT, so comparing it with that constant tells whether
	 * another font has been picked.
	 */
	public static String selectedFont = FONT_SYSTEM_DEFAULT;
	public static Typeface fontTypeFace = null;
	/**
	 * Private and read only through getMenuList, which hands out this same list instance.
	 */
	private static ArrayList<MenuBean> menuList;

	// ----- sp key: 内容风格
	public static final String SP_KEY_LIST_ITEM_STYLE = "listitemstyle";
	public static final String SP_KEY_CONTENT_STYLE = "contentstyle";

	/**
	 * Must be set before initPath; with the empty default each derived path gets an empty segment,
	 * e.g. root + "/" + "" + "/" + "image" yields a double separator.
	 */
	public static String APP_FOLDER = "";
	/**
	 * Empty until initPath fills it, so reading any of these path fields earlier gives "".
	 */
	public static String SDCARD_DOWNLOAD_ROOT_DIR = "";
	public static String SDCARD_IMG_ROOT_DIR = "";
	public static String SDCARD_WEB_ROOT_DIR = "";
	public static String SCREEN_CAPTURE_PATH = "";
	public static String CACHE_PATH = "";
	public static String SDCARD_FONT_ROOT_DIR = "";

	/*---------------------------------------------------------------------
	 *                     分享相关参数
	 *---------------------------------------------------------------------*/
	// QQ
	public static String QQ_APP_ID = "qq-app-id-placeholder";

	/**
	 * Empty by default, so any value must be assigned before a share or login flow reads it.
	 */
	public static String EVERNOTE_CONSUMER_KEY = "";
	public static String EVERNOTE_CONSUMER_SECRET = "";

	public static String SINA_CONSUMER_KEY = "";
	public static String SINA_CONSUMER_SECRET = "";
	public static String SINA_REDIRECT_URL = "";

	public static String WEIXIN_APP_ID = "";
	public static String DOUBAN_CLIENT_ID = "";
	public static String DOUBAN_CLIENT_SECRET = "";
	public static String DOUBAN_REDIRECT_URI = "";

	// 新浪微博分享
	public static boolean isIncludeSinaWeibo = true;
	// 腾讯微博分享
	public static boolean isIncludeTencentWeibo = true;
	// 微信分享
	public static boolean isIncludeWeixin = true;
	// QQ好友
	public static boolean isIncludeQQ_Friend = true;
	// QQ空间
	public static boolean isIncludeQQ_Zone = true;
	// 印象笔记
	public static boolean isIncludeEvernote = true;
	// 豆瓣
	public static boolean isIncludeDouban = true;
	// 新浪微博登录
	public static boolean isIncludeSinaLogin = true;
	// QQ登录
	public static boolean isIncludeQQLogin = true;
	// 豆瓣登录
	public static boolean isIncludeDoubanLogin = true;

	/**
	 * Rebuilds every storage path from the current external storage root and APP_FOLDER, so it can
	 * be rerun after APP_FOLDER changes; it only builds strings and creates no directory.
	 */
	public static void initPath() {
		// Concatenating the File returned by Environment inserts its path, e.g. with APP_FOLDER
		// "app" the result is root + "/app/download", with no trailing separator.
		SDCARD_DOWNLOAD_ROOT_DIR = Environment.getExternalStorageDirectory()
				+ File.separator + APP_FOLDER + File.separator + IMAGE_DOWNLOAD;

		// Names the same folder as CACHE_PATH, but this form has no trailing separator while
		// CACHE_PATH ends with one.
		SDCARD_IMG_ROOT_DIR = Environment.getExternalStorageDirectory()
				+ File.separator + APP_FOLDER + File.separator
				+ IMAGE_CACHE_FOLDER;

		SDCARD_WEB_ROOT_DIR = Environment.getExternalStorageDirectory()
				+ File.separator + APP_FOLDER + File.separator
				+ WEB_CACHE_FOLDER;

		// Ends with a separator so a file name can be appended directly.
		SCREEN_CAPTURE_PATH = Environment.getExternalStorageDirectory()
				+ File.separator + APP_FOLDER + File.separator
				+ IMAGE_CAMERA_FOLDER + File.separator;

		CACHE_PATH = Environment.getExternalStorageDirectory() + File.separator
				+ APP_FOLDER + File.separator + IMAGE_CACHE_FOLDER
				+ File.separator;

		// Also ends with a separator, unlike the download, image and web roots.
		SDCARD_FONT_ROOT_DIR = Environment.getExternalStorageDirectory()
				+ File.separator + APP_FOLDER + File.separator + FONT_FOLDER + File.separator;
	}

	/*------------------------------------------
	 *                 运单查询部分
	 *------------------------------------------*/
	public static String getOverseaSuppliers() {// 支持海购网址
		// Fixed string with no version pair appended.
		return "http://api.bargainhub.example/mobilejs/weblist_v1.5.json";
	}

	public static String getExpressCompanys(){// 查询支持的快递公司
		return "http://cha.bargainhub.example/p/js/compay.json";
	}

	/**
	 * Both ids go in as given with no URL encoding, so they must already be URL-safe; the version
	 * pair is read at call time, e.g. versioncode 12 gives "pid=android12".
	 */
	public static String getExpressTracing(String company_id, String express_id) {// 查询运单接口
		return "http://cha.bargainhub.example/express/?action=query&companyid=" + company_id + "&expressid=" + express_id + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	public static String getMessageListUrl(String uid, int ctn, int page, String appVersion, int pid) {
		return "http://api.bargainhub.example/tp/index/message/?uid=" + uid + "&ctn=" + ctn + "&page=" + page + "&appVersion=" + appVersion + "&pid=" + pid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	public static String getUnreadMessageListUrl(String uid) {
		return "http://api.bargainhub.example/tp/index/message/urmsgs?uid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	public static String getUnreadMessageCountUrl(String uid) {
		return "http://api.bargainhub.example/tp/index/message/newc/?uid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * The five arguments enter the query unencoded in the order op, uid, pid, vi and notify,
	 * followed by the MyApp version pair.
	 */
	public static String getPriceRemindOpUrl(String op, String uid, String pid,
			String version, int notify) {
		return "http://js.client.bargainhub.example/global/userremind/query_price.php?op="
				+ op
				+ "&uid="
				+ uid
				+ "&pid="
				+ pid
				+ "&vi="
				+ version
				+ "&notify="
				+ notify
				+ "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * ctn is sent under the name pgcount and version under the name vi.
	 */
	public static String getPriceRemindListUrl(String uid, int ctn, int page, String pid, String version) {
		return "http://js.client.bargainhub.example/global/userremind/get_user_price_remind.php?uid=" + uid + "&page=" + page
				+ "&pgcount=" + ctn + "&pid=" + pid + "&vi=" + version + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * The query order is uid, shipnum, op, pid, vi, notify, with shipnum and op unencoded.
	 */
	public static String getPackageOpUrl(String op, String uid,
			String shipnum, String pid, String version, int notify) {
		return "http://js.client.bargainhub.example/global/trackerlist/query_tracker.php?uid="
				+ uid
				+ "&shipnum="
				+ shipnum
				+ "&op="
				+ op
				+ "&pid="
				+ pid
				+ "&vi="
				+ version
				+ "&notify="
				+ notify
				+ "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * ctn is sent under the name pgcount.
	 */
	public static String getPackageListUrl(String uid, int ctn, int page,
			String pid) {
		return "http://js.client.bargainhub.example/global/trackerlist/get_user_tracker_list.php?uid="
				+ uid
				+ "&page="
				+ page
				+ "&pgcount="
				+ ctn
				+ "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * id comes before uid in the query.
	 */
	public static String getQrcodeAddPriceRemindUrl(String uid, String id) {
		return "http://js.client.bargainhub.example/global/userremind/qrcode_user_price_if.php?id=" + id + "&uid=" + uid  + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	public static String getQrcodeAddPackageUrl(String uid, String id) {
		return "http://js.client.bargainhub.example/global/trackerlist/qrcode_user_tracker_if.php?id=" + id
				+ "&uid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	public static String getBannerUrl2() {
		return "http://hui.bargainhub.example/api/banner/?appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * Returns a bare path with no query string and adds no version pair.
	 */
	public static String getRateUrl(){
		return "http://js.client.bargainhub.example/global/query_rate_batch.php";
	}
	
	@Deprecated
	public static String getUSDRateUrl() {
		return "http://js.client.bargainhub.example/global/queryrate.php?fh=www_amazon_com";
	}

	@Deprecated
	public static String getJPYRateUrl() {
		return "http://js.client.bargainhub.example/global/queryrate.php?fh=www_amazon_co_jp";
	}

	// 折扣信息
	public static String getSaleUrl(String catagory, String... params) {
		// Starts empty and stays empty when catagory matches none of the five branches, so an
		// unknown value such as "reduce" returns "" rather than throwing.
		String requestUrl = "";
		// catagory must be non-null, because equals is called on it and a null argument throws
		// NullPointerException.
		if (catagory.equals(CodeConst.category_type_discount)) {// 最新折扣信息，可传page参数
			String mPage = "";
			// Only the first vararg is used as the page, and a null or empty array leaves it
			// empty; e.g. getSaleUrl("top", "3") ends up with page=3, while getSaleUrl("top")
			// sends "page=" with no value.
			if (null != params && params.length > 0) {
				mPage = params[0];
			}
			// The discount, history, top and parity branches all ask for 20 items per page.
			requestUrl = "http://api.bargainhub.example/off/find.php?act=get&count=20&ext=android&page=" + mPage + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
		} else if (catagory.equals(CodeConst.category_type_history)) {// 往日折扣信息，可传page参数
			String mPage = "";
			if (null != params && params.length > 0) {
				mPage = params[0];
			}
			requestUrl = "http://api.bargainhub.example/off/history.php?act=get&count=20&ext=android&page=" + mPage + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
		} else if (catagory.equals(CodeConst.category_type_top)) {// 最受欢迎的折扣信息，可传page参数
			String mPage = "";
			if (null != params && params.length > 0) {
				mPage = params[0];
			}
			requestUrl = "http://api.bargainhub.example/off/top.php?act=get&count=20&ext=android&page=" + mPage + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
		} else if (catagory.equals(CodeConst.category_type_code)) {// 优惠码信息，可传page参数
			String mPage = "";
			if (null != params && params.length > 0) {
				mPage = params[0];
			}
			// This branch asks for 100 items per page and sends a different ext value from the
			// other branches.
			requestUrl = "http://api.bargainhub.example/off/get.php?act=offcode&count=100&ext=andriod&page=" + mPage + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
		} else if (catagory.equals(CodeConst.category_type_parity)) {// 比价信息，可传page参数
			String mPage = "";
			if (null != params && params.length > 0) {
				mPage = params[0];
			}
			// Unlike the other branches, no ext parameter is sent.
			requestUrl = "http://api.bargainhub.example/off/compare.php?act=get&count=20&page=" + mPage + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
		}
		
		return requestUrl;
	}

	public static String getProductCateUrl() {
		return "http://api.bargainhub.example/off/cate.php?act=get";
	}

	public static String getProductUrl() {
		return "http://api.bargainhub.example/off/cate_v2.php?act=get";
	}
	
	public static String getHotBrand(){
		return "http://hui.bargainhub.example/api/brand/hot/?appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}
	
	public static String getBrand(){
		return "http://api.bargainhub.example/off/brand_v2.php?act=get&page=0&ctn=100000&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * 批量搜索地址，keywords 和 type 为可选参数
	 */
	public static String getSaleSearchResultUrl(String page, String cate,

	String count, String type, String category, String keywords) {
		// TextUtils.isEmpty treats null and "" alike, so either one drops the type parameter.
		String p = TextUtils.isEmpty(type) ? "" : "&type=" + type;
		// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into "+"; page, cate and count are not encoded.
		String k = TextUtils.isEmpty(keywords) ? "" : "&keywords="
				+ URLEncoder.encode(keywords);
		// keywords and then type follow count, e.g. page "1", cate "5", count "20", null type and
		// keywords "a b" give "...page=1&category=5&count=20&keywords=a+b".
		return "http://api.bargainhub.example/off/batch_search.php?act=get&ext=android&page="
				+ page + "&category=" + cate + "&count=" + count + k + p;
	}

	// keywords=&type=&page=&category=&count=
	public static String getSearchResultUrl() {
		// Bare endpoint; callers attach the query fields listed in the comment above.
		return "http://api.bargainhub.example/off/batch_search.php";
	}

	public static String getGoodsMsgUrl() {
		return "http://api.bargainhub.example/off/batch_query.php?act=get";
	}
	
	// 提交喜欢的商品/products/
	public static String likeGoods(String itemid, String refer,String uid){
		// like and unlike differ only in the add or del path segment; uid is sent under the name
		// userid.
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/add?itemid=" + itemid + "&refer=" + refer + "&userid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}
	// 取消喜欢的商品/products/
	public static String unlikeGoods(String itemid, String refer,String uid){
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/del?itemid=" + itemid + "&refer=" + refer + "&userid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}
	// 商品被喜欢的数/products/
	public static String GoodslikeNum(String itemid, String refer){
		// Takes no user id and adds no version pair.
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/ctn?itemid=" + itemid + "&refer=" + refer;
	}
	// 判断是否喜欢过这件商品/products/
	public static String islikeGoods(String itemid, String uid,String refer){
		// The signature takes uid before refer, unlike likeGoods; getIsLike builds the same URL
		// with refer before userid.
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/check?itemid=" + itemid + "&refer=" + refer + "&userid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}
	
	// 获取用户喜欢过件商品数
	public static String UserlikeNum(String uid){
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/prodctn?userid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}
	
	// 获取用户喜欢过件商品列表
	public static String getUserlikeList(String uid){
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/list?userid=" + uid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}
	/**
	 * Unlike getUserlikeList, no version pair is added.
	 */
	public static String getUserFavIdList(String uid) {
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/idlist?userid=" + uid;
	}
	/**
	 * uid is added only when non-empty, and articleid only when non-null.
	 */
	public static String getSaleDetailUrl(String uid, String itemId,
			String refer,String articleid) {
		String url = "http://hui.bargainhub.example/home/app?itemid=" + itemId
				+ "&refer=" + refer
				+ (TextUtils.isEmpty(uid)?"":"&uid="+uid) + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
		// An empty articleid still passes this check and appends "&articleid=" with no value; the
		// parameter lands after the version pair.
		if (articleid != null) {
			url+= "&articleid=" + articleid;
		}
		return url;
	}

	/**
	 * The target url goes through Base64Coder.encodeString before it becomes the id value, and
	 * code is turned into the from value by getFrom.
	 */
	public static String getSaleHrefUrl(String url, String code) {
		String url64 = Base64Coder.encodeString(url);
		String from = getFrom(code);
		return "http://go.bargainhub.example/jump.php?id=" + url64 + "&from=" + from
				+ "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * The checks are separate ifs, but the category values are all different, so at most one
	 * matches; a null or unknown code such as "products" keeps "10.1", "history" gives "10.2" and
	 * "parity" gives "10.8".
	 */
	public static String getFrom(String code) {
		String from = "10.1";
		// Null is handled first because each check below calls equals on code itself.
		if (null == code) {
			from = "10.1";
		} else {
			if (code.equals(category_type_discount)) {// 最新折扣信息
				from = "10.1";
			}
			if (code.equals(category_type_history)) {// 往日折扣信息
				from = "10.2";
			}
			if (code.equals(category_type_top)) {// 最受欢迎的折扣信息
				from = "10.3";
			}
			if (code.equals(category_type_code)) {// 优惠码信息
				from = "10.4";
			}
			if (code.equals(category_type_reduce)) {
				from = "10.5";
			}
			if (code.equals(category_type_message)) {
				from = "10.6";
			}
			if (code.equals(category_type_parity)) {// 比价
				from = "10.8";
			}
		}
		return from;
	}

	/**
	 * asin and url are inserted with no encoding.
	 */
	public static String getCurveUrl(String asin, String url) {
		return "http://ph.client.bargainhub.example/get_data.php?asin=" + asin
				+ "&url=" + url + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	// 开源软件声明
	public static String getLicenseUrl() {
		return "http://api.bargainhub.example/license.html";
	}

	// 邮箱帮忙
	public static String getEmailHelpUrl() {
		return "http://we.bargainhub.example/article/197";
	}

	// 注册手机
	public static String getRegPhoneUrl() {
		return "http://we.bargainhub.example/account/ajax/app_register_process/";
	}

	// 绑定手机
	public static String getBindingPhoneUrl(String phoneNum, String code) {
		// The phone number and captcha code are sent as unencoded query parameters.
		return "http://we.bargainhub.example/captcha/try_binding_mobile/?mobile="
				+ phoneNum + "&captcha=" + code + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	public static String getJdUrl(String itemId) {
		return "http://api.bargainhub.example/off/shop.php?act=get&itemlist=" + itemId;
	}
	
	/**
	 * Returns the shared static list itself, so a change one caller makes is seen by every other
	 * caller, and the result is null while the field is unset.
	 */
	public static ArrayList<MenuBean> getMenuList(Context context) {
		return menuList;
	}

	public static String getSubClassUrl(String itemId, String refer) {
		return "http://api.bargainhub.example/tp/hui/jh/chlist/?itemid=" + itemId + "&refer=" + refer + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * Uses the same host and path as getSaleDetailUrl, but adds category and never adds uid or
	 * articleid.
	 */
	public static String getSpecDetail(String itemId, String category, String refer) {
		return "http://hui.bargainhub.example/home/app?itemid=" + itemId
		+ "&category=" + category + "&refer=" + refer +"&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}

	/**
	 * Builds the same URL as islikeGoods; only the order of the Java parameters differs.
	 */
	public static String getIsLike(String itemId, String refer, String userid) {
		return "http://api.bargainhub.example/tp/hui/jh/fav/act/check?itemid=" + itemId
				+ "&refer=" + refer + "&userid=" + userid + "&appVersion=" + MyApp.versionName + "&pid=android" + MyApp.versioncode;
	}
}
