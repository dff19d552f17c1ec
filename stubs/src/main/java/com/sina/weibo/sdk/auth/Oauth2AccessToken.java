// Stand-in for the Sina Weibo SDK 3.x Oauth2AccessToken (com.sina.weibo.sdk.auth), written from its callers (SinaUtils).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 微博的access token，过期时间是毫秒表示的绝对时间
 */
public class Oauth2AccessToken {

	private String token = "";
	private long expiresTime;
	private String uid = "";

	public Oauth2AccessToken() {
	}

	/**
	 * 从授权结果中读出access_token、uid和expires_in（剩余秒数）
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		if (values != null) {
			accessToken.setToken(values.getString("access_token"));
			accessToken.setUid(values.getString("uid"));
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				try {
					accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
				} catch (NumberFormatException e) {
				}
			}
		}
		return accessToken;
	}

	/**
	 * token不为空且尚未过期
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
