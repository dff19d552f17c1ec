// Stand-in for the Sina Weibo SDK 3.x RequestListener (com.sina.weibo.sdk.net), written from its callers (SinaUtils).
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	/**
	 * @param response 服务器返回的JSON文本
	 */
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
