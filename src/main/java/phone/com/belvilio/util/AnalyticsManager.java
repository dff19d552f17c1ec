package phone.com.belvilio.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

public class AnalyticsManager {
	/**
	 * 记录一个页面停留
	 * 
	 * @param ctx
	 * @param content
	 */
	public static void sendView(Context ctx, String content) {
		// The context is set on every call, before the tracker is fetched.
		EasyTracker.getInstance().setContext(ctx);
		EasyTracker.getTracker().trackView(content);
	}
	
	/**
	 * 记录一次计时
	 * 
	 * @param ctx
	 * @param info 计时类别
	 * @param infoId 耗时
	 */
	public static void trackTiming(Context ctx, String info, long infoId) {
		EasyTracker.getInstance().setContext(ctx);
		// Name and label are passed empty; only the category and the elapsed value vary.
		EasyTracker.getTracker().trackTiming(info, infoId, "", "");
	}
}
