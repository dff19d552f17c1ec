// Stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), written from its callers (WeixinUtils).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/**
	 * @return 请求是否已交给微信
	 */
	boolean sendReq(BaseReq req);

	/**
	 * @return 已安装微信支持的API版本，未安装时为0
	 */
	int getWXAppSupportAPI();

	/**
	 * 把微信发来的请求或回应派发给handler
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
