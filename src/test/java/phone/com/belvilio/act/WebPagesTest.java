/*
 * Tests the in-app web screens: a feed banner opens InnerHrefAct, which reloads once after a load
 * error; a deal's other-shop link opens JdHrefAct; and the about screen's licence row opens
 * CommonHrefAct. Each check reads, through the Robolectric shadow, the URL last loaded into the
 * WebView that web() finds on that screen.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.adapter.PullListViewAdapter;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.fragment.SaleFragmentTest;
import phone.com.belvilio.view.MyViewPager;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	/**
	 * Runs once before all tests in this class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/**
	 * All three web screens keep their WebView under entry_content.
	 */
	static WebView web(android.app.Activity screen) {
		return (WebView) screen.findViewById(R.id.entry_content);
	}

	@Test
	public void webPageBannerOpensTheInAppPageOnItsUrlWhichRetriesOnceOnError() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		PullListViewAdapter adapter = (PullListViewAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		// The banner pager is in the header row, position 0 of the wrapped adapter.
		// SaleFragmentTest.tapBanner taps banner 2 and returns the intent it started, and the page
		// is built from that intent.
		MyViewPager pager = (MyViewPager) adapter.getView(0, null, feed).findViewById(R.id.headViewpager);
		Intent tapped = SaleFragmentTest.tapBanner(main, pager, 2);
		InnerHrefAct page = Robolectric.buildActivity(InnerHrefAct.class, tapped).setup().get();
		String url = "http://we.bargainhub.example/article/201";
		assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());

		// a load error reloads the page once; a second error gives up and hides the progress bar
		WebViewClient client = shadowOf(web(page)).getWebViewClient();
		// The error is delivered straight to the screen's own WebViewClient. The first error
		// reloads the same URL and leaves the progress bar visible.
		client.onReceivedError(web(page), WebViewClient.ERROR_CONNECT, "down", url);
		assertEquals(url, shadowOf(web(page)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.progressbar).getVisibility());
		// A second error for the same URL stops retrying and hides the progress bar.
		client.onReceivedError(web(page), WebViewClient.ERROR_CONNECT, "down", url);
		assertEquals(View.GONE, page.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void aDealsOtherShopOpensThatShopsPage() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		PullListViewAdapter adapter = (PullListViewAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		// Position counts after the banner header; if no entry has this item id, position stays 0.
		int position = 0;
		for (int i = 0; i < adapter.getEntrys().size(); i++) {
			if ("B000009187".equals(((Entry) adapter.getEntrys().get(i)).itemid)) {
				position = i + 1; // after the banner header
			}
		}
		adapter.getView(position, null, feed).findViewById(R.id.container).performClick();
		final SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		// The other-shop link becomes visible only after the detail loads, hence the 20-second
		// poll before tapping it.
		assertTrue(Screens.waitUntil(() -> detail.findViewById(R.id.chshop_container).getVisibility() == View.VISIBLE, 20000));
		detail.findViewById(R.id.chshop_container).performClick();
		final JdHrefAct shop = Screens.follow(detail, JdHrefAct.class);
		// The shop screen loads its URL asynchronously, so the last loaded URL is polled rather
		// than read once.
		assertTrue(Screens.waitUntil(() -> "http://item.jd.example/100051.html".equals(shadowOf(web(shop)).getLastLoadedUrl()), 20000));
	}

	@Test
	public void aboutOpensTheLicencePageWithItsTitle() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.main_tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Mine tab's content, including the settings button, may not exist right after the tab
		// switch, so the lookup is polled before the button is clicked.
		assertTrue(Screens.waitUntil(() -> main.findViewById(R.id.mine_setting) != null, 10000));
		main.findViewById(R.id.mine_setting).performClick();
		SettingAct setting = Screens.follow(main, SettingAct.class);
		setting.findViewById(R.id.about).performClick();
		AboutAct about = Screens.follow(setting, AboutAct.class);
		about.findViewById(R.id.about_license).performClick();
		CommonHrefAct page = Screens.follow(about, CommonHrefAct.class);
		assertEquals(CodeConst.getLicenseUrl(), shadowOf(web(page)).getLastLoadedUrl());
		// The page title comes from the about_act_license string resource, compared as resolved
		// text.
		assertEquals(about.getString(R.string.about_act_license), ((TextView) page.findViewById(R.id.title_text)).getText().toString());
	}
}
