// Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth), written from its callers (QQUtils).
package com.tencent.connect.auth;

/**
 * 一次QQ登录的凭据：appId、openId和access token
 */
public class QQToken {

	private String appId;
	private String openId;
	private String accessToken;

	public QQToken(String appId, String openId, String accessToken) {
		this.appId = appId;
		this.openId = openId;
		this.accessToken = accessToken;
	}
}
