// Stand-in for the Sina Weibo SDK 3.x TextObject (com.sina.weibo.sdk.api), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

	public String text;
}
