/*
 * Tests SaleHrefAct, the in-app buy page, by reading the URL its WebView last loaded and by
 * calling the page's "control" JavaScript interface directly with JSON, in the shop page's place.
 * goLink rebuilds the expected go-link from the deal URL in Base64 plus a from code that depends
 * on where the buy came from: 10.1 from the feed, 10.2 from the history list and 10.5 for a
 * reduce-category reminder. GuideHrefActivity sits between the detail screen and the buy page once
 * per version, tracked by SP_KEY_VERSIONCODE_GUIDE_HREF. The price shown is the page's price times
 * the stored currency rate, plus the transport cost in yuan, rounded to whole yuan; data with no
 * usable price shows a dash and opens no dialog.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.SaleHrefPriceDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.view.ChartView;

/** The buy page inside the app (SaleHrefAct): its go-link, the one-time guide, the page's data and the price dialog. */
@RunWith(RobolectricTestRunner.class)
public class BuyPageTest {

	/**
	 * Deal B000009076's Amazon address: the feed row, openDetail and goLink all refer to this
	 * item.
	 */
	private static final String DEAL_URL = "http://www.amazon.com/dp/B000009076";

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void buyFromADealGoesThroughTheGuideToTheGoLinkAndShowsThePagesPrice() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		// Waits for the USD rate to be fetched, because the expected 2015 below is computed at
		// 6.91.
		assertTrue(Screens.waitUntil(() -> AppUtils.getUSDRate() > 6.9f, 10000));
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		// feedRow, from SaleDetailTest, finds this item's row in the feed; clicking its container
		// opens the detail screen.
		SaleDetailTest.feedRow(feed, "B000009076").findViewById(R.id.container).performClick();
		final SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		// The detail counts as loaded once its name text is filled.
		assertTrue(Screens.waitUntil(() -> SaleDetailTest.text(detail, R.id.name_text).length() > 0, 30000));

		// On the first buy of this version the guide opens and stores 1, so later buys skip it.
		detail.findViewById(R.id.goto_link).performClick();
		GuideHrefActivity guide = Screens.follow(detail, GuideHrefActivity.class);
		assertEquals(1, MMUtils.sharedPreferences.getInt("SP_KEY_VERSIONCODE_GUIDE_HREF", 0));
		SaleHrefAct buy = throughGuide(guide);
		// A buy reached from the feed carries from=10.1.
		assertEquals(goLink(DEAL_URL, "10.1"), loadedUrl(buy));

		// the shop page hands its data to the app
		page(buy).setData("{\"price\":\"282.99\",\"currency\":\"USD\",\"trans_cost\":\"60\",\"weight\":\"2\",\"url\":\"" + DEAL_URL
				+ "\",\"goodsname\":\"Philips\",\"seller_info\":\"Amazon.com\"}");
		// The page's data reaches the views only after the main looper runs. Worked: 282.99 × 6.91
		// = 1955.46, plus 60 = 2015.46, shown as 2015.
		shadowOf(Looper.getMainLooper()).idle();
		// 282.99 dollars at 6.91 plus 60 yuan transport
		assertEquals("到手价约2015元", text(buy, R.id.sale_href_price));

