/*
 * Tests SpecDetailActivity three ways: opened from a feed row and loaded from the server, opened
 * offline from a cache entry written beforehand, and opened for an item the server does not know.
 * The open helper builds the activity from an intent itself, so the last two cases skip the walk
 * to the feed. Each test polls with Screens.waitUntil until the asynchronous load shows up in the
 * views.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;

/** A special ("55haitao" / "wala_al") product's detail (SpecDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class SpecDetailTest {

	/**
	 * Runs once before all tests in this class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void tappingASpecialDealInTheFeedShowsItsImagesAndTextAndBuyOpensItsPage() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		// SaleDetailTest.feedRow finds the feed row for this item id; a click on its container
		// starts the detail screen.
		SaleDetailTest.feedRow(feed, "B000009224").findViewById(R.id.container).performClick();
		final SpecDetailActivity spec = Screens.follow(main, SpecDetailActivity.class);

		final ViewGroup web = (ViewGroup) spec.findViewById(R.id.detail_webview_layout);
		// The description WebView is added to this layout only after the detail loads, so its
		// first child is polled for up to 30 seconds.
		assertTrue(Screens.waitUntil(() -> web.getChildCount() > 0, 30000));
		assertEquals("Zwilling 双立人不锈钢炒锅（新款）", text(spec, R.id.name_text));
		// With three head images, the pager's adapter reports 3000 pages while the index row holds
		// one dot per image (3). Compare the single-image case in the offline test.
		assertEquals(3000, ((ViewPager) spec.findViewById(R.id.headViewpager)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) spec.findViewById(R.id.headViewIndex)).getChildCount());
		WebView desc = (WebView) web.getChildAt(0);
		// The description HTML is loaded as data with a base URL, not as a URL, so the shadow's
		// last loadDataWithBaseURL data is what gets compared.
		assertEquals("<p>双立人不锈钢炒锅（新款），德国厨具品牌。海外直邮，限时特价。</p>", shadowOf(desc).getLastLoadDataWithBaseURL().data);

		// Buy starts InnerHrefAct and passes the product page in Intent_Key_url; the intent is
		// read back from the shadow instead of being followed.
		spec.findViewById(R.id.goto_link).performClick();
		Intent buy = shadowOf(spec).getNextStartedActivity();
		assertEquals(InnerHrefAct.class.getName(), buy.getComponent().getClassName());
		assertEquals("http://shop.wala.example/dp/B000009224", buy.getStringExtra(InnerHrefAct.Intent_Key_url));
	}

	@Test
	public void offlineTheCopyCachedUnderTheSaleDetailKeyIsShown() {
		// SpecDetailActivity reads and writes its cache under getSaleDetailUrl, not under the URL it fetches
		String cached = "{\"title\":\"A\",\"desc\":\"<p>x</p>\",\"images\":[\"http://hui.bargainhub.example/img/u1.png\"],"
				+ "\"images_l\":[\"http://hui.bargainhub.example/img/u1.png\"],\"shareurl\":\"s\"}";
		// The cache row is written while holding MMUtils.writeLock, so it cannot overlap other
		// code that synchronizes on the same lock.
		synchronized (MMUtils.writeLock) {
			JsonCacheDao dao = new JsonCacheDao(CodeConst.context, false);
			// The key is built with the same item id "S1" and type "55haitao" that open() passes
			// below, so the screen's lookup finds exactly this entry.
			dao.addOrUpdate(CodeConst.getSaleDetailUrl("", "S1", "55haitao", null), cached);
			dao.close();
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the device looks offline, so the screen has to show the
		// cached copy.
		shadowOf(cm).setActiveNetworkInfo(null);
		final SpecDetailActivity spec = open("S1", "55haitao");
		assertTrue(Screens.waitUntil(() -> "A".equals(text(spec, R.id.name_text)), 30000));
		// one image: one page, no looping
		assertEquals(1, ((ViewPager) spec.findViewById(R.id.headViewpager)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) spec.findViewById(R.id.headViewIndex)).getChildCount());
		// The loading view is expected to be hidden once the cached data is shown.
		assertEquals(View.GONE, spec.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void aProductTheServerDoesNotKnowShowsTheEmptyView() {
		// The server does not know this item id, so the load ends in the empty view.
		final SpecDetailActivity spec = open("S999999999", "wala_al");
		final View empty = spec.findViewById(R.id.list_null);
		assertTrue(Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 30000));
		// The detail's scroll view stays hidden while the empty view is shown.
		assertEquals(View.GONE, spec.findViewById(R.id.sale_detail_sv).getVisibility());
	}

	/** Opens the screen with the extras PullListViewAdapter gives it. */
	private static SpecDetailActivity open(String itemid, String type) {
		// The price, the go URL and the category extras are derived from the arguments; type is
		// reused as the category, and category_type is always the discount type.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecDetailActivity.class);
		intent.putExtra(SpecDetailActivity.Intent_Key_itemid, itemid);
		intent.putExtra(SpecDetailActivity.Intent_Key_type, type);
		intent.putExtra(SpecDetailActivity.Intent_Key_price, "10000");
		intent.putExtra(SpecDetailActivity.Intent_Key_category, type);
		intent.putExtra(SpecDetailActivity.Intent_go_url, "http://shop.example/" + itemid);
		intent.putExtra(CodeConst.category_type, CodeConst.category_type_discount);
		return Robolectric.buildActivity(SpecDetailActivity.class, intent).setup().get();
	}

	/**
	 * Reads a TextView's current text as a String.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
