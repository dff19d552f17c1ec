// Stand-in for the Sina Weibo SDK 3.x WeiboMultiMessage (com.sina.weibo.sdk.api), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api;

/**
 * 文字加一项多媒体内容的微博消息
 */
public class WeiboMultiMessage {

	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
