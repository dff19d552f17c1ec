// Stand-in for the Sina Weibo SDK 3.x message content base type (com.sina.weibo.sdk.api), written from its callers
// (SaleDetailAct, SpecDetailActivity).
package com.sina.weibo.sdk.api;

/**
 * 微博消息的内容：文字、图片或网页
 */
public abstract class BaseMediaObject {
}
