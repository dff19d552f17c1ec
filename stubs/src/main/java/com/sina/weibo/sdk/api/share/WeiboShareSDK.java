// Stand-in for the Sina Weibo SDK 3.x WeiboShareSDK (com.sina.weibo.sdk.api.share), written from its callers (SaleDetailAct,
// SpecDetailActivity). The API it returns behaves as a phone without the Weibo app.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new NoWeiboShareAPI();
	}

	/**
	 * 本机未安装微博客户端：不支持任何API，请求发不出去，也不会有它的回应
	 */
	static class NoWeiboShareAPI implements IWeiboShareAPI {

		@Override
		public boolean registerApp() {
			return false;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			return false;
		}

		@Override
		public boolean isWeiboAppInstalled() {
			return false;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return false;
		}

		@Override
		public int getWeiboAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendRequest(Activity activity, BaseRequest request) {
			return false;
		}
	}
}
