/*
 * Drives MyAsyncImageLoader through loads that miss its cache and then hit it. A fresh image must
 * reach the MyImageCallback once, be saved to the file that getFileByUrl names, and come back as
 * the same Bitmap on later calls. Each test creates its own loader and waits up to ten seconds
 * with Screens.waitUntil for the background load to call back, then checks the cache. External
 * storage is set to mounted before every test, and one test switches it to removed so the loader
 * saves under the app's files directory instead. A failed load, the round cut and caching under a
 * given key are covered too.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;

/** MyAsyncImageLoader loading images from the stand-in server into its cache. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	/**
	 * Runs once for the whole class, so StandIn is started before any test asks a loader for a
	 * URL.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * Set before every test, so each one starts from mounted storage whatever state an earlier
	 * test chose.
	 */
	@Before
	public void mountedStorage() {
		// as on most phones: the cache goes to MMUtils.SDCARD_IMG_ROOT_DIR on external storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Records every callback. */
	static final class Calls implements MyAsyncImageLoader.MyImageCallback {
		/**
		 * Filled in callback order, with a null bitmap recorded like any other, which the
		 * missing-image test relies on.
		 */
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		final List<String> urls = new ArrayList<String>();

		@Override
		public void imageLoaded(Bitmap bitmap, String url) {
			bitmaps.add(bitmap);
			urls.add(url);
		}
	}

	@Test
	public void anUncachedImageArrivesOnceThroughTheCallbackThenComesFromTheCache() {
		String url = "http://hui.bargainhub.example/img/liba-loader-1.png";
		MyAsyncImageLoader loader = new MyAsyncImageLoader();
		final Calls calls = new Calls();
		// A null result means the load went to the background, and the bitmap can then arrive only
		// through calls.
		assertNull("not cached yet", loader.loadBitmap(url, calls));
		assertTrue(Screens.waitUntil(() -> !calls.bitmaps.isEmpty(), 10000));
		Bitmap bitmap = calls.bitmaps.get(0);
		assertNotNull(bitmap);
		assertEquals(url, calls.urls.get(0));
		assertTrue(ImageStoreUtils.isComplete(url));
		File saved = MyAsyncImageLoader.getFileByUrl(url);
		assertTrue(saved.exists());
		assertEquals(new File(MyAsyncImageLoader.getLocalUrl(url)), saved);

		// assertSame rather than equality: the cache must hand back the very Bitmap object the
		// callback received.
		assertSame("the second call answers from the cache", bitmap, loader.loadBitmap(url, calls));
		assertSame(bitmap, loader.loadCacheBitmap(url, null));
		// Running all pending main-looper work flushes any callback a cache hit might have posted;
		// the count staying at 1 shows cache hits only return the bitmap directly.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, calls.bitmaps.size());
	}

	@Test
	public void withoutExternalStorageTheImageIsKeptInTheAppFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String url = "http://hui.bargainhub.example/img/liba-loader-phone.png";
		MyAsyncImageLoader loader = new MyAsyncImageLoader();
		final Calls calls = new Calls();
		assertNull(loader.loadBitmap(url, calls));
		assertTrue(Screens.waitUntil(() -> !calls.bitmaps.isEmpty(), 10000));
		assertNotNull(calls.bitmaps.get(0));
		// The file is named MD5Util.getEncryptStringBy32(url) and sits directly under getFilesDir,
		// with no image subfolder.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), MD5Util.getEncryptStringBy32(url)).exists());
		assertSame(calls.bitmaps.get(0), loader.loadBitmap(url, calls));
	}

	@Test
	public void aMissingImageCallsBackWithNullAndIsTriedAgain() {
		String url = "http://hui.bargainhub.example/no/such/image.png";
		MyAsyncImageLoader loader = new MyAsyncImageLoader();
		final Calls calls = new Calls();
		assertNull(loader.loadBitmap(url, calls));
		// Waits for exactly one callback, and its bitmap must be null.
		assertTrue(Screens.waitUntil(() -> calls.bitmaps.size() == 1, 10000));
		assertNull(calls.bitmaps.get(0));
		assertNull(loader.loadCacheBitmap(url, null));
		// Because the null result was not kept, this call starts a second download, which ends in
		// a second null callback.
		assertNull("a failure is not cached", loader.loadBitmap(url, calls));
		assertTrue(Screens.waitUntil(() -> calls.bitmaps.size() == 2, 10000));
		assertNull(calls.bitmaps.get(1));
	}

	@Test
	public void aRoundRatioImageIsCutToASquareAndCachedUnderTheGivenKey() {
		String url = "http://hui.bargainhub.example/img/liba-avatar.png";
		MyAsyncImageLoader loader = new MyAsyncImageLoader();
		final Calls calls = new Calls();
		// The round image is stored under avatar-key and not under the URL, as the two
		// loadCacheBitmap calls below show.
		assertNull(loader.getRatioImage(true, url, calls, "avatar-key"));
		assertTrue(Screens.waitUntil(() -> !calls.bitmaps.isEmpty(), 10000));
		Bitmap round = calls.bitmaps.get(0);
		assertEquals(url, calls.urls.get(0));
		assertEquals(round.getWidth(), round.getHeight());
		assertSame(round, loader.loadCacheBitmap(url, null, "avatar-key"));
		assertNull("the url itself is not a cache key", loader.loadCacheBitmap(url, null));

		// toRoundBitmap keeps the shorter side: 300x200 gives 200x200, and 101x300 gives 101x101,
		// so an odd side is kept as it is.
		Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		Bitmap cut = MyAsyncImageLoader.toRoundBitmap(wide);
		assertEquals(200, cut.getWidth());
		assertEquals(200, cut.getHeight());
		Bitmap tall = MyAsyncImageLoader.toRoundBitmap(Bitmap.createBitmap(101, 300, Bitmap.Config.ARGB_8888));
		assertEquals(101, tall.getWidth());
		assertEquals(101, tall.getHeight());
	}
}
