/*
 * Exercises MMUtils' static state and helpers the way an app uses them. init fills the layout
 * width, package and version info, device ID and the two SharedPreferences editors.
 * assertInMainThread and assertInThread throw a RuntimeException with a fixed message on the wrong
 * thread. MyLog output is governed by the debug flag as it stood when MyLog was loaded.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Process init, device info, thread asserts and debug logging, of the library, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class MMUtilsTest {

	@Test
	public void initSetsLayoutSizePreferencesAndPackageInfo() {
		Application app = RuntimeEnvironment.getApplication();
		int heightBefore = MMUtils.layout_height;
		// Shadowed so that MMUtils.init reads a known device ID from the TelephonyManager.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev-1");
		// 720 becomes layout_width; the 0 is the height argument, whose earlier value must
		// survive.
		MMUtils.init(app, false, "/sdcard/mm", "quaberio", 720, 0, "sku");

		assertEquals(720, MMUtils.layout_width);
		assertEquals("a zero height keeps the earlier value", heightBefore, MMUtils.layout_height);
		assertEquals("1.0", MMUtils.versionName);
		assertEquals("com.quaberio.quaberio", MMUtils.packageName);
		assertEquals("dev-1", MMUtils.deviceId);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, MMUtils.window_width);
		// commit writes synchronously, so the read right after it sees the value; editor writes to
		// sp_instance and editor_image to sp_image.
		MMUtils.editor.putString("k", "v").commit();
		assertEquals("v", app.getSharedPreferences("sp_instance", Context.MODE_PRIVATE).getString("k", null));
		MMUtils.editor_image.putString("i", "w").commit();
		assertEquals("w", app.getSharedPreferences("sp_image", Context.MODE_PRIVATE).getString("i", null));
	}

	@Test
	public void threadAssertionsTellMainFromWorkerThreads() throws Exception {
		// The test body runs on the main thread, so this must pass and assertInThread must throw.
		MMUtils.assertInMainThread();
		try {
			MMUtils.assertInThread();
			fail("assertInThread on the main thread must throw");
		} catch (RuntimeException e) {
			assertEquals("Thread assertion failed", e.getMessage());
		}
		final AtomicReference<String> seen = new AtomicReference<String>("none");
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				// On the worker thread the reverse holds: assertInThread passes and
				// assertInMainThread throws, and its message is copied out.
				MMUtils.assertInThread();
				try {
					MMUtils.assertInMainThread();
				} catch (RuntimeException e) {
					seen.set(e.getMessage());
				}
			}
		});
		worker.start();
		// Joined before reading seen so the worker's write is visible; a value of "none" would
		// mean nothing was thrown.
		worker.join();
		assertEquals("Main thread assertion failed", seen.get());
	}

	@Test
	public void myLogKeepsTheDebugSwitchItLoadedWith() {
		// MyApp passes debug=false to MMUtils.init before anything logs, so MyLog loaded with logging off
		ShadowLog.clear();
		// Turned on only after MyLog is loaded; the empty logs under both tags show that MyLog
		// ignores later changes to the flag.
		MMUtils.Debug_Model = true;
		MyLog.e("e");
		MyLog.i("i");
		MyLog.w(new RuntimeException("w"));
		assertTrue(ShadowLog.getLogsForTag("quaberio").isEmpty());
		assertTrue(ShadowLog.getLogsForTag(MMUtils.Tag).isEmpty());
	}
}
