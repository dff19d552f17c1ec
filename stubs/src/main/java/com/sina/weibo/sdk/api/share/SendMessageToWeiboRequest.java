// Stand-in for the Sina Weibo SDK 3.x SendMessageToWeiboRequest (com.sina.weibo.sdk.api.share), written from its callers
// (SaleDetailAct, SpecDetailActivity).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {

	public WeiboMessage message;
}
