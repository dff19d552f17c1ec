// Stand-in for the Sina Weibo SDK 3.x StatusesAPI (com.sina.weibo.sdk.openapi), written from its callers (SinaUtils).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI extends OpenAPIBase {

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * 发一条文字微博
	 */
	public void update(String content, String lat, String lon, RequestListener listener) {
		reportNoSession("statuses/update", listener);
	}

	/**
	 * 发一条带图片的微博
	 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		reportNoSession("statuses/upload", listener);
	}
}
