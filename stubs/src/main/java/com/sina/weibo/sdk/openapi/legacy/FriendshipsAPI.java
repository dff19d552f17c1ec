// Stand-in for the Sina Weibo SDK 3.x legacy FriendshipsAPI (com.sina.weibo.sdk.openapi.legacy), written from its callers (SinaUtils).
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.OpenAPIBase;

public class FriendshipsAPI extends OpenAPIBase {

	public FriendshipsAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 关注uid对应的用户
	 */
	public void create(long uid, String screenName, RequestListener listener) {
		reportNoSession("friendships/create", listener);
	}
}
