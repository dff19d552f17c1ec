// Stand-in for the Sina Weibo SDK 3.x BaseResponse (com.sina.weibo.sdk.api.share), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api.share;

/**
 * 微博客户端对分享请求的回应，errCode取WBConstants.ErrorCode中的值
 */
public class BaseResponse {

	public int errCode;
	public String errMsg;
}
