// Stand-in for the Sina Weibo SDK 3.x IWeiboShareAPI (com.sina.weibo.sdk.api.share), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	/**
	 * 把微博客户端带回的回应交给handler
	 */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	/**
	 * @return 请求是否已交给微博客户端
	 */
	boolean sendRequest(Activity activity, BaseRequest request);
}
