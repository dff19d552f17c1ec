// Stand-in for the Umeng analytics AnalyticsConfig (com.umeng.analytics), written from its callers (LogoActivity).
package com.umeng.analytics;

public class AnalyticsConfig {

	/**
	 * 统计使用的渠道名，只保存在内存中
	 */
	private static String channel;

	public static void setChannel(String channel) {
		AnalyticsConfig.channel = channel;
	}
}
