/*
 * Tests SettingAct, reached from the Mine tab or built directly, covering the push toggle, the
 * cache size and cache clearing, the about, feedback and rate rows, and a tap delivered as real
 * touch events on a 720x1280 screen. Each test that shows the cache size calls phoneWithCacheSize
 * before SettingAct starts. jsonCacheRows counts the cached JSON rows in the app database so that
 * clearing can be checked before and after.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.content.pm.PackageStats;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvilio.mmutils.push.PushService;
import com.quaberio.quaberio.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.MyApp;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.fb.ConversationDetailActivity;

/** The settings screen from the Mine tab: push on and off, clear the cache, about, feedback, rate; rows per login state. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs once before all tests in this class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void fromTheMineTabTurnPushOffAndOnAndClearTheCache() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		// Precondition: the walk to the main screen must have put rows in the jsoncache table,
		// otherwise the later check that clearing empties it would prove nothing.
		assertTrue("the feed was cached", jsonCacheRows(main) > 0);
		// An empty file in the image cache directory gives clearing something on disk to delete.
		// mkdirs creates the directory if it does not exist yet.
		File cachedImage = new File(CodeConst.SDCARD_IMG_ROOT_DIR, "cached.png");
		cachedImage.getParentFile().mkdirs();
		new FileOutputStream(cachedImage).close();

		// 2048 bytes is shown as "2.00KB" (2048 / 1024 = 2.00), which the wait below looks for.
		phoneWithCacheSize(2048);
		LoginTest.mineHeader(main).findViewById(R.id.mine_setting).performClick();
		final SettingAct setting = Screens.follow(main, SettingAct.class);
		// The size label is filled in after the screen opens, so it is polled for up to 5 seconds.
		assertTrue(Screens.waitUntil(() -> "2.00KB".equals(LoginTest.text(setting, R.id.cache_value)), 5000));
		assertEquals("已开启", LoginTest.text(setting, R.id.push_value));
		// Each tap flips the switch. Switching push off also stops PushService, which shows up as
		// the next service stopped by main.
		setting.findViewById(R.id.push).performClick();
		assertEquals("已关闭", LoginTest.text(setting, R.id.push_value));
		assertFalse(main.isPushEnabled());
		assertEquals(PushService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		setting.findViewById(R.id.push).performClick();
		assertEquals("已开启", LoginTest.text(setting, R.id.push_value));
		assertTrue(main.isPushEnabled());

		// Clearing asks for confirmation first; the positive button of the latest alert dialog
		// gives it.
		setting.findViewById(R.id.clean_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The success text appears only after clearing completes, so it is polled for up to 10
		// seconds before the table and the file are checked.
		assertTrue(Screens.waitUntil(() -> "清除成功".equals(LoginTest.dialogText(R.id.text)), 10000));
		assertEquals(0, jsonCacheRows(main));
		assertFalse(cachedImage.exists());
	}

	/**
	 * 360x640 dp at xhdpi (2x density) gives the 720x1280-pixel screen the test name refers to.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void onA720x1280ScreenATapOnTheSettingsIconOpensSettingsAndATapOnThePlusTheParcelDialog() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.main_tab_mine).performClick();
		// Idling the main looper runs the pending tab switch and layout, so the header views have
		// positions and sizes before tapCentre reads them.
		shadowOf(Looper.getMainLooper()).idle();
		tapCentre(main, LoginTest.mineHeader(main).findViewById(R.id.mine_setting));
		Screens.follow(main, SettingAct.class);
		tapCentre(main, main.findViewById(R.id.add_icon_iv));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.add_oversea));
	}

	/**
	 * Unlike performClick, this sends a down and an up event through the decor view at the
	 * target's centre, so the tap reaches the target only if hit-testing at that point finds it.
	 * Example: a view at window position (100, 200) that is 80x40 is tapped at (140, 220). The up
	 * event is stamped 50 ms after the down, and the looper is idled afterwards so the click
	 * handlers that were posted get to run.
	 */
	private static void tapCentre(Activity activity, View target) {
		int[] at = new int[2];
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f, y = at[1] + target.getHeight() / 2f;
		View decor = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aboutFeedbackAndRateOpenTheirScreensAndALoggedOutUserHasNoBindOrLogoutRows() throws Exception {
		// A cache size of 0 still registers package stats, so the screen's size lookup finds an
		// entry.
		phoneWithCacheSize(0);
		// The activity is built directly, with no login, so the logged-out visibility of the
		// binding and logout rows is what gets checked.
		SettingAct setting = Robolectric.buildActivity(SettingAct.class).setup().get();
		assertEquals(View.GONE, setting.findViewById(R.id.binding).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.logout).getVisibility());

		setting.findViewById(R.id.about).performClick();
		AboutAct about = Screens.follow(setting, AboutAct.class);
		assertEquals("版本 " + MyApp.versionName, LoginTest.text(about, R.id.about_version));

		setting.findViewById(R.id.go_to_feedback).performClick();
		assertNotNull(Screens.follow(setting, ConversationDetailActivity.class));

		// no market app on this phone: the store's web page is offered
		setting.findViewById(R.id.go_to_praise).performClick();
		// Rating starts a chooser. The intent it wraps as EXTRA_INTENT carries the store's web
		// page for this package id.
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.google.com/store/apps/details?id=" + setting.getPackageName(), target.getDataString());
	}

	/**
	 * The phone as SettingAct expects it: GET_PACKAGE_SIZE granted at install, and a cache size for the app's package
	 * (Robolectric grants no permission and reports no package stats by itself).
	 */
	public static void phoneWithCacheSize(long bytes) throws Exception {
		// Grants GET_PACKAGE_SIZE on the shadow application, then registers this app's own package
		// info together with stats whose cacheSize is the given number of bytes.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.GET_PACKAGE_SIZE);
		PackageStats stats = new PackageStats(app.getPackageName());
		stats.cacheSize = bytes;
		shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(app.getPackageName(), 0), stats);
	}

	/**
	 * Opens the app database in mode 0 and counts the rows of jsoncache. The finally block closes
	 * the handle even when the count throws.
	 */
	private static long jsonCacheRows(MainActivity main) {
		SQLiteDatabase db = main.openOrCreateDatabase("belvilio_phone.db", 0, null);
		try {
			return DatabaseUtils.queryNumEntries(db, "jsoncache");
		} finally {
			db.close();
		}
	}
}
