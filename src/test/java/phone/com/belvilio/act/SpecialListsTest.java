/*
 * Tests the special lists opened from the feed header (top, codes, price comparison, history), the
 * tags on a deal's detail that lead to them, and how a code's remaining time is worded. open taps
 * a button in the header row of the feed's PullListViewAdapter and follows the screen it starts.
 * list and rows then reach that screen's ListView and the PullListViewAdapter wrapped in its
 * HeaderViewListAdapter; rows returns null until an adapter is set, so the polls can start before
 * loading finishes.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.adapter.PullListViewAdapter;
import phone.com.belvilio.bean.Code;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.util.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class SpecialListsTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void feedHeaderOpensTopListAndCodesWhoseTapOpensTheShopThroughTheJump() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		TopAct top = open(main, R.id.discount_top_layout, TopAct.class);
		// 20 rows is the size of the first page of the top list.
		assertTrue(Screens.waitUntil(() -> rows(top) != null && rows(top).getEntrys() != null && rows(top).getEntrys().size() == 20, 20000));
		// getView(0, null, parent) inflates a fresh row for entry 0, so its text can be read
		// without the row being on screen.
		String row = Screens.text(rows(top).getView(0, null, list(top)));
		assertTrue(row, row.contains(top.getString(R.string.discount_type_top)));

		CodeAct codes = open(main, R.id.discount_code_layout, CodeAct.class);
		assertTrue(Screens.waitUntil(() -> rows(codes) != null && rows(codes).getEntrys() != null && rows(codes).getEntrys().size() == 8, 20000));
		ListView list = list(codes);
		Code newest = (Code) rows(codes).getEntrys().get(0);
		assertEquals("CAM50", newest.off_code);
		// getChildAt counts only the rows on screen, so subtracting the first visible position
		// turns list position 1, which holds entry 0, into a child index.
		View first = list.getChildAt(1 - list.getFirstVisiblePosition()); // the pull header is row 0
		// the code's times are shown as the code formats them: time left, and the date it was updated
		String content = ((TextView) first.findViewById(R.id.list_item_content)).getText().toString();
		// The content must start with 优惠 and contain "，剩余<digits>天", the remaining time in days.
		assertTrue(content, content.matches("优惠.*，剩余\\d+天.*"));
		String date = ((TextView) first.findViewById(R.id.list_item_dateinfo)).getText().toString();
		// The update time is either two digit pairs joined by a dash or two joined by a colon.
		assertTrue(date, date.matches("\\d\\d-\\d\\d|\\d\\d:\\d\\d"));

		first.findViewById(R.id.container).performClick();
		InnerHrefAct page = Screens.follow(codes, InnerHrefAct.class);
		// The code's URL is Base64-encoded (standard alphabet, with padding) into the jump link's
		// id parameter, followed by from=10.4. startsWith allows anything after the trailing "&".
		String jump = "http://go.bargainhub.example/jump.php?id="
				+ Base64.getEncoder().encodeToString(newest.off_url.getBytes(StandardCharsets.UTF_8)) + "&from=10.4&";
		String loaded = shadowOf((WebView) page.findViewById(R.id.entry_content)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(jump));

		// scrolled to the end, the last row opens its own code
		list.setSelection(list.getCount() - 1);
		// Idling lays out the rows brought on screen by the selection. The eighth code (index 7)
		// is at list position 8, one after its entry index because of the header.
		shadowOf(Looper.getMainLooper()).idle();
		Code last = (Code) rows(codes).getEntrys().get(7);
		list.getChildAt(8 - list.getFirstVisiblePosition()).findViewById(R.id.container).performClick();
		loaded = shadowOf((WebView) Screens.follow(codes, InnerHrefAct.class).findViewById(R.id.entry_content)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("http://go.bargainhub.example/jump.php?id="
				+ Base64.getEncoder().encodeToString(last.off_url.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void historyAndPriceComparisonListTheServersRowsAndPageToTheEnd() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ParityAct parity = open(main, R.id.discount_parity_layout, ParityAct.class);
		// The price-comparison list holds 16 rows, all in one page.
		assertTrue(Screens.waitUntil(() -> rows(parity) != null && rows(parity).getEntrys() != null && rows(parity).getEntrys().size() == 16, 20000));

		HistroyAct history = open(main, R.id.discount_history_layout, HistroyAct.class);
		assertTrue(Screens.waitUntil(() -> rows(history) != null && rows(history).getEntrys() != null && rows(history).getEntrys().size() == 20, 20000));
		// 24 history deals: the next page brings the last 4, the one after is empty and ends the list
		phone.com.belvilio.fragment.SaleFragmentTest.scrollToEnd(list(history));
		// The history list gets the same scroll-to-end and main-thread handling as the sale feed
		// in SaleFragmentTest before its second page is awaited.
		phone.com.belvilio.fragment.SaleFragmentTest.rowsChangeOnlyOnTheMainThread(list(history));
		// 20 rows on the first page plus 4 on the second gives 24.
		assertTrue(Screens.waitUntil(() -> rows(history).getEntrys().size() == 24, 20000));
		// The view the adapter returns for its last position is kept and watched. After a further
		// scroll to the end brings an empty page, it must turn GONE while the count stays at 24.
		final View more = rows(history).getView(rows(history).getCount() - 1, null, list(history));
		phone.com.belvilio.fragment.SaleFragmentTest.scrollToEnd(list(history));
		assertTrue(Screens.waitUntil(() -> more.getVisibility() == View.GONE, 20000));
		assertEquals(24, rows(history).getEntrys().size());
	}

	@Test
	public void aDealsListTagsOpenTheSpecialLists() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		PullListViewAdapter adapter = (PullListViewAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		// Position counts in the wrapped adapter, whose banner header comes first. If no entry has
		// this item id, position stays 0, the header row.
		int position = 0;
		for (int i = 0; i < adapter.getEntrys().size(); i++) {
			if ("B000009335".equals(((Entry) adapter.getEntrys().get(i)).itemid)) {
				position = i + 1; // after the banner header
			}
		}
		// this deal is in the history and top lists (not in price comparison): its detail offers those two
		adapter.getView(position, null, feed).findViewById(R.id.container).performClick();
		final SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		final ViewGroup tags = (ViewGroup) detail.findViewById(R.id.tags_ll);
		// The tags are filled in after the detail loads, so the first tag is polled for. The other
		// two checks then run on the complete set.
		assertTrue(Screens.waitUntil(() -> Screens.text(tags).contains("都在买"), 20000));
		assertTrue(Screens.text(tags).contains("历史最低价"));
		assertTrue(!Screens.text(tags).contains("国内比价"));
		// Each tap starts its list from the detail screen, which is why both follows use detail as
		// the starting screen.
		tag(tags, "都在买").performClick();
		Screens.follow(detail, TopAct.class);
		tag(tags, "历史最低价").performClick();
		Screens.follow(detail, HistroyAct.class);
	}

	/**
	 * tags_ll holds lines, and each line holds TextViews. Every line is searched for a view whose
	 * text matches exactly. If none matches, an AssertionError is thrown, so a missing tag fails
	 * the test with its title.
	 */
	static View tag(ViewGroup tags, String title) {
		for (int i = 0; i < tags.getChildCount(); i++) {
			ViewGroup line = (ViewGroup) tags.getChildAt(i);
			for (int j = 0; j < line.getChildCount(); j++) {
				if (title.equals(((TextView) line.getChildAt(j)).getText().toString())) {
					return line.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no tag " + title);
	}

	@Test
	public void codeTimeLeftCountsDaysHoursAndMinutesAndIsEmptyOnceExpired() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// The target time is now + ((2*24 + 3)*60 + 5) minutes + 30 s, that is 2 days 3 hours 5
		// minutes 30 seconds. The extra 30 s keeps the result at "5分" even though a little time
		// passes before getCodeLeaveDate reads the clock.
		String left = DateUtils.getCodeLeaveDate(f.format(new Date(now + ((2 * 24 + 3) * 60 + 5) * 60000L + 30000)));
		assertEquals("2天3小时5分", left);
		// A time one minute in the past has expired, and expiry gives an empty string.
		assertEquals("", DateUtils.getCodeLeaveDate(f.format(new Date(now - 60000))));
	}

	/**
	 * Position 0 of the PullListViewAdapter is its banner header, which holds the special-list
	 * buttons. After the follow, the looper is idled so the new screen's posted work runs before
	 * it is returned.
	 */
	static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		PullListViewAdapter adapter = (PullListViewAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		adapter.getView(0, null, feed).findViewById(button).performClick();
		T opened = Screens.follow(main, screen);
		shadowOf(Looper.getMainLooper()).idle();
		return opened;
	}

	/**
	 * Every special-list screen keeps its rows in a ListView with the same id as the main feed.
	 */
	static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.pic_main_list);
	}

	static PullListViewAdapter rows(Activity screen) {
		// null until the list has an adapter; after that, the PullListViewAdapter inside the
		// header wrapper.
		ListView list = list(screen);
		return list.getAdapter() == null ? null : (PullListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}