		// Tapping the price row opens SaleHrefPriceDialog with the price breakdown.
		buy.findViewById(R.id.sale_href_price_rl).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SaleHrefPriceDialog && dialog.isShowing());
		// The chart is added to chart_rl only after the dialog shows, so the test waits until
		// chart_rl has a child.
		assertTrue(Screens.waitUntil(() -> {
			View chart = dialog.findViewById(R.id.chart_rl);
			return chart != null && ((ViewGroup) chart).getChildCount() > 0;
		}, 30000));
		assertEquals("约2015元", ((TextView) dialog.findViewById(R.id.discount_price_value)).getText().toString());
		assertEquals("282.99美元", ((TextView) dialog.findViewById(R.id.single_price_value)).getText().toString());
		// The page's weight "2" is shown in pounds.
		assertEquals("2 LB", ((TextView) dialog.findViewById(R.id.zhongliang_value)).getText().toString());
		assertEquals("60元", ((TextView) dialog.findViewById(R.id.zhuanyunfei_value)).getText().toString());
		assertTrue(((ViewGroup) dialog.findViewById(R.id.chart_rl)).getChildAt(0) instanceof ChartView);
	}

	@Test
	public void thePageLoadedIsTheGoLinkByCategoryOrTheGivenLink() {
		// a price reminder's item (category "reduce"): the go-link with from=10.5
		PriceRemindBean bean = new PriceRemindBean();
		// With the reduce category, this reminder item's go-link carries from=10.5.
		bean.url = "http://www.amazon.com/x";
		bean.id = "X1";
		bean.nowprice = "10.00";
		Intent intent = buyIntent(bean, "reduce");
		// Built like goLink: the item URL in Base64, then from, appVersion and pid.
		assertEquals("http://go.bargainhub.example/jump.php?id=aHR0cDovL3d3dy5hbWF6b24uY29tL3g=&from=10.5&appVersion=1.0&pid=android1",
				loadedUrl(Robolectric.buildActivity(SaleHrefAct.class, intent).setup().get()));
		// a link given with it wins
		intent.putExtra(SaleHrefAct.LINK_URL, "http://www.amazon.com/msg");
		// Once LINK_URL is set, it is loaded as given instead of the go-link.
		assertEquals("http://www.amazon.com/msg", loadedUrl(Robolectric.buildActivity(SaleHrefAct.class, intent).setup().get()));
		// a shop's own address (data_url) alone is loaded as it is
		Intent shop = new Intent(RuntimeEnvironment.getApplication(), SaleHrefAct.class).putExtra(SaleHrefAct.DATA_URL, "http://www.6pm.com/");
		// This intent carries only DATA_URL, with no bean and no category.
		SaleHrefAct shopPage = Robolectric.buildActivity(SaleHrefAct.class, shop).setup().get();
		assertEquals("http://www.6pm.com/", loadedUrl(shopPage));
		// such a page is no deal: with the page's price shown, its price and reminder taps open nothing
		page(shopPage).setData("{\"price\":\"20\",\"currency\":\"USD\",\"trans_cost\":\"0\"}");
		// Even with a price shown, a page without a deal bean opens no price dialog and starts
		// nothing from its discount tip.
		shadowOf(Looper.getMainLooper()).idle();
		shopPage.findViewById(R.id.sale_href_price_rl).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		shopPage.findViewById(R.id.sale_href_discount_tip).performClick();
		assertNull(shadowOf(shopPage).getNextStartedActivity());
	}

	@Test
	public void theGuideShowsOncePerVersionAndKeepsTheDealsCategory() {
		// a deal opened from the history list: the guide passes the category on, so the go-link says from=10.2
		final SaleDetailAct detail = openDetail(CodeConst.category_type_history);
		// Robolectric gives each test fresh app state, so the guide shows again in this test.
		detail.findViewById(R.id.goto_link).performClick();
		SaleHrefAct buy = throughGuide(Screens.follow(detail, GuideHrefActivity.class));
		// The history category's code, 10.2, survives the hop through the guide.
		assertEquals(goLink(DEAL_URL, "10.2"), loadedUrl(buy));
		// the next buy goes straight to the page
		detail.findViewById(R.id.goto_link).performClick();
		// The second click skips the guide and starts SaleHrefAct directly, with the category
		// still in its extras.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(SaleHrefAct.class.getName(), next.getComponent().getClassName());
		assertEquals(CodeConst.category_type_history, next.getStringExtra(CodeConst.category_type));
	}

	@Test
	public void pageDataWithoutAPriceShowsNoPriceAndOpensNoDialog() {
		// Puts the JPY rate straight under the preference key that the price uses, so the numbers
		// below do not depend on the server.
		MMUtils.editor.putFloat("quaberio_rate_JPY", 0.0612f).commit();
		PriceRemindBean bean = new PriceRemindBean();
		bean.url = "http://www.amazon.co.jp/dp/B000007337";
		bean.id = "B000007337";
		bean.nowprice = "1840.00";
		// Opens the buy page directly from a discount-category bean, without going through the
		// detail screen.
		SaleHrefAct buy = Robolectric.buildActivity(SaleHrefAct.class, buyIntent(bean, CodeConst.category_type_discount)).setup().get();
		SaleHrefAct.WebInterface page = page(buy);

		// Data that is not JSON leaves the price as a dash and the price row inert.
		page.setData("not json");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("到手价：--", text(buy, R.id.sale_href_price));
		buy.findViewById(R.id.sale_href_price_rl).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// A price of "0" is treated the same as no price.
		page.setData("{\"price\":\"0\",\"currency\":\"JPY\",\"trans_cost\":\"0\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("到手价：--", text(buy, R.id.sale_href_price));
		buy.findViewById(R.id.sale_href_price_rl).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// 1840 yen at 0.0612 plus 20 yuan
		page.setData("{\"price\":\"1840\",\"currency\":\"JPY\",\"trans_cost\":\"20\"}");
		// Worked: 1840 × 0.0612 = 112.608, plus 20 = 132.608, shown as 133.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("到手价约133元", text(buy, R.id.sale_href_price));
		// no transport cost given: the price alone, on the page and in its dialog
		page.setData("{\"price\":\"1840\",\"currency\":\"JPY\"}");
		// Without trans_cost, only 112.608 remains, shown as 113.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("到手价约113元", text(buy, R.id.sale_href_price));
		buy.findViewById(R.id.sale_href_price_rl).performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's views are filled in after it is shown, so the test waits for
		// discount_price_value to exist.
		assertTrue(Screens.waitUntil(() -> dialog.findViewById(R.id.discount_price_value) != null, 5000));
		assertEquals("约113元", ((TextView) dialog.findViewById(R.id.discount_price_value)).getText().toString());

		// the translate button waits for the page's word
		assertFalse(buy.findViewById(R.id.sale_href_translate).isEnabled());
		// The button only becomes enabled when the page calls turnOnTranslator.
		page.turnOnTranslator("");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(buy.findViewById(R.id.sale_href_translate).isEnabled());
	}

	/** SaleDetailAct for B000009076 as a list of the given category opens it, loaded. */
	private static SaleDetailAct openDetail(String category) {
		// The category goes both under the detail's own key and under CodeConst.category_type,
		// which is the key SaleHrefAct reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaleDetailAct.class);
		intent.putExtra(SaleDetailAct.Intent_Key_itemid, "B000009076");
		intent.putExtra(SaleDetailAct.Intent_Key_type, "amazon_com");
		intent.putExtra(SaleDetailAct.Intent_Key_price, "28299");
		intent.putExtra(SaleDetailAct.Intent_Key_category, category);
		intent.putExtra(CodeConst.category_type, category);
		final SaleDetailAct detail = Robolectric.buildActivity(SaleDetailAct.class, intent).setup().get();
		// Returns only once the name text is filled, so the buy button has loaded data behind it.
		assertTrue(Screens.waitUntil(() -> SaleDetailTest.text(detail, R.id.name_text).length() > 0, 30000));
		return detail;
	}

	/** Swipes to the guide's second page and presses its start button. */
	private static SaleHrefAct throughGuide(GuideHrefActivity guide) {
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Only a visible start button counts. If none is found, start stays null and the click
		// below throws, failing the test.
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View b = pager.getChildAt(i).findViewById(R.id.iv_start_guide);
			if (b != null && b.getVisibility() == View.VISIBLE) {
				start = b;
			}
		}
		start.performClick();
		// The guide finishes itself as it starts the buy page.
		assertTrue(guide.isFinishing());
		return Screens.follow(guide, SaleHrefAct.class);
	}

	private static Intent buyIntent(PriceRemindBean bean, String category) {
		return new Intent(RuntimeEnvironment.getApplication(), SaleHrefAct.class).putExtra(PriceRemindBean.class.getName(), bean)
				.putExtra(CodeConst.category_type, category);
	}

	private static String goLink(String url, String from) {
		// Encodes the URL's UTF-8 bytes with the standard Base64 alphabet and padding, then
		// appends the from code and the fixed appVersion and pid values.
		return "http://go.bargainhub.example/jump.php?id=" + Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8))
				+ "&from=" + from + "&appVersion=1.0&pid=android1";
	}

	private static String loadedUrl(SaleHrefAct buy) {
		// Robolectric's WebView shadow only records the last URL passed to it and fetches no page.
		return shadowOf((WebView) buy.findViewById(R.id.entry_content)).getLastLoadedUrl();
	}

	/** The object the page's JavaScript calls as "control". */
	private static SaleHrefAct.WebInterface page(SaleHrefAct buy) {
		// The object registered as a JavaScript interface under "control"; calling its methods
		// plays the shop page's part.
		return (SaleHrefAct.WebInterface) shadowOf((WebView) buy.findViewById(R.id.entry_content)).getJavascriptInterface("control");
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
