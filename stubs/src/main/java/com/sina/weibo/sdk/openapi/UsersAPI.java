// Stand-in for the Sina Weibo SDK 3.x UsersAPI (com.sina.weibo.sdk.openapi), written from its callers (SinaUtils).
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI extends OpenAPIBase {

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 取uid对应用户的资料
	 */
	public void show(long uid, RequestListener listener) {
		reportNoSession("users/show", listener);
	}
}
