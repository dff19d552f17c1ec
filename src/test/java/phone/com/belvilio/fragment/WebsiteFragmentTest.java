/*
 * Tests the website tab: both lists in its pager, the overseas shops and the transport companies,
 * and the screens they open. openWebsiteTab walks to the main screen, taps the tab and polls until
 * find sees a list for each adapter class. find searches the pager's pages for a listview whose
 * unwrapped adapter matches. row skips header views, so indexes count data rows only, and labels
 * turns the company list into header letters and names for one comparison. The second test checks
 * the tab title and that a shop tag is tall enough for its text.
 */
package phone.com.belvilio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.act.ExpressDetailAct;
import phone.com.belvilio.act.GuideHrefActivity;
import phone.com.belvilio.act.InnerHrefAct;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.SaleHrefAct;
import phone.com.belvilio.adapter.OverseaSuppliersAdapter;
import phone.com.belvilio.adapter.TransportCompanysAdapter;
import phone.com.belvilio.merge.TitleBar;

/** The 海淘 tab lists the overseas shops (two a row) and the transport companies (A–Z), each opening its page or detail. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteFragmentTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before both tests, which each walk to the main screen.
		StandIn.start();
	}

	@Test
	public void websiteTabListsShopsAndTransportCompaniesThatOpenTheirPages() throws Exception {
		MainActivity main = openWebsiteTab();

		// 5 shops in the server's list: 3 rows, the last one with an empty right cell
		ListView shops = list(main, OverseaSuppliersAdapter.class);
		// Header and footer views are taken off the count; five shops at two a row give 3 rows,
		// the last holding one shop.
		assertEquals(3, shops.getAdapter().getCount() - shops.getHeaderViewsCount() - shops.getFooterViewsCount());
		View last = row(shops, 2);
		assertEquals(View.VISIBLE, last.findViewById(R.id.leftContainer).getVisibility());
		// INVISIBLE, not GONE, keeps the empty right cell's space in the layout.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.rightContainer).getVisibility());
		View first = row(shops, 0);
		assertTrue(Screens.text(first).contains("品类齐全"));

		// the first tap shows the one-time guide, later taps open the shop page at once
		first.findViewById(R.id.leftContainer).performClick();
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideHrefActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("http://www.amazon.com/", guide.getStringExtra("data_url"));
		// A second tap, on the other cell of the same row, skips the guide and opens SaleHrefAct
		// with that shop's url.
		first.findViewById(R.id.rightContainer).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(SaleHrefAct.class.getName(), page.getComponent().getClassName());
		assertEquals("http://www.amazon.co.jp/", page.getStringExtra("data_url"));

		// transport companies (type "2"): the popular one under 热, then by pinyin letter
		main.findViewById(R.id.transport_action_container).performClick();
		ListView companies = list(main, TransportCompanysAdapter.class);
		// Header rows and company rows are interleaved, and the popular company appears twice:
		// under 热 and again under its own letter.
		assertEquals("[热, 洋快马转运, b, 百购转运, y, 洋快马转运]", labels(companies));
		// Index 1 is the first company row; its regions are joined by commas.
		assertTrue(Screens.text(row(companies, 1)).contains("日本,欧洲,美国"));
		ViewGroup index = indexBar(companies);
		// The index bar holds the same three group letters as the list's header rows, in the same
		// order.
		assertEquals("热\nb\ny\n", Screens.text(index));
		row(companies, 1).findViewById(R.id.container).performClick();
		ExpressDetailAct detail = Screens.follow(main, ExpressDetailAct.class);
		String screen = Screens.text(detail.getWindow().getDecorView());
		// The detail screen separates the regions with two spaces instead of commas and shows the
		// phone number.
		assertTrue(screen, screen.contains("洋快马转运") && screen.contains("日本  欧洲  美国") && screen.contains("400-000-1111"));
		detail.findViewById(R.id.url).performClick();
		Intent href = shadowOf(detail).getNextStartedActivity();
		assertEquals(InnerHrefAct.class.getName(), href.getComponent().getClassName());
		assertEquals("http://ykm.example/track", href.getStringExtra(InnerHrefAct.Intent_Key_url));
		// The phone number opens ACTION_DIAL with a tel: Uri, which only fills in the dialer and
		// does not place the call.
		detail.findViewById(R.id.phonenumber).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-1111", dial.getDataString());
	}

	@Test
	public void theTabShowsItsTitleAndWholeShopTags() throws Exception {
		MainActivity main = openWebsiteTab();
		// The title bar is found from the pager's parent view, which holds both of them.
		View tab = (View) main.findViewById(R.id.myViewGroup).getParent();
		assertEquals("海淘", ((TitleBar) tab.findViewById(R.id.title)).getTitleView().getText().toString());
		View card = list(main, OverseaSuppliersAdapter.class).getChildAt(0).findViewById(R.id.leftContainer);
		TextView tag = (TextView) card.findViewById(R.id.leftTagOne);
		// The height must cover the top padding, the text size and the bottom padding, so the
		// tag's words are not cut off.
		assertTrue("a tag is as tall as its words", tag.getHeight() >= tag.getPaddingTop() + tag.getTextSize() + tag.getPaddingBottom());
	}

	private static MainActivity openWebsiteTab() throws Exception {
		final MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.main_tab_website).performClick();
		// Both lists load from the server after the tab opens, so the test polls for up to 20000
		// ms.
		assertTrue("the shops and companies load", Screens.waitUntil(() -> find(main, OverseaSuppliersAdapter.class) != null
				&& find(main, TransportCompanysAdapter.class) != null, 20000));
		return main;
	}

	private static ListView list(MainActivity main, Class<?> adapterClass) {
		ListView list = find(main, adapterClass);
		// find returns null when the list is missing; here that fails the test at once.
		assertNotNull(list);
		return list;
	}

	/** The list in the tab's pager whose adapter is of the given class. */
	private static ListView find(MainActivity main, Class<?> adapterClass) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.myViewGroup);
		// Before the tab's views exist there is no pager; returning null lets waitUntil keep
		// polling.
		if (pager == null) {
			return null;
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page is searched by the same listview id, so the adapter's class is what tells
			// the two lists apart.
			View list = pager.getChildAt(i).findViewById(R.id.listview);
			if (list instanceof ListView) {
				ListAdapter adapter = ((ListView) list).getAdapter();
				if (adapter instanceof HeaderViewListAdapter) {
					// Lists with header or footer views wrap their adapter; the class check needs
					// the inner one.
					adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				// isInstance is false for a null adapter, so a list that has not loaded yet is
				// passed over.
				if (adapterClass.isInstance(adapter)) {
					return (ListView) list;
				}
			}
		}
		return null;
	}

	/** The letter bar beside the list (the rows hold views of the same id, so only the list's siblings are searched). */
	private static ViewGroup indexBar(ListView list) {
		// Only the list's siblings are searched, because rows hold views with the same
		// indexContainer id.
		ViewGroup page = (ViewGroup) list.getParent();
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i).getId() == R.id.indexContainer) {
				return (ViewGroup) page.getChildAt(i);
			}
		}
		throw new AssertionError("no index bar");
	}

	/** Row {@code i} of the list's data, as the list's adapter draws it. */
	private static View row(ListView list, int i) {
		// Adding the header count turns a data row index into an adapter position; a null view to
		// reuse makes the adapter build a fresh row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** Per row: the letter of a header row, or the company name of a company row. */
	private static String labels(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// The number of data rows, with header and footer views left out.
		int n = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		for (int i = 0; i < n; i++) {
			View row = row(list, i);
			// A visible indexContainer marks a letter header row; such a row gives its index text,
			// and any other row its name.
			boolean header = row.findViewById(R.id.indexContainer).getVisibility() == View.VISIBLE;
			out.add(((TextView) row.findViewById(header ? R.id.index : R.id.name)).getText().toString());
		}
		return out.toString();
	}
}
