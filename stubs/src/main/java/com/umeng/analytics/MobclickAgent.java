// Stand-in for the Umeng analytics MobclickAgent (com.umeng.analytics), written from its callers (LogoActivity, SaleDetailAct,
// SpecDetailActivity, SaleSearchAct, MySaleSearchAct, the adapters, mmutils.AnalyticsManager). Nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
