// Stand-in for the old WeChat SDK's SendAuth (com.tencent.mm.sdk.openapi), written from its callers (WeixinUtils, WXEntryActivityParent).
package com.tencent.mm.sdk.openapi;

public class SendAuth {

	/**
	 * 微信登录请求
	 */
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/**
	 * 微信登录回应，成功时token中是登录得到的code
	 */
	public static class Resp extends BaseResp {
		public String token;
	}
}
