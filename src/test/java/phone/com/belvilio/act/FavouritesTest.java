package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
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
import phone.com.belvilio.bean.User;

/** Like and unlike a deal from the feed and from its detail, the liked list on the Mine tab, login first when logged out. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** Logs in on the real login screen that {@code from} opened. */
	static void loginOnScreen(android.app.Activity from, String account) {
		LoginAct login = Screens.follow(from, LoginAct.class);
		((EditText) login.findViewById(R.id.login_account_editview)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd_editview)).setText("secret");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue("login finishes", Screens.waitUntil(() -> login.isFinishing() && MainActivity.user != null, 15000));
	}

	/** The first feed row of the deal style (it has a heart), as the list shows it. */
	static View firstDealRow(ListView feed) {
		for (int i = 0; i < feed.getChildCount(); i++) {
			View row = feed.getChildAt(i);
			if (row.findViewById(R.id.list_item_like_layout) != null && row.findViewById(R.id.list_item_title) != null) {
				return row;
			}
		}
		throw new AssertionError("the feed shows no deal row");
	}

	static int count(TextView tv) {
		String s = tv.getText().toString();
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	static int res(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void likeFromFeedAfterLoginShowsOnMineTabThenUnlikeFromDetail() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		View row = firstDealRow(feed);
		String title = ((TextView) row.findViewById(R.id.list_item_title)).getText().toString();
		TextView likeCount = (TextView) row.findViewById(R.id.list_item_like_tv);
		int before = count(likeCount);

		// logged out: the heart opens the login screen
		row.findViewById(R.id.list_item_like_layout).performClick();
		loginOnScreen(main, "social14@example.com");
		assertEquals("10014", User.getUser(main).uid);

		row.findViewById(R.id.list_item_like_layout).performClick();
		assertEquals(before + 1, count(likeCount));
		assertEquals(R.drawable.like_hl, res(row.findViewById(R.id.list_item_like)));

		// the Mine tab lists the liked deal
		main.findViewById(R.id.main_tab_mine).performClick();
		assertTrue("the liked deal shows on the Mine tab", Screens.waitUntil(() -> main.findViewById(R.id.listview) != null
				&& Screens.text(main.findViewById(R.id.listview)).contains(title), 15000));

		// its detail shows it liked; the heart there takes the like back
		main.findViewById(R.id.main_tab_sale).performClick();
		row.findViewById(R.id.list_item_title).performClick();
		SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		final android.widget.ImageView heart = (android.widget.ImageView) detail.findViewById(R.id.add_like_img);
		assertTrue("the detail shows the deal liked", Screens.waitUntil(
				() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.bottom_like_hl, 15000));
		detail.findViewById(R.id.add_like).performClick();
		assertEquals(R.drawable.bottom_like, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertFalse(detail.isFinishing());

		// back on the Mine tab, the server's empty list takes the card off and shows the empty tip
		Screens.awaitWorkerThreads(10000);
		detail.finish();
		new Instrumentation().callActivityOnRestart(main);
		main.findViewById(R.id.main_tab_mine).performClick();
		final View empty = main.findViewById(R.id.like_is_null_layout);
		assertTrue(Screens.waitUntil(() -> empty.getVisibility() == View.VISIBLE, 15000));
		Screens.awaitWorkerThreads(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Screens.text(main.findViewById(R.id.listview)).contains(title));
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void loggedOutDetailHeartGoesToLoginAndMineTabShowsTheEmptyTip() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.main_tab_mine).performClick();
		assertTrue("logged out, the Mine tab shows the empty tip", Screens.waitUntil(() -> main.findViewById(R.id.like_is_null_layout) != null
				&& main.findViewById(R.id.like_is_null_layout).getVisibility() == View.VISIBLE, 10000));
		assertTrue(Screens.text(main.findViewById(R.id.listview)).contains("立即登陆"));

		main.findViewById(R.id.main_tab_sale).performClick();
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		firstDealRow(feed).findViewById(R.id.list_item_title).performClick();
		SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		detail.findViewById(R.id.add_like).performClick();
		Screens.follow(detail, LoginAct.class);
		assertTrue("the detail closes for the login screen", detail.isFinishing());
	}

	@Test
	public void unlikingTheLastCardOnMineTabShowsTheEmptyTip() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		LoginAct.sendData(main, "social14@example.com", "secret", null);
		assertTrue(Screens.waitUntil(() -> MainActivity.user != null, 15000));
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		View row = firstDealRow(feed);
		String title = ((TextView) row.findViewById(R.id.list_item_title)).getText().toString();
		row.findViewById(R.id.list_item_like_layout).performClick();
		// a person's next tap comes after the like has reached the server
		Screens.awaitWorkerThreads(10000);

		main.findViewById(R.id.main_tab_mine).performClick();
		assertTrue(Screens.waitUntil(() -> main.findViewById(R.id.listview) != null
				&& Screens.text(main.findViewById(R.id.listview)).contains(title), 15000));
		// the tab's loads (from its view and from its first data update) end before a person's next taps
		Screens.awaitWorkerThreads(10000);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView mine = (ListView) main.findViewById(R.id.listview);
		final View empty = main.findViewById(R.id.like_is_null_layout);
		assertEquals(View.GONE, empty.getVisibility());
		// the heart of each card takes it off the list, the last one leaves the empty tip
		for (int n = 0; n < 10 && likedCard(mine) != null; n++) {
			likedCard(mine).findViewById(R.id.list_item_like_layout_1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(Screens.text(mine).contains(title));
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	/** A card row of the Mine list whose left cell shows a liked deal. */
	static View likedCard(ListView mine) {
		for (int i = 0; i < mine.getChildCount(); i++) {
			View row = mine.getChildAt(i);
			View cell = row.findViewById(R.id.list_item_like_layout_1);
			if (cell != null && row.findViewById(R.id.container_1).getVisibility() == View.VISIBLE) {
				return row;
			}
		}
		return null;
	}
}
