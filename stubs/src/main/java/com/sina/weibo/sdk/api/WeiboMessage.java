// Stand-in for the Sina Weibo SDK 3.x WeiboMessage (com.sina.weibo.sdk.api), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api;

/**
 * 只有一项内容的微博消息
 */
public class WeiboMessage {

	public BaseMediaObject mediaObject;
}
