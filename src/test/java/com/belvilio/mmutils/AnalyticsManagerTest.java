/*
 * Checks that AnalyticsManager hands page views, ad events, searches, shares and start ads to both
 * analytics trackers with the expected ids and texts. Two Robolectric shadows take the place of
 * the MobclickAgent and Tracker methods, and each call appends one line to a static list. clear()
 * empties both lists before every test, so a test sees only its own calls. Each assertion compares
 * a whole list in order, so both which calls happen and their order are checked.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;

import com.google.analytics.tracking.android.Tracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The analytics fan-out. The Umeng and Google stand-ins record nothing, so these tests put a recorder in their
 * place (Robolectric shadows) and check what AnalyticsManager computes and hands to each tracker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AnalyticsManagerTest.UmengRecorder.class, AnalyticsManagerTest.GoogleRecorder.class})
public class AnalyticsManagerTest {

	/** What each tracker was given, one line per call. */
	static final List<String> umeng = new ArrayList<String>();
	// Static so that the shadow methods, which Robolectric runs on its own shadow objects and not
	// on the test instance, can hand their calls back to the test.
	static final List<String> google = new ArrayList<String>();

	@Implements(MobclickAgent.class)
	public static class UmengRecorder {
		@Implementation
		public static void onEvent(Context context, String eventId, String label) {
			umeng.add(eventId + " " + label);
		}

		@Implementation
		public static void onEvent(Context context, String eventId, Map<String, String> map) {
			// The map is copied into a TreeMap so its text lists keys in sorted order, e.g.
			// action, category, content, and the line does not depend on the source map's
			// iteration order.
			umeng.add(eventId + " " + new java.util.TreeMap<String, String>(map));
		}
	}

	// An instance-level shadow, so every Tracker object records into the same shared list.
	@Implements(Tracker.class)
	public static class GoogleRecorder {
		@Implementation
		public void trackView(String appScreen) {
			google.add("view " + appScreen);
		}

		@Implementation
		public void trackEvent(String category, String action, String label, Long value) {
			// The Long is joined as text, so a null value shows as "null", as the expected lines
			// use.
			google.add("event " + category + " " + action + " " + label + " " + value);
		}

		@Implementation
		public void trackSocial(String network, String action, String target) {
			google.add("social " + network + " " + action + " " + target);
		}
	}

	@Before
	public void clear() {
		// Needed because the lists are static and would otherwise carry calls over from earlier
		// tests.
		umeng.clear();
		google.clear();
	}

	@Test
	public void aPageViewGoesToBothTrackers() {
		AnalyticsManager.sendView(RuntimeEnvironment.getApplication(), "sports", "news");
		assertEquals(Arrays.asList("view sports"), google);
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("category", "页面");
		expected.put("action", "浏览");
		expected.put("content", "/news/sports");
		// The tracker gets only the first argument, while the map's content is built from both,
		// with the second argument first: "news" and "sports" give "/news/sports".
		assertEquals(Arrays.asList("View " + new java.util.TreeMap<String, String>(expected)), umeng);
	}

	@Test
	public void anAdEventIsSentOnlyForItsOwnNonEmptyLabel() {
		Application app = RuntimeEnvironment.getApplication();
		View banner = new View(app);
		AnalyticsManager.setMobEventTag(AnalyticsManager.TYPE_ContentAD_Click, banner, "banner-1");
		AnalyticsManager.setMobEventTag(AnalyticsManager.TYPE_ListViewAD_Appear, banner, "row-7");
		// The earlier "banner-1" is still sent below, so a null label does not replace a label
		// already stored for that type on the view.
		AnalyticsManager.setMobEventTag(AnalyticsManager.TYPE_ContentAD_Click, banner, null);
		AnalyticsManager.setMobEventTag(8, banner, "unknown type");

		AnalyticsManager.sendMobEvent(app, AnalyticsManager.TYPE_ContentAD_Click, banner);
		AnalyticsManager.sendMobEvent(app, AnalyticsManager.TYPE_ListViewAD_Appear, banner);
		// Each tag is kept per type on the same view. Umeng gets the type name and label, and the
		// tracker gets an event with the type name, a category text, the label and a null value.
		assertEquals(Arrays.asList("ContentAD_Click banner-1", "ListViewAD_Appear row-7"), umeng);
		assertEquals(Arrays.asList("event ContentAD_Click 内容页广告点击 banner-1 null", "event ListViewAD_Appear 列表广告展示 row-7 null"),
				google);

		umeng.clear();
		google.clear();
		// MainViewAD_Click was never tagged on this view, so it has no label.
		AnalyticsManager.sendMobEvent(app, AnalyticsManager.TYPE_MainViewAD_Click, banner);
		AnalyticsManager.sendMobEvent(app, 8, banner);
		AnalyticsManager.sendMobEvent(app, AnalyticsManager.TYPE_ContentAD_Click, null);
		AnalyticsManager.setMobEventTag(AnalyticsManager.TYPE_TopAD_Appear, banner, "");
		AnalyticsManager.sendMobEvent(app, AnalyticsManager.TYPE_TopAD_Appear, banner);
		// Only both lists being empty passes; the message shows whatever was sent.
		assertTrue("no label, an unknown type, no view or an empty label sends nothing: " + umeng + google,
				umeng.isEmpty() && google.isEmpty());
	}

	@Test
	public void searchShareAndStartAdReachTheirTrackers() {
		Application app = RuntimeEnvironment.getApplication();
		AnalyticsManager.sendSearch(app, "跑鞋");
		AnalyticsManager.sendSocial(app, "weixin", "http://a.example/1");
		AnalyticsManager.sendStartAdToGoogle(app, "ad-3");
		assertEquals(Arrays.asList("view 搜索/跑鞋", "social weixin 分享 http://a.example/1", "event StartAD show ad-3 null"), google);
		// The start ad appears only in the tracker list, so it goes to that tracker alone, and the
		// search reaches it as a view path.
		assertEquals(Arrays.asList("Search {search=跑鞋}", "Social {action=分享, content=http://a.example/1, type=weixin}"), umeng);
	}
}
