/*
 * Tests UpdateUtils.update by running it the way a caller does: on a worker thread, with a Handler
 * on the main looper that receives its dialogs, and then draining that looper before reading
 * ShadowDialog. The server from StandIn answers the plain update URL, while a per-test
 * HttpUtilTest.Local serves the JSON and the APK for the forced cases. Whenever UpdateUtils calls
 * back instead of leaving a dialog open, check() appends the openHome flag to the callbacks list,
 * and the tests read that list. Shown dialogs are driven by clicking their buttons and then idling
 * the main looper again, so the work they post runs.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.belvilio.mmutils.dialog.UpdateDialog;
import com.belvilio.mmutils.dialog.UpdateProgressDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import utils.com.mediapad.R;

/**
 * UpdateUtils.update against an update URL on the stand-in server (stubs/server/data/app.json:
 * version 2.1.0, weekly mode "1"), and the forced mode "3" from a local server that also serves the APK.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateUtilsTest {

	private static final String UPDATE_URL = "http://www.app.example/app/update.php";

	private Activity activity;
	private HttpUtilTest.Local local;
	/**
	 * JUnit makes a new instance for each test, so this list only holds the openHome values of the
	 * current test's check() calls, in call order.
	 */
	private final List<Boolean> callbacks = new ArrayList<Boolean>();

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void setUp() throws Exception {
		// A fresh activity for each test, whose "setting" preferences later hold the snooze date.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		local = new HttpUtilTest.Local();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		// Closes the local server that setUp opened.
		local.close();
	}

	/** update() as a caller runs it: off the main thread, dialogs posted to the main looper. */
	private UpdateUtils check(String url) throws Exception {
		final UpdateUtils updater = new UpdateUtils();
		updater.setCallback(new UpdateUtils.Callback() {
			@Override
			public void update(boolean openHome) {
				callbacks.add(openHome);
			}
		});
		// UpdateUtils posts its dialogs to this handler, so they only run when the test idles the
		// main looper below.
		final Handler handler = new Handler(Looper.getMainLooper());
		final String u = url;
		// update() must run off the main thread, as updateRefusesTheMainThread shows, so it gets a
		// thread of its own.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				updater.update(activity, handler, "quaberio", u);
			}
		});
		t.start();
		// Waits at most 20 seconds. If update() has not returned by then, the test goes on and
		// sees only what was posted so far.
		t.join(20000);
		// Runs whatever update() posted, either a dialog or the callback, so the results are in
		// place when check returns.
		shadowOf(Looper.getMainLooper()).idle();
		return updater;
	}

	@Test
	public void aNewerVersionShowsTheDialogAndLaterSnoozesItForAWeek() throws Exception {
		check(UPDATE_URL);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("1.0 (100) < 2.1.0 (210): the update dialog shows", dialog);
		assertTrue(dialog.isShowing());
		String version = ((TextView) dialog.findViewById(R.id.update_version)).getText().toString();
		assertTrue(version, version.contains("2.1.0"));
		assertEquals("修复若干问题，优化价格提醒。", ((TextView) dialog.findViewById(R.id.update_alert_text)).getText().toString());
		assertTrue(callbacks.isEmpty());

		// The negative button snoozes the update by storing a date under update_alert_date; "-1"
		// is the default for when no date is stored.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("update_alert_date", "-1").equals("-1"));

		// Clears the recorded dialog so that a null below means the second call showed none.
		ShadowDialog.reset();
		check(UPDATE_URL);
		// While the stored date is within the week, the second call shows no dialog and calls back
		// exactly once with false.
		assertEquals("snoozed: no dialog within 7 days", null, ShadowDialog.getLatestDialog());
		assertEquals(1, callbacks.size());
		assertFalse(callbacks.get(0));
	}

	@Test
	public void nothingToDoCallsBackFalse() throws Exception {
		// Raises the installed versionName so the server's 2.1.0 is no longer newer.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "9.9";
		check(UPDATE_URL);
		assertEquals("the installed 9.9 (990) is newer than 2.1.0", 1, callbacks.size());
		assertFalse(callbacks.get(0));

		// Port 1 on the server's own address gets no answer, and update() still calls back false
		// without showing a dialog.
		String refused = "http://" + InetAddress.getByName("www.app.example").getHostAddress() + ":1/update.php";
		check(refused);
		assertEquals("no answer", 2, callbacks.size());
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void updateRefusesTheMainThread() {
		try {
			// Called directly on the test's main thread instead of through check().
			new UpdateUtils().update(activity, new Handler(Looper.getMainLooper()), "quaberio", UPDATE_URL);
			fail();
		} catch (RuntimeException e) {
			assertEquals("Thread assertion failed", e.getMessage());
		}
	}

	@Test
	public void aForcedUpdateDownloadsAndInstallsTheApk() throws Exception {
		// "important" 3 marks a forced update, and update_url points at an APK file that the local
		// server serves.
		local.json.put("/update", "{\"important\":\"3\",\"version\":\"3.0\",\"memo\":\"必须更新\",\"update_url\":\""
				+ local.url("/file4096.apk") + "\"}");
		UpdateUtils updater = check(local.url("/update"));
		// The first request to the local server carries the app name passed to update() and the
		// installed version 1.0 as parameters.
		assertTrue(local.requests.get(0), local.requests.get(0).contains("app=quaberio") && local.requests.get(0).contains("app_version=1.0"));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof UpdateDialog);

		((UpdateDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The APK downloads on another thread, so waitUntil keeps idling the main looper for up to
		// 10 seconds until an install intent is started.
		assertTrue(Screens.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith(".apk"));
		// After the download, the updater's pBar field holds an UpdateProgressDialog with its
		// hasDownload flag set.
		assertTrue(updater.pBar instanceof UpdateProgressDialog);
		assertTrue(updater.pBar.hasDownload);
		assertFalse("saying yes keeps the activity", activity.isFinishing());
	}

	@Test
	public void refusingAForcedUpdateClosesTheActivity() throws Exception {
		// An empty update_url is enough here because this test only refuses the update.
		local.json.put("/update", "{\"important\":\"3\",\"version\":\"3.0\",\"memo\":\"m\",\"update_url\":\"\"}");
		check(local.url("/update"));
		UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
		// Refusing a forced update dismisses the dialog and finishes the calling activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}
}
