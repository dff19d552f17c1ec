// Stand-in for the Google Analytics v2 EasyTracker (com.google.analytics.tracking.android), written from its callers
// (mmutils.AnalyticsManager, phone.util.AnalyticsManager). Nothing is recorded or sent.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	private Context context;

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public static Tracker getTracker() {
		return tracker;
	}
}
