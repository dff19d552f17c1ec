// Stand-in for the old WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), written from its callers (WeixinUtils).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/**
	 * 发送消息到微信的请求
	 */
	public static class Req extends BaseReq {
		/**
		 * 发送到聊天界面
		 */
		public static final int WXSceneSession = 0;
		/**
		 * 发送到朋友圈
		 */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
