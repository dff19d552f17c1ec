// Stand-in for the Google Analytics v2 Tracker (com.google.analytics.tracking.android), written from its callers
// (mmutils.AnalyticsManager, phone.util.AnalyticsManager). Nothing is recorded or sent.
package com.google.analytics.tracking.android;

public class Tracker {

	Tracker() {
	}

	public void trackView(String appScreen) {
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}

	public void trackSocial(String network, String action, String target) {
	}

	public void trackTiming(String category, long intervalInMilliseconds, String name, String label) {
	}
}
