/*
 * Drives PicTouchAct, the full-screen image pager, in two ways. The first is through the app: from
 * the feed to a deal's detail, then a tap on its second image. The second is directly through
 * open, which starts the screen with a list of URLs in the "list" extra. The first test waits for
 * the page's image to load, taps download, and checks both the dialog and the file under
 * CodeConst.SDCARD_DOWNLOAD_ROOT_DIR. The second test checks the two refusals: an unmounted card,
 * and an image that has not loaded.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quaberio.quaberio.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.constant.CodeConst;

/** A deal's images full screen (PicTouchAct) and saving one to the download dir. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once for the class, so both tests use the same server.
		StandIn.start();
	}

	@Test
	public void aDealsImageOpensFullScreenAndIsSavedToTheDownloadDir() throws Exception {
		// The save path checks this state, so it is set before the app is started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		SaleDetailTest.feedRow(feed, "B000009076").findViewById(R.id.container).performClick();
		SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		final ViewGroup images = (ViewGroup) detail.findViewById(R.id.sale_detail_images_ll);
		// Child 1 is the deal's second image; the tap below works only once it is shown.
		assertTrue(Screens.waitUntil(() -> images.getVisibility() == View.VISIBLE && images.getChildAt(1).getVisibility() == View.VISIBLE, 20000));
		images.getChildAt(1).performClick();
		PicTouchAct pictures = Screens.follow(detail, PicTouchAct.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		final ViewPager pager = (ViewPager) pictures.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager opens on the tapped image. The counter is that position plus one, over the
		// count: item 1 of 3 reads "2/3".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", LoginTest.text(pictures, R.id.index));

		@SuppressWarnings("unchecked")
		final String url = ((ArrayList<String>) pictures.getIntent().getSerializableExtra("list")).get(1).replace("thumbnail", "bmiddle");
		final File saved = new File(CodeConst.SDCARD_DOWNLOAD_ROOT_DIR, url.substring(url.lastIndexOf('/') + 1));
		// the page's progress view goes when its image has loaded (into the image cache)
		assertTrue(Screens.waitUntil(() -> {
			View progress = pager.findViewWithTag(url + "_progressbar");
			return progress != null && progress.getVisibility() != View.VISIBLE;
		}, 20000));
		pictures.findViewById(R.id.pic_download).performClick();
		// The confirmation reads "saved to:" followed by the file's absolute path.
		assertTrue(Screens.waitUntil(() -> ("图片已保存到：" + saved.getAbsolutePath()).equals(LoginTest.dialogText(R.id.text)), 10000));
		assertTrue(saved.length() > 0);
	}

	@Test
	public void oneImageHasNoCounterAndNothingIsSavedWithoutSdCardOrBeforeTheImageHasLoaded() {
		// a host that does not resolve: the image never loads
		PicTouchAct pictures = open("http://nowhere.invalid/img/P23-1.png");
		// With a single URL, the "n/m" counter is hidden.
		assertEquals(View.GONE, pictures.findViewById(R.id.index).getVisibility());
		File saved = new File(CodeConst.SDCARD_DOWNLOAD_ROOT_DIR, "P23-1.png");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		pictures.findViewById(R.id.pic_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未检测到SD卡，无法保存", LoginTest.dialogText(R.id.text));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two seconds of posted work run first, so the second refusal comes while the unresolvable
		// image is still loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pictures.findViewById(R.id.pic_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("图片正在加载，请稍候", LoginTest.dialogText(R.id.text));
		assertFalse(saved.exists());
	}

	private static PicTouchAct open(String... urls) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicTouchAct.class);
		intent.putExtra("list", new ArrayList<String>(Arrays.asList(urls)));
		// A static field, so an earlier test's position would carry over into this activity.
		PicTouchAct.index = 0;
		PicTouchAct pictures = Robolectric.buildActivity(PicTouchAct.class, intent).setup().get();
		// Lets delayed work posted during startup run before the caller looks at the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return pictures;
	}
}
