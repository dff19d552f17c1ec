// Stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi), written from its callers (WeixinUtils).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/**
	 * 唯一标识一个请求
	 */
	public String transaction;
}
