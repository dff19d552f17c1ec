// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), written from its callers (QQUtils).
// It behaves as a phone without the QQ app: login and shares end in the listener's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private String appId;
	private String openId;
	private String accessToken;
	// 凭据过期的绝对时间，毫秒
	private long expiresTime;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * 处理QQ返回的Activity结果。本机没有QQ，不会有它的结果
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * 有access token且未过期时会话有效
	 */
	public boolean isSessionValid() {
		return accessToken != null && !"".equals(accessToken) && System.currentTimeMillis() < expiresTime;
	}

	/**
	 * 本机未安装QQ，登录无法完成
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError());
		}
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
		expiresTime = 0;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/**
	 * @param expiresIn 剩余有效秒数
	 */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getOpenId() {
		return openId;
	}

	public QQToken getQQToken() {
		return new QQToken(appId, openId, accessToken);
	}

	/**
	 * 本机未安装QQ，无法分享到QQ空间
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError());
		}
	}

	/**
	 * 本机未安装QQ，无法分享给QQ好友
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError());
		}
	}
}
