// Stand-in for the Sina Weibo SDK 3.x IWeiboHandler (com.sina.weibo.sdk.api.share), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	/**
	 * 接收微博客户端对分享请求的回应
	 */
	interface Response {
		void onResponse(BaseResponse response);
	}
}
