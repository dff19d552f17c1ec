/*
 * Exchanges a WeChat login code, or a refresh token, for access-token data. Both public methods
 * append query parameters to a fixed endpoint url and share one private method that fetches it on
 * a new thread. The JSON reply is copied into a WeixinAccessTokenBean. Callbacks run on that
 * background thread, so UI work inside them must be posted to the main thread.
 */
package com.belvilio.mmutils.share.wechat;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.JsonUtils;

import org.json.JSONObject;

public class WeixinOauthUtils {

	/**
	 * The action and extra key name the broadcast that WXEntryActivityParent sends with the login
	 * code; receivers must use these same strings.
	 */
	public static final String ACTION_WECHAT_LOGIN_CODE_GOTTEN = "action_wechat_login_code_gotten";
	public static final String DATA_WECHAT_LOGIN_CODE = "data_wechat_login_code";

	/**
	 * 用code换取access_token的url
	 */
	private static final String Get_Access_Token_Url = "https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code";

	/**
	 * 换取刷新access_token
	 */
	private static final String Refresh_Access_Token_Url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?grant_type=refresh_token";

	/**
	 * 获取有效访问码
	 * 
	 * @param appid
	 *            用户appid
	 * @param secret
	 *            用户密钥
	 * @param code
	 *            用户code码
	 */
	public static void getAccessToken(String appid, String secret,
			String code, final CallBack callback) {
		StringBuilder builder = new StringBuilder();
		builder.append(Get_Access_Token_Url);
		// Values are appended as given, with no encoding, so they must already be safe inside a
		// query string.
		builder.append("&appid=" + appid);
		builder.append("&secret=" + secret);
		builder.append("&code=" + code);

		final String url = builder.toString();

		getAccessToken(url, callback);
	}

	
	/**
	 * 刷新或者续期access_token
	 * 
	 * @param appid
	 *            用户appid
	 * @param refresh_token
	 *            用户refresh_token(刷新令牌)
	 */
	public static void getRefreshAccessToken(String appid, String refresh_token,final CallBack callback) {
		StringBuilder builder = new StringBuilder();
		builder.append(Refresh_Access_Token_Url);
		builder.append("&appid=" + appid);
		builder.append("&refresh_token=" + refresh_token);

		final String url = builder.toString();

		getAccessToken(url, callback);
	}

	private static void getAccessToken(final String url,
			final CallBack callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null or empty body counts as failure; each path checks callback for null, so a
				// null callback simply discards the result.
				String result = HttpUtil.doGet(url);
				if(result==null || "".equals(result)){
					if (callback != null) {
						callback.fail();
					}
					return;
				}
				try{
					JSONObject resultJson=new JSONObject(result);
					// Any non-null errcode means the server refused the request, and a JSON parse
					// error also ends in fail.
					if(!resultJson.isNull("errcode")){
						if (callback != null) {
							callback.fail();
						}
					}else{
						WeixinAccessTokenBean wb=new WeixinAccessTokenBean();
						wb.access_token=JsonUtils.getString(resultJson, "access_token");
						wb.expires_in=JsonUtils.getString(resultJson, "expires_in");
						wb.refresh_token=JsonUtils.getString(resultJson, "refresh_token");
						wb.openid=JsonUtils.getString(resultJson, "openid");
						wb.scope=JsonUtils.getString(resultJson, "scope");
						wb.unionid=JsonUtils.getString(resultJson, "unionid");
						if (callback != null) {
							callback.success(wb);
						}
					}
				}catch(Exception e){
					if (callback != null) {
						callback.fail();
					}
				}
			}
		}).start();
	}

	public interface CallBack {
		public void success(WeixinAccessTokenBean obj);

		public void fail();
	}

}
