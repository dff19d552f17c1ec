// Stand-in for the Sina Weibo SDK 3.x WBConstants (com.sina.weibo.sdk.constant), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.constant;

public class WBConstants {

	/**
	 * BaseResponse.errCode的取值
	 */
	public static class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}
}
