// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi), written from its callers (WXEntryActivityParent).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	/**
	 * 0为成功，其他为失败或取消
	 */
	public int errCode;
}
