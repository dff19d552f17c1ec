// Stand-in for the Sina Weibo SDK 3.x WeiboAuthListener (com.sina.weibo.sdk.auth), written from its callers (SinaUtils).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/**
	 * @param values 授权结果：uid、access_token、expires_in（秒）等
	 */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
