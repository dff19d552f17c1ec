// Stand-in for the Sina Weibo SDK 3.x share request base type (com.sina.weibo.sdk.api.share), written from its callers
// (SaleDetailAct, SpecDetailActivity).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	/**
	 * 唯一标识一个请求
	 */
	public String transaction;
}
