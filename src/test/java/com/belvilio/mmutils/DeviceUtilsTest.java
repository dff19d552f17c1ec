/*
 * Runs the library's helpers under Robolectric: DensityUtil scales from the layout width to the
 * window width and converts by screen density, and NetUtils reads network state from a shadowed
 * ConnectivityManager. JsonUtils returns fallback values, and PackageStatsUtils queries cache size
 * through a callback and formats byte counts. The test that changes the static MMUtils widths
 * restores them in a finally block, because other code in the same process reads them. Network
 * states are built by info() and planted in the shadow before each check.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Screen-size scaling, network state, tolerant JSON getters and app cache size, of the library. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

	// ---- DensityUtil

	@Test
	public void tranSizeScalesFromTheLayoutWidthToTheScreen() {
		// Saved first because window_width and layout_width are static fields that every caller of
		// tranSize shares.
		int window = MMUtils.window_width, layout = MMUtils.layout_width;
		try {
			MMUtils.window_width = 1080;
			MMUtils.layout_width = 720;
			// 1080 / 720 = 1.5, so 100 becomes 150.
			assertEquals(150, DensityUtil.tranSize(100));
			assertEquals("a size never drops to 0", 1, DensityUtil.tranSize(0));
			assertEquals(1, DensityUtil.tranSize(-5));
			// 1 * 1.5 = 1.5 is cut to 1. Together with the 0 and -5 cases, this shows that results
			// below 1 come back as 1.
			assertEquals("the fraction is cut", 1, DensityUtil.tranSize(1));
		} finally {
			MMUtils.window_width = window;
			MMUtils.layout_width = layout;
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void dipAndSpConversionsFollowTheScreenDensity() {
		DensityUtil density = new DensityUtil(RuntimeEnvironment.getApplication());
		// At xhdpi the density is 2.0: 10.3 * 2 = 20.6 rounds to 21. 31 / 2 = 15.5 rounds to 16
		// for the reverse conversions.
		assertEquals(21, density.dip2px(10.3f));
		assertEquals(20, density.sp2px(10));
		assertEquals("rounded to the nearest", 16, density.px2dip(31));
		assertEquals(16, density.px2sp(31));
		// 150 / 1.5 * 2 = 200. 100 / 1.5 * 2 = 133.3 is cut to 133.
		assertEquals("a 1.5x design size on this screen, cut", 200, density.px2dip2px(150));
		assertEquals(133, density.px2dip2px(100));
	}

	// ---- NetUtils

	@Test
	public void noActiveNetworkMeansNoNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		// With no active network at all, checkNetWorkStatus answers false without any NetworkInfo
		// to read.
		connectivity().setActiveNetworkInfo(null);
		assertFalse(NetUtils.checkNetWorkStatus(app));
	}

	@Test
	public void networkStateTellsMobileWifiAndNone() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowConnectivityManager cm = connectivity();
		NetworkInfo mobileUp = info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED, true);
		NetworkInfo mobileDown = info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED, false);
		NetworkInfo wifiUp = info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, true);
		NetworkInfo wifiConnecting = info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING, true);
		NetworkInfo wifiDown = info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED, false);

		cm.setActiveNetworkInfo(wifiUp);
		assertTrue(NetUtils.checkNetWorkStatus(app));
		cm.setActiveNetworkInfo(mobileDown);
		// An active network whose available flag is false counts as no network.
		assertFalse("an active network that is not available", NetUtils.checkNetWorkStatus(app));

		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiUp);
		// Active info is not used here; CheckNetworkState reads the per-type infos set by
		// setNetworkInfo, and mobile wins when both are up.
		assertEquals("mobile is asked first", NetUtils.NETWORKINFO_MOBILE, NetUtils.CheckNetworkState(app));
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileDown);
		assertEquals(NetUtils.NETWORKINFO_WIFI, NetUtils.CheckNetworkState(app));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiConnecting);
		// A CONNECTING state still reports wifi.
		assertEquals("connecting counts", NetUtils.NETWORKINFO_WIFI, NetUtils.CheckNetworkState(app));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
		assertEquals(NetUtils.NETWORKINFO_NO, NetUtils.CheckNetworkState(app));
	}

	private static ShadowConnectivityManager connectivity() {
		// The shadow of the application's own ConnectivityManager, so values planted here are what
		// NetUtils sees when it asks for the same service.
		return shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	private static NetworkInfo info(int type, NetworkInfo.State state, boolean available) {
		// ShadowNetworkInfo.newInstance takes both a detailed and a coarse state, so the matching
		// detailed state is chosen. Any state other than CONNECTED or CONNECTING maps to
		// DISCONNECTED.
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detailed, type, 0, available, state);
	}

	// ---- JsonUtils

	@Test
	public void jsonGettersGiveDefaultsInsteadOfThrowing() throws Exception {
		// A JSON null gives "", and a missing or non-numeric int gives -1, instead of an
		// exception.
		JSONObject o = new JSONObject("{\"a\":null,\"n\":5,\"w\":\"x\",\"t\":\"hi\"}");
		assertEquals("", JsonUtils.getString(o, "a"));
		assertEquals(5, JsonUtils.getInt(o, "n"));
		assertEquals(-1, JsonUtils.getInt(o, "missing"));
		assertEquals("hi", JsonUtils.getString(o, "t"));
		assertEquals("a word is no number", -1, JsonUtils.getInt(o, "w"));
	}

	// ---- PackageStatsUtils

	@Test
	public void cacheSizeOfAPackageComesBackThroughTheCallback() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted first because the constructor refuses to query without it, as the next test
		// shows.
		shadowOf(app).grantPermissions(Manifest.permission.GET_PACKAGE_SIZE);
		PackageStats stats = new PackageStats(app.getPackageName());
		stats.cacheSize = 1536;
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		// Registers the stats with the shadow PackageManager, so the size query for this package
		// answers 1536.
		shadowOf(app.getPackageManager()).addPackage(info, stats);
		// Starts at -1 so a callback that never fires fails the check. A final holder is used
		// because the anonymous class cannot assign a local variable.
		final AtomicLong size = new AtomicLong(-1);
		new PackageStatsUtils(app, new PackageStatsUtils.Callback() {
			@Override
			public void OnCacheSize(long cacheSize) {
				size.set(cacheSize);
			}
		}, app.getPackageName());
		// Runs the tasks queued on the main looper, so the callback has been delivered before the
		// assertion reads the size.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1536, size.get());
		// 1536 / 1024 = 1.5, shown with two decimals.
		assertEquals("1.50KB", PackageStatsUtils.formatFileSize(size.get()));
	}

	@Test
	public void withoutThePermissionTheQueryIsRefused() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).denyPermissions(Manifest.permission.GET_PACKAGE_SIZE);
		try {
			// The callback may be null here, since the constructor is expected to throw before any
			// result arrives.
			new PackageStatsUtils(app, null, app.getPackageName());
			fail("GET_PACKAGE_SIZE is required");
		} catch (RuntimeException e) {
			assertEquals("Manifest.permission.GET_PACKAGE_SIZE not be granted", e.getMessage());
		}
	}

	@Test
	public void fileSizesAreShownWithTwoDecimalsCutNotRounded() {
		// 1023 is below 1024, so it stays in bytes. 2047 / 1024 = 1.999 shows as 1.99, while
		// 1048576 is 1024² and 1 << 30 is 1024³.
		assertEquals("1023B", PackageStatsUtils.formatFileSize(1023));
		assertEquals("1.50KB", PackageStatsUtils.formatFileSize(1536));
		assertEquals("1.99KB", PackageStatsUtils.formatFileSize(2047));
		assertEquals("1.00MB", PackageStatsUtils.formatFileSize(1048576));
		assertEquals("1.00GB", PackageStatsUtils.formatFileSize(1L << 30));
	}
}
