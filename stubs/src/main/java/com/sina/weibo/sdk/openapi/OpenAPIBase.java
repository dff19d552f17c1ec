// Stand-in base for the Sina Weibo SDK 3.x OpenAPI classes (com.sina.weibo.sdk.openapi), written from their callers (SinaUtils).
// No request is made: this phone never got a token from Weibo, so every call reports a WeiboException.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public abstract class OpenAPIBase {

	protected Context context;
	protected String appKey;
	protected Oauth2AccessToken accessToken;

	public OpenAPIBase(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	/**
	 * 本机的token不是经微博授权得到的，请求无法成功
	 */
	protected void reportNoSession(String api, RequestListener listener) {
		if (listener != null) {
			listener.onWeiboException(new WeiboException(api + ": no valid access token on this device"));
		}
	}
}
