package phone.com.belvilio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilio.mmutils.HttpUtil;
import com.quaberio.quaberio.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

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
import phone.com.belvilio.MyUtil.SortModel;
import phone.com.belvilio.act.HistroyAct;
import phone.com.belvilio.act.InnerHrefAct;
import phone.com.belvilio.act.LoginAct;
import phone.com.belvilio.act.LogoActivity;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.ParityAct;
import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.act.SaleSearchResultAct;
import phone.com.belvilio.act.TopAct;
import phone.com.belvilio.adapter.PullListViewAdapter;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.DateUtils;
import phone.com.belvilio.view.MyViewPager;
import phone.com.belvilio.view.PullToRefreshListView;

@RunWith(RobolectricTestRunner.class)
public class SaleFragmentTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void feedShowsBannersAndRowsWithReadableTimesAndPagesToTheEnd() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = feed(main);
		final PullListViewAdapter adapter = rows(feed);
		assertEquals(20, adapter.getEntrys().size());
		assertEquals(View.GONE, main.findViewById(R.id.list_null).getVisibility());
		View first = adapter.getView(1, null, feed);
		assertEquals("Herschel 赫歇尔旅行包（新款）", text(first, R.id.list_item_title));
		// the time is shown as the code formats it (MM-dd, or HH:mm today), not as raw epoch seconds
		String time = text(first, R.id.list_item_dateinfo);
		assertTrue(time, time.matches("\\d\\d-\\d\\d|\\d\\d:\\d\\d"));

		// scrolling to the end asks for the next page, which is appended
		scrollToEnd(feed);
		rowsChangeOnlyOnTheMainThread(feed);
		assertTrue(Screens.waitUntil(() -> adapter.getEntrys().size() == 40, 20000));
		// a pull to refresh, once that page's load has ended, brings the same first page: the list stays, and paging goes
		// on after the second page
		Screens.awaitWorkerThreads(20000);
		pullToRefresh(feed);
		Screens.awaitWorkerThreads(20000);
		shadowOf(Looper.getMainLooper()).idle();
		// the page after that is empty: the "more" footer goes and the list stays as it is
		final View more = adapter.getView(adapter.getCount() - 1, null, feed);
		scrollToEnd(feed);
		assertTrue(Screens.waitUntil(() -> more.getVisibility() == View.GONE, 20000));
		assertEquals(40, adapter.getEntrys().size());
	}

	@Test
	public void eachBannerKindOpensItsScreen() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = feed(main);
		MyViewPager pager = (MyViewPager) rows(feed).getView(0, null, feed).findViewById(R.id.headViewpager);

		Intent web = tapBanner(main, pager, 1); // operation 0, linkType 0: the system browser
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.amazon.com/gp/goldbox", web.getDataString());
		Intent inner = tapBanner(main, pager, 2); // operation -1, linkType 1: the in-app page
		assertEquals(InnerHrefAct.class.getName(), inner.getComponent().getClassName());
		assertEquals("http://we.bargainhub.example/article/201", inner.getStringExtra(InnerHrefAct.Intent_Key_url));
		assertEquals(HistroyAct.class.getName(), tapBanner(main, pager, 3).getComponent().getClassName());
		assertEquals(TopAct.class.getName(), tapBanner(main, pager, 4).getComponent().getClassName());
		assertEquals(ParityAct.class.getName(), tapBanner(main, pager, 5).getComponent().getClassName());
		Intent brand = tapBanner(main, pager, 6); // operation 4, tag_1 2: the brand's search result
		assertEquals(SaleSearchResultAct.class.getName(), brand.getComponent().getClassName());
		SortModel model = (SortModel) brand.getSerializableExtra(SaleSearchResultAct.IntentKey_all_brand);
		assertEquals("Nike", model.getTagName());
		Intent page = tapBanner(main, pager, 7); // operation 5: the url inside the link
		assertEquals("http://we.bargainhub.example/article/202", page.getStringExtra(InnerHrefAct.Intent_Key_url));
		assertEquals("a second tap opens it again", "http://we.bargainhub.example/article/202",
				tapBanner(main, pager, 7).getStringExtra(InnerHrefAct.Intent_Key_url));
		Intent deal = tapBanner(main, pager, 8); // operation 6: the deal's detail
		assertEquals(SaleDetailAct.class.getName(), deal.getComponent().getClassName());
		assertEquals("B000007522", deal.getStringExtra(SaleDetailAct.Intent_Key_itemid));
	}

	@Test
	public void theFeedMarksTheDealsTheLoggedInUserLiked() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		LoginAct.sendData(main, "feed-likes@example.com", "x1", null);
		assertTrue(Screens.waitUntil(() -> MainActivity.user != null, 20000));
		final String uid = MainActivity.user.uid;
		ListView feed = feed(main);
		final Entry liked = (Entry) rows(feed).getEntrys().get(1);
		rows(feed).getView(2, null, feed).findViewById(R.id.list_item_like_layout).performClick();
		assertTrue(Screens.waitUntil(() -> likedIds(uid).contains(liked.phashid), 20000));

		// the next start of the app shows the heart of that deal filled, and of the others empty
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity again = Screens.follow(logo, MainActivity.class);
		final ListView feed2 = feed(again);
		assertTrue(Screens.waitUntil(() -> feed2.getAdapter() != null && rows(feed2).getEntrys() != null
				&& heart(feed2, 2) == R.drawable.like_hl, 20000));
		assertEquals(R.drawable.like, heart(feed2, 1));

		// undo the like, so the user's list is as it was
		rows(feed2).getView(2, null, feed2).findViewById(R.id.list_item_like_layout).performClick();
		assertTrue(Screens.waitUntil(() -> !likedIds(uid).contains(liked.phashid), 20000));
	}

	@Test
	public void withoutNetworkTheFeedShowsTheNetworkTipAndNoRows() throws Exception {
		StandIn.start();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null, 20000));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(Screens.text(tip.getWindow().getDecorView()).contains(main.getString(R.string.toast_network_error)));
		assertEquals(0, rows(feed(main)).getCount());
	}

	@Test
	public void listTimeIsTheClockTodayAndTheDateOnOtherDays() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		assertEquals(new SimpleDateFormat("HH:mm").format(now), DateUtils.getListDate(f.format(now)));
		Date lastYear = new Date(now.getTime() - 365L * 24 * 3600 * 1000);
		assertEquals(new SimpleDateFormat("MM-dd").format(lastYear), DateUtils.getListDate(f.format(lastYear)));
	}

	static ListView feed(MainActivity main) {
		return (ListView) main.findViewById(R.id.pic_main_list);
	}

	static PullListViewAdapter rows(ListView feed) {
		return (PullListViewAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The heart drawn for an adapter row. */
	static int heart(ListView feed, int position) {
		View row = rows(feed).getView(position, null, feed);
		return shadowOf(row.findViewById(R.id.list_item_like).getBackground()).getCreatedFromResId();
	}

	/** The ids the server keeps as liked by the user, asked as the feed asks. */
	static String likedIds(String uid) {
		String s = HttpUtil.request(CodeConst.getUserFavIdList(uid));
		return s == null ? "" : s;
	}

	/** Shows the banner with the given id (banners are ordered by id here) and taps its image. */
	public static Intent tapBanner(MainActivity main, MyViewPager pager, int id) {
		int count = 8;
		pager.setCurrentItem(count * 5 + id - 1, false);
		shadowOf(Looper.getMainLooper()).idle();
		String img = "http://hui.bargainhub.example/img/banner-" + id + ".png";
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.img);
			if (img.equals(image.getTag())) {
				image.performClick();
				Intent started = shadowOf(main).getNextStartedActivity();
				assertNotNull("banner " + id + " opens nothing", started);
				return started;
			}
		}
		throw new AssertionError("banner " + id + " is not shown");
	}

	/**
	 * Once the page's request has ended, the adapter still counts the rows the list was last told of: the rows change
	 * on the main thread with their notify. Else a frame drawn meanwhile throws that the adapter changed unnotified.
	 */
	public static void rowsChangeOnlyOnTheMainThread(ListView list) throws InterruptedException {
		Screens.awaitWorkerThreads(20000);
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	/** A finger drags the list down from its top until the header is armed, and lets go; returns once the refresh has ended. */
	public static void pullToRefresh(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, 5 + i * 300, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 1505, 0));
		final View header = ((PullToRefreshListView) list).headView;
		final String refreshing = list.getContext().getString(R.string.refreshing);
		assertTrue("the pull starts a refresh", Screens.text(header).contains(refreshing));
		assertTrue(Screens.waitUntil(() -> !Screens.text(header).contains(refreshing), 20000));
	}

	/** A slow upward drag with the last row on screen, as a finger does: the list reports it is idle at the end. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, y = list.getHeight() * 3 / 4f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, x, y - 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
