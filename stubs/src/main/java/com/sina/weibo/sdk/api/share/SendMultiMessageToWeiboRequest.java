// Stand-in for the Sina Weibo SDK 3.x SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share), written from its callers
// (SaleDetailAct, SpecDetailActivity).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {

	public WeiboMultiMessage multiMessage;
}
