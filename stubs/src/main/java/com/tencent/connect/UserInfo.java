// Stand-in for the QQ SDK's UserInfo (com.tencent.connect), written from its callers (QQUtils).
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * 取QQ用户资料。本机没有经QQ授权得到的登录凭据，查询无法成功，结果交给onError
	 */
	public void getUserInfo(IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError());
		}
	}
}
