// Stand-in for the Sina Weibo SDK 3.x Utility (com.sina.weibo.sdk.utils), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	/**
	 * 生成一个唯一标识
	 */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
