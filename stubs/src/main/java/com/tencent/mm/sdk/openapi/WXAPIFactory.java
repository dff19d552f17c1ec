// Stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written from its callers (WeixinUtils).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * 返回一个表现为“本机未安装微信”的IWXAPI
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NoWeixinAPI();
	}

	/**
	 * 本机没有微信客户端：注册不生效，支持的API为0，任何请求都发不出去，也不会有微信回调的Intent
	 */
	static class NoWeixinAPI implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
			// 没有微信，Intent中不会带有微信的请求或回应
			return false;
		}
	}
}
