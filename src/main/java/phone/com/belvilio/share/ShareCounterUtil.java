/*
 * Reports a share event to a counting server. The string constants name the share targets that can
 * be passed as the type. shareCountAdd sends one fire-and-forget GET request on a new thread and
 * only logs the response.
 */
package phone.com.belvilio.share;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MyLog;

public class ShareCounterUtil {
	public static final String SHARE_COUNTER_TYPE_QQFRIEND = "qqfriend";
	public static final String SHARE_COUNTER_TYPE_WEIXIN = "wechat";
	public static final String SHARE_COUNTER_TYPE_SINA = "weibo";
	public static final String SHARE_COUNTER_TYPE_QQ = "tencent";
	public static final String SHARE_COUNTER_TYPE_QQZONE = "qqzone";
	public static final String SHARE_COUNTER_TYPE_POCKET = "pocket";
	public static final String SHARE_COUNTER_TYPE_EMAIL = "email";
	public static final String SHARE_COUNTER_TYPE_FACEBOOK = "facebook";
	public static final String SHARE_COUNTER_TYPE_INSTAPAPER = "instapaper";
	public static final String SHARE_COUNTER_TYPE_MESSAGE = "message";
	public static final String SHARE_COUNTER_TYPE_DOUBAN = "douban";
	public static final String SHARE_COUNTER_TYPE_EVERNOTE = "evernote";
	
	public static void shareCountAdd(final String counterUrl,final String id,final String type){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// counterUrl must already hold a query string, because the parameters are joined
				// with '&'. id and type are appended exactly as given. The caller gets no result
				// or error back.
				String result = HttpUtil.request(counterUrl + "&linkid=" + id + "&type=" + type);
				MyLog.i("ShareCounterUtil Tag2: " + id + " type:" + type + " result:" + result );
			}
		}).start();
	}
}
