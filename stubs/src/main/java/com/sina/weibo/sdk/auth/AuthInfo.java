// Stand-in for the Sina Weibo SDK 3.x AuthInfo (com.sina.weibo.sdk.auth), written from its callers (SinaUtils).
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * 授权所需的应用信息
 */
public class AuthInfo {

	private String appKey;
	private String redirectUrl;
	private String scope;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
