/*
 * Checks SelectPicUtils' gallery and camera pickers by reading the intents they start for a
 * result. It also checks how EventUtils sorts pairs of touches into single taps, double taps or no
 * tap. The camera test registers MediaScanner under MediaStore.AUTHORITY so the system can turn
 * the file Uri into a content Uri, and it puts a regular file where a folder is needed to make the
 * camera path fail. The tap tests feed DOWN and UP events straight to onTouch and count Callback
 * calls in a Counter. They wait with Screens.waitUntil because single taps are reported only after
 * a delay.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import phone.com.belvilio.Screens;

/** Picking a picture from the gallery or the camera, and single and double tap detection, of the library. */
@RunWith(RobolectricTestRunner.class)
public class PickerAndTapTest {

	// ---- SelectPicUtils

	@Test
	public void theGalleryIsOfferedThroughAChooserForImages() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		SelectPicUtils.selectFromStore(act, 7, "选择图片");
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		assertEquals("选择图片", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
		assertEquals("image/*", inner.getType());
	}

	@Test
	public void theCameraWritesIntoANewPngInAFolderMadeForIt() throws Exception {
		// Registered under MediaStore.AUTHORITY so the scan the system runs when the camera
		// chooser starts has a provider to call.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(act.getCacheDir(), "shots/new");
		// The shots/new folder does not exist yet; selectFromCamare creates it and an empty .png
		// inside it, and returns that file's Uri.
		Uri uri = SelectPicUtils.selectFromCamare(act, 8, dir.getPath(), "拍照");
		File file = new File(uri.getPath());
		assertEquals("file", uri.getScheme());
		assertEquals(dir, file.getParentFile());
		assertTrue(file.getName().endsWith(".png"));
		assertTrue("an empty file waits for the camera", file.exists() && file.length() == 0);
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(8, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent inner = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, inner.getAction());
		// The camera receives the content Uri that MediaScanner.scanned builds, not the file Uri
		// that was returned.
		assertEquals("the system hands the camera the scanned file", MediaScanner.scanned(file),
				inner.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// a folder that cannot be made: no file, nothing started
		File blocker = new File(act.getCacheDir(), "blocker");
		// A regular file named blocker makes blocker/sub impossible to create, so the call returns
		// null and starts no activity.
		FileOutputStream out = new FileOutputStream(blocker);
		out.write(1);
		out.close();
		assertNull(SelectPicUtils.selectFromCamare(act, 9, new File(blocker, "sub").getPath(), "拍照"));
		assertNull(shadowOf(act).getNextStartedActivityForResult());
	}

	// ---- EventUtils

	@Test
	public void twoQuickTapsAtOnePlaceAreADoubleTapAndNoSingleTap() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		Counter taps = new Counter();
		final EventUtils events = new EventUtils(act, true, taps);
		View v = new View(act);
		// Two quick taps 5 and 2 pixels apart count as one double tap.
		tap(events, v, 100, 100);
		tap(events, v, 105, 102);
		assertEquals(1, taps.doubles.get());
		// doubleClickFlag is cleared only after a wait; by then the first tap's single tap would
		// have fired, so 0 singles shows it was dropped.
		assertTrue("the double-tap flag is reset after the wait", Screens.waitUntil(() -> !events.doubleClickFlag, 3000));
		assertEquals("the first tap's delayed single tap is dropped", 0, taps.singles.get());
	}

	@Test
	public void tapsApartOrWithDoubleTapOffAreSingleTapsAndAMoveIsNoTap() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		final Counter apart = new Counter();
		EventUtils events = new EventUtils(act, true, apart);
		View v = new View(act);
		tap(events, v, 100, 100);
		// 300 pixels apart, the two taps stay single taps even with double tap switched on.
		tap(events, v, 400, 100);
		assertTrue(Screens.waitUntil(() -> apart.singles.get() == 2, 3000));
		assertEquals(0, apart.doubles.get());

		final Counter off = new Counter();
		// With double tap off, even two taps at the same place give two single taps.
		events = new EventUtils(act, false, off);
		tap(events, v, 100, 100);
		tap(events, v, 100, 100);
		assertTrue(Screens.waitUntil(() -> off.singles.get() == 2, 3000));
		assertEquals(0, off.doubles.get());

		final Counter moved = new Counter();
		events = new EventUtils(act, true, moved);
		events.onTouch(v, event(MotionEvent.ACTION_DOWN, 100, 100));
		// The finger moved 200 pixels between down and up, so this pair is not a tap.
		events.onTouch(v, event(MotionEvent.ACTION_UP, 100, 300));
		events.onTouch(v, event(MotionEvent.ACTION_DOWN, 500, 500));
		events.onTouch(v, event(MotionEvent.ACTION_UP, 500, 500));
		assertTrue("only the second touch is a tap", Screens.waitUntil(() -> moved.singles.get() == 1, 3000));
		assertEquals(0, moved.doubles.get());
		// Waits 700 ms on a condition that never holds, to make sure no late single tap arrives.
		Screens.waitUntil(() -> false, 700);
		assertEquals(1, moved.singles.get());

		try {
			// A null callback makes the constructor throw.
			new EventUtils(act, true, null);
			fail("a callback is required");
		} catch (RuntimeException expected) {
		}
	}

	private static void tap(EventUtils events, View v, int x, int y) {
		events.onTouch(v, event(MotionEvent.ACTION_DOWN, x, y));
		events.onTouch(v, event(MotionEvent.ACTION_UP, x, y));
	}

	/**
	 * The down time and event time are both set to now, and the last argument is the meta state.
	 */
	private static MotionEvent event(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/**
	 * The phone's media provider, as far as starting the camera needs it: on SDK 35, a file Uri handed to the camera
	 * (for an app targeting API 22) is scanned into a content Uri by the system, which calls the provider.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Builds the content Uri from the file name alone, so the test and the provider agree on
		 * what the system hands back.
		 */
		static Uri scanned(File file) {
			return Uri.parse("content://media/external/file/" + file.getName());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, scanned(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * query, getType, insert, delete and update return null or 0; starting the camera only
		 * needs call.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	static class Counter implements EventUtils.Callback {
		/**
		 * Atomic so that counts written by the callbacks are seen by the polling in
		 * Screens.waitUntil, whichever thread the callbacks run on.
		 */
		final AtomicInteger singles = new AtomicInteger();
		final AtomicInteger doubles = new AtomicInteger();

		@Override
		public void onDoubleTap() {
			doubles.incrementAndGet();
		}

		@Override
		public void onSingleTap() {
			singles.incrementAndGet();
		}
	}
}
