// Stand-in for the Sina Weibo SDK 3.x SsoHandler (com.sina.weibo.sdk.auth.sso), written from its callers (SinaUtils, LoginAct,
// SaleDetailAct, SpecDetailActivity). It behaves as a phone without the Weibo app: authorize ends in onWeiboException.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

	private Activity activity;
	private AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.activity = activity;
		this.authInfo = authInfo;
	}

	/**
	 * 单点登录需要微博客户端；本机未安装，授权无法进行
	 */
	public void authorize(WeiboAuthListener listener) {
		if (listener != null) {
			listener.onWeiboException(new WeiboException("Weibo client is not installed, authorization is not possible"));
		}
	}

	/**
	 * 由Activity的onActivityResult转交。本机没有微博客户端，不会有它的授权结果
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
