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
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowDialog;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.view.ChartView;

/** A deal's detail (SaleDetailAct): images, price, price-history chart, other shop, related items, hot comments. */
@RunWith(RobolectricTestRunner.class)
public class SaleDetailTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void tappingAFeedRowShowsTheDealWithImagesPriceOtherShopAndChart() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		// LogoActivity asked for the rates; the converted price below uses the server's 6.91 for USD
		assertTrue(Screens.waitUntil(() -> AppUtils.getUSDRate() > 6.9f, 10000));
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		// feedRow builds the row for this item, and clicking its container opens the detail.
		feedRow(feed, "B000009076").findViewById(R.id.container).performClick();
		SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);

		final ViewGroup chart = (ViewGroup) detail.findViewById(R.id.chart_rl);
		final TextView chshop = (TextView) detail.findViewById(R.id.chshop_price_text);
		// Waits for both the chart and the other-shop price, which arrive from separate requests.
		assertTrue(Screens.waitUntil(() -> chart.getChildCount() > 0 && chshop.getText().length() > 0, 30000));
		assertEquals("Philips 飞利浦全自动咖啡机（新款）", text(detail, R.id.name_text));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.headViewpager);
		// The pager's adapter reports 1000 pages per image to loop: 3 * 1000 = 3000.
		assertEquals("3 images looping", 3000, pager.getAdapter().getCount());
		// One index dot per image.
		assertEquals(3, ((ViewGroup) detail.findViewById(R.id.headViewIndex)).getChildCount());
		// 28299 hundredths of a dollar, 282.99 * 6.91 = 1955.46 yuan; JD sells it at 2538 yuan
		assertTrue(text(detail, R.id.price_text), text(detail, R.id.price_text).startsWith("282.99美元  约1955元"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.chshop_container).getVisibility());
		// The gap is taken from the rounded yuan price: 2538 - 1955 = 583.
		assertEquals("京东2538元，比海淘贵583元", chshop.getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.history_price_ll).getVisibility());
		ChartView view = (ChartView) chart.getChildAt(0);
		// the curve's points span the 84 days up to now, in hours
		assertEquals(84 * 24, view.highTime - view.lowTime, 1);
		assertTrue(text(detail, R.id.history_price_content), text(detail, R.id.history_price_content).startsWith("历史最低价282.99美元，最高价"));
	}

	@Test
	public void yenDealShowsItsHotCommentsAndAChartInWholeYen() {
		// The price extra is in hundredths: 184000 is 1840 yen.
		SaleDetailAct detail = open("B000007337", "amazon_co_jp", "184000");
		final ViewGroup comments = (ViewGroup) detail.findViewById(R.id.commentListView);
		final ViewGroup chart = (ViewGroup) detail.findViewById(R.id.chart_rl);
		// Comments and chart load separately; both must be in before reading either.
		assertTrue(Screens.waitUntil(() -> comments.getChildCount() > 0 && chart.getChildCount() > 0, 30000));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.commentBox).getVisibility());
		// the seeded article has 2 comments, one of them liked (only liked ones are hot)
		assertTrue(text(detail, R.id.commentTitle), text(detail, R.id.commentTitle).matches("评价\\(\\d+\\)"));
		assertTrue(Screens.text(comments).contains("这个价格很划算，已入手。"));
		// 184000 / 100 = 1840.00.
		assertTrue(text(detail, R.id.price_text), text(detail, R.id.price_text).startsWith("1840.00日元"));
		// amazon.co.jp: the current price 184000 counts as 1840 yen on the curve, like the server's points
		assertTrue(text(detail, R.id.history_price_content), text(detail, R.id.history_price_content).startsWith("历史最低价1840.0日元，最高价"));
	}

	@Test
	public void offlineTheCachedDetailIsShownWithANetworkTip() {
		// A cached detail with a price of 129900 in hundredths, two images and an empty tags_1
		// list.
		String cached = "{\"title\":\"T\",\"price\":\"129900\",\"currency\":\"USD\",\"url\":\"http://www.amazon.com/x\","
				+ "\"images\":[\"http://hui.bargainhub.example/img/I1-1.png\",\"http://hui.bargainhub.example/img/I1-2.png\"],"
				+ "\"images_l\":[\"http://hui.bargainhub.example/img/I1-1.png\",\"http://hui.bargainhub.example/img/I1-2.png\"],\"tags_1\":[]}";
		synchronized (MMUtils.writeLock) {
			JsonCacheDao dao = new JsonCacheDao(CodeConst.context, false);
			// The key is the detail URL for item I1, the one the activity looks up when the
			// network is missing.
			dao.addOrUpdate(CodeConst.getSaleDetailUrl("", "I1", "amazon.com", null), cached);
			dao.close();
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen falls back to the cache and shows the network tip.
		shadowOf(cm).setActiveNetworkInfo(null);
		final SaleDetailAct detail = open("I1", "amazon_com", "129900");
		assertTrue(Screens.waitUntil(() -> "T".equals(text(detail, R.id.name_text)) && text(detail, R.id.price_text).length() > 0, 30000));
		// Two images: 2 * 1000 = 2000 looping pages.
		assertEquals(2000, ((ViewPager) detail.findViewById(R.id.headViewpager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.headViewIndex)).getChildCount());
		// 129900 / 100 = 1299.00.
		assertTrue(text(detail, R.id.price_text), text(detail, R.id.price_text).startsWith("1299.00美元"));
		// The empty tags_1 list hides the tag container.
		assertEquals(View.GONE, detail.findViewById(R.id.tags_container).getVisibility());
		// The network tip comes up as a dialog after the cached data is shown.
		assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
		assertTrue(Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("网络不给力"));
	}

	@Test
	public void aDealTheServerDoesNotKnowShowsTheEmptyView() {
		final SaleDetailAct detail = open("B999999999", "amazon_com", "100");
		final View empty = detail.findViewById(R.id.list_null);
		assertTrue(Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 30000));
		// The whole scroll view hides and only the empty view shows.
		assertEquals(View.GONE, detail.findViewById(R.id.sale_detail_sv).getVisibility());
	}

	/** Opens the detail as the app's list rows do (itemid, type, price, category, category_type "discount"). */
	static SaleDetailAct open(String itemid, String type, String price) {
		// The extras the activity reads; category and category_type both carry the discount value.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleDetailAct.class);
		intent.putExtra(SaleDetailAct.Intent_Key_itemid, itemid);
		intent.putExtra(SaleDetailAct.Intent_Key_type, type);
		intent.putExtra(SaleDetailAct.Intent_Key_price, price);
		intent.putExtra(SaleDetailAct.Intent_Key_category, CodeConst.category_type_discount);
		intent.putExtra(CodeConst.category_type, CodeConst.category_type_discount);
		return Robolectric.buildActivity(SaleDetailAct.class, intent).setup().get();
	}

	/** The row of the feed that shows the deal with this itemid. */
	static View feedRow(ListView feed, String itemid) {
		ListAdapter adapter = feed.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Skips items that are not Entry, so other kinds of rows in the feed are passed over.
			if (item instanceof Entry && itemid.equals(((Entry) item).itemid)) {
				// A fresh row built with no convertView; clicks on it go through the adapter's own
				// listeners.
				return adapter.getView(i, null, feed);
			}
		}
		// Fails the test when no row carries the item, rather than returning null.
		throw new AssertionError("the feed shows no " + itemid);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
