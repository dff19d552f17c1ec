/*
 * Checks the Remind tab's messages under Robolectric. One test registers a user, puts a price
 * reminder and two parcels on the server for it, then logs in and expects the unread badge to show
 * 3, the list to show the messages, the badge to clear once the tab is open, and each row to open
 * its deal or parcel. The other test checks the logged-out page and then a new user's empty list.
 * page finds the tab's pager page by a view it contains, and row builds the adapter's rows to find
 * a message by its goods name.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.AppUtils;

/** Price-drop and parcel messages on the Remind tab, each opening its deal or parcel; the unread mark clears. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Runs once, before any test in this class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void unreadMessagesShowOnTheRemindTabOpenTheirDealAndParcelAndClear() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		// Index 0 of the returned pair is the account used to log in, index 1 the id passed to the
		// AppUtils server calls.
		String[] user = PriceRemindTest.registerUser();
		// what the server tells of: a reminder at or over the deal's price (112.99 USD) and a parcel with tracking steps
		PriceRemindBean remind = new PriceRemindBean();
		remind.id = "B000007596";
		remind.name = "Adidas 阿迪达斯旅行包";
		remind.url = "http://www.amazon.com/dp/B000007596";
		remind.price = "120";
		remind.nowprice = "130.00";
		remind.symbol = "USD";
		remind.prodpics = new ArrayList<String>();
		// The timestamp is in whole seconds; the reminder's query time and both parcels reuse the
		// same value.
		remind.ts = String.valueOf(System.currentTimeMillis() / 1000);
		remind.query_ts = remind.ts;
		// The test requires a result of 0 from each server add before it logs in.
		assertEquals(0, AppUtils.addPriceRemindBeanToServer(remind, user[1]).result);
		PackageBean parcel = new PackageBean();
		parcel.waybillNumber = "1Z999AA10123456784";
		parcel.packageName = "我的跑鞋";
		parcel.oversea_exid = "ups";
		parcel.timestamp = remind.ts;
		assertEquals(0, AppUtils.addPackageBeanToServer(parcel, user[1]).result);
		// This parcel sets domestic_exid instead of oversea_exid, so the last step of the test
		// reaches the domestic tracking.
		PackageBean domestic = new PackageBean();
		domestic.waybillNumber = "SF1234567890";
		domestic.packageName = "我的茶叶";
		domestic.domestic_exid = "sf";
		domestic.timestamp = remind.ts;
		assertEquals(0, AppUtils.addPackageBeanToServer(domestic, user[1]).result);

		// Logging in after the three adds means the unread count includes all of them: 1 reminder
		// plus 2 parcels gives 3.
		PriceRemindTest.login(main, user[0]);
		final TextView count = (TextView) main.findViewById(R.id.main_unread_count);
		assertTrue("the 提醒 tab shows 3 unread", Screens.waitUntil(() -> count.getVisibility() == View.VISIBLE, 10000));
		assertEquals("3", count.getText().toString());

		main.findViewById(R.id.main_tab_remind).performClick();
		// The Remind page is the pager child that holds no_login_logo; its listview is the message
		// list.
		final ListView list = (ListView) page(main, R.id.no_login_logo).findViewById(R.id.listview);
		assertTrue(Screens.waitUntil(() -> Screens.text(list).contains("我的跑鞋"), 10000));
		String shown = Screens.text(list);
		// The current price shown is the deal's 112.99, not the 130.00 sent as nowprice, while the
		// subscribed price is the 120 sent.
		assertTrue(shown, shown.contains("现价USD112.99  约RMB780.76"));
		assertTrue(shown, shown.contains("订阅价格USD120"));
		// Opening the tab marks the messages read; the badge, the shared counter in CodeConst and
		// the unreadedTip view are all checked.
		assertTrue("the unread mark clears", Screens.waitUntil(() -> count.getVisibility() == View.GONE, 10000));
		assertEquals(0, CodeConst.unreadedMessageCount);
		assertEquals(View.GONE, main.findViewById(R.id.unreadedTip).getVisibility());

		row(list, "Adidas 阿迪达斯旅行包").performClick();
		// getNextStartedActivity takes the deal's intent off the queue of started activities, so
		// the next row's screen is the one followed.
		Intent deal = shadowOf(main).getNextStartedActivity();
		assertEquals(SaleDetailAct.class.getName(), deal.getComponent().getClassName());
		assertEquals("B000007596", deal.getStringExtra(SaleDetailAct.Intent_Key_itemid));
		row(list, "我的跑鞋").performClick();
		PackageTracingAct tracing = Screens.follow(main, PackageTracingAct.class);
		// The tracking screen receives the whole parcel as a serializable extra under
		// PackageTracingAct.DATA.
		assertEquals("1Z999AA10123456784", ((PackageBean) tracing.getIntent().getSerializableExtra(PackageTracingAct.DATA)).waybillNumber);

		// a domestic carrier's parcel opens its domestic tracking
		row(list, "我的茶叶").performClick();
		PackageTracingAct sf = Screens.follow(main, PackageTracingAct.class);
		final ListView steps = (ListView) sf.findViewById(R.id.listview);
		assertTrue(Screens.waitUntil(() -> Screens.text(steps).contains("顺丰已收件"), 20000));
	}

	@Test
	public void loggedOutAsksToLogInAndNoMessagesShowsTheEmptyTip() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.main_tab_remind).performClick();
		View msgPage = page(main, R.id.no_login_logo);
		// Logged out, the page shows its login part and hides the message part, and no badge is
		// shown.
		assertEquals(View.VISIBLE, msgPage.findViewById(R.id.login_container).getVisibility());
		assertEquals(View.GONE, msgPage.findViewById(R.id.msg_container).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_unread_count).getVisibility());

		PriceRemindTest.loginNewUser(main);
		// A new user has no messages, so once loading ends the message part shows only its empty
		// tip.
		assertTrue(Screens.waitUntil(() -> msgPage.findViewById(R.id.loading).getVisibility() == View.GONE, 10000));
		assertEquals(View.VISIBLE, msgPage.findViewById(R.id.msg_container).getVisibility());
		assertEquals(View.VISIBLE, msgPage.findViewById(R.id.emptyTipView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_unread_count).getVisibility());
	}

	/** The Remind tab's pager page holding the view with the given id. */
	private static View page(MainActivity main, int marker) {
		// Waits until the pager holds three pages, so the search below does not miss a page still
		// being added.
		assertTrue(Screens.waitUntil(() -> main.findViewById(R.id.myViewGroup) != null
				&& ((ViewGroup) main.findViewById(R.id.myViewGroup)).getChildCount() == 3, 5000));
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.myViewGroup);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(marker) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no such page");
	}

	/** The clickable message row whose goods name is name. */
	private static View row(ListView list, String name) {
		// Rows are built through getView with no recycled view, so messages outside the visible
		// area are found too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without a goodsname view are skipped.
			TextView goods = row == null ? null : (TextView) row.findViewById(R.id.goodsname);
			if (goods != null && name.equals(goods.getText().toString())) {
				// The message_container is returned because it is the view that takes the click,
				// not the row itself.
				View container = row.findViewById(R.id.message_container);
				assertNotNull(container);
				return container;
			}
		}
		// The failure message carries the list's whole text to show what was there instead.
		throw new AssertionError("no message for " + name + " in\n" + Screens.text(list));
	}
}
