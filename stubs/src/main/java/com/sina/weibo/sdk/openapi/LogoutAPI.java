// Stand-in for the Sina Weibo SDK 3.x LogoutAPI (com.sina.weibo.sdk.openapi), written from its callers (SinaUtils).
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI extends OpenAPIBase {

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 注销token，listener可以为空
	 */
	public void logout(RequestListener listener) {
		reportNoSession("logout", listener);
	}
}
