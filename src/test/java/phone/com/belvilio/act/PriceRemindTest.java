/*
 * Walks a price-drop reminder through the app: it is set from a deal's detail, stored in
 * PriceRemindDao, uploaded to the server's list, edited and deleted on the Remind tab, and set
 * while logged out and then synced by a login. Most checks read both sides. storedBean reads the
 * phone's database and serverList reads the server's list for a uid. Both are polled with
 * Screens.waitUntil, because uploads and reloads run on worker threads. The shared helpers
 * (registerUser, login, openFirstDeal, commitPrice, latestTip) are package-visible static methods
 * that other tests can call.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.PriceRemindDao;

/** A price-drop reminder set from a deal, listed on the Remind tab, edited and deleted; kept locally when logged out. */
@RunWith(RobolectricTestRunner.class)
public class PriceRemindTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once for the class; every test registers its own user against it.
		StandIn.start();
	}

	@Test
	public void setFromDealThenEditAndDeleteFromTheRemindTab() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		String uid = loginNewUser(main);
		SaleDetailAct detail = openFirstDeal(main);
		String id = detail.getIntent().getStringExtra(SaleDetailAct.Intent_Key_itemid);
		final TextView label = (TextView) detail.findViewById(R.id.add_msg_text);
		assertTrue(Screens.waitUntil(() -> detail.getString(R.string.discount_detail_add_msg_discount_text).equals(label.getText().toString()), 10000));

		// true taps price_type_self, which the stored type records as 1.
		commitPrice(detail, "999", true);
		final PriceRemindBean stored = storedBean(id);
		assertNotNull("the reminder is stored", stored);
		assertEquals("999", stored.price);
		assertEquals("only the shop itself", 1, stored.type);
		assertEquals(uid, stored.userid);
		// The row is stored before the upload ends; uploaded turns to 1 only after the server
		// accepts it.
		assertTrue("the upload marks the row", Screens.waitUntil(() -> storedBean(id).uploaded == 1, 10000));
		assertEquals("添加成功", latestTip());
		assertEquals(detail.getString(R.string.discount_detail_modify_msg_discount_text), label.getText().toString());
		assertTrue(serverList(uid).contains(id));

		// the Remind tab's reminder page lists it; edit it there, then delete it
		main.findViewById(R.id.main_tab_remind).performClick();
		ListView list = remindList(main);
		// A row reads "subscribed price" (订阅价), then the currency symbol, then the price, e.g.
		// 订阅价USD999.
		assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && Screens.text(list).contains("订阅价" + stored.symbol + "999"), 10000));
		View row = firstRow(list);
		row.findViewById(R.id.modify_container).performClick();
		MsgAddDiscountAct edit = Screens.follow(main, MsgAddDiscountAct.class);
		((EditText) edit.findViewById(R.id.price_num)).setText("888");
		edit.findViewById(R.id.commit).performClick();
		assertTrue(edit.isFinishing());
		assertEquals("888", storedBean(id).price);
		assertEquals("the edit keeps the reminder's kind", 1, storedBean(id).type);
		assertTrue(Screens.waitUntil(() -> Screens.text(list).contains("订阅价" + stored.symbol + "888"), 10000));
		assertTrue(Screens.waitUntil(() -> serverList(uid).contains("888"), 10000));
		// the edit's broadcast reloads the list from the database on a thread; a person's next tap comes after it shows
		Screens.awaitWorkerThreads(10000);
		shadowOf(Looper.getMainLooper()).idle();

		firstRow(list).findViewById(R.id.delete_container).performClick();
		// The delete tap opens a confirmation; its positive button performs the delete.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// storedBean returns null once the row is gone from the database.
		assertNull("the row is deleted", storedBean(id));
		assertFalse(Screens.text(list).contains("订阅价"));
		assertTrue("the server forgets it", Screens.waitUntil(() -> !serverList(uid).contains(id), 10000));
	}

	@Test
	public void aPriceThatIsNotANumberIsRefused() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		SaleDetailAct detail = openFirstDeal(main);
		String id = detail.getIntent().getStringExtra(SaleDetailAct.Intent_Key_itemid);
		MsgAddDiscountAct add = openRemind(detail);
		((EditText) add.findViewById(R.id.price_num)).setText("9a9");
		add.findViewById(R.id.commit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(add.getString(R.string.price_format_error), latestTip());
		assertFalse(add.isFinishing());
		assertNull(storedBean(id));
	}

	@Test
	public void loggedOutReminderIsKeptLocallyAndSentAfterLogin() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.main_tab_remind).performClick();
		SaleDetailAct detail = openFirstDeal(main);
		String id = detail.getIntent().getStringExtra(SaleDetailAct.Intent_Key_itemid);
		commitPrice(detail, "777");
		assertEquals("添加成功", latestTip());
		// Logged out, the reminder is still sent, under uid "0".
		assertTrue("sent with uid 0", Screens.waitUntil(() -> serverList("0").contains(id), 10000));
		assertEquals("not marked uploaded while logged out", 0, storedBean(id).uploaded);

		String uid = loginNewUser(main);
		// The login's sync sends the local row under the new uid and rewrites its userid.
		assertTrue("the login sync sends it", Screens.waitUntil(() -> serverList(uid).contains(id), 10000));
		assertTrue(Screens.waitUntil(() -> storedBean(id) != null && storedBean(id).uploaded == 1
				&& uid.equals(storedBean(id).userid), 10000));

		// the Mine tab's 降价提醒 lists the server's copy
		main.findViewById(R.id.main_tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.price_remind_layout).performClick();
		PriceRemindAct list = Screens.follow(main, PriceRemindAct.class);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		assertTrue(Screens.waitUntil(() -> rows.getAdapter() != null && Screens.text(rows).contains("订阅价" + storedBean(id).symbol + "777"), 10000));
		assertTrue(Screens.text(rows).contains(storedBean(id).name));
		// PriceRemindAct's sync would write its rows into the next test's database through CodeConst.context
		Screens.awaitWorkerThreads(10000);
	}

	@Test
	public void aRowWhosePriceIsUnchangedDoesNotStopTheNextRowsPriceRefresh() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		// kept on the phone: the newer reminder's price is still the server's, the older one's (Adidas, 112.99 now) is stale
		synchronized (MMUtils.writeLock) {
			PriceRemindDao dao = new PriceRemindDao(CodeConst.context, false);
			dao.addOrUpdate(keptReminder("X1", "50", "1765000002"));
			dao.addOrUpdate(keptReminder("B000007596", "130.00", "1765000001"));
			dao.close();
		}
		main.findViewById(R.id.main_tab_remind).performClick();
		ListView list = remindList(main);
		// At first the list shows the stored nowprice, before any refresh.
		assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && Screens.text(list).contains("现价USD130.00"), 10000));
		// the rows in view are asked for their prices 2 s after they show
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Passing the list text as the message shows the rows when the wait fails. Only the stale
		// row's price changes.
		assertTrue(Screens.text(list), Screens.waitUntil(() -> Screens.text(list).contains("现价USD112.99  约RMB780.76"), 10000));
		// The row whose price is unchanged keeps its stored 50.
		assertTrue(Screens.text(list).contains("现价USD50"));
	}

	// ------------------------------------------------------------------ helpers

	private static int users = (int) (System.nanoTime() % 100000);

	/** Registers a phone number of its own with the stand-in server, then logs in as the app does. */
	static String loginNewUser(MainActivity main) throws InterruptedException {
		String[] user = registerUser();
		login(main, user[0]);
		return user[1];
	}

	/** A new user of the stand-in server: {phone, uid}. */
	static String[] registerUser() {
		// Seven digits after the "1391" prefix. For example, users = 5 and a clock remainder of
		// 123 give (5 * 7919 + 123) % 10000000 = 39718, so the number is 13910039718.
		String phone = String.format("1391%07d", (users++ * 7919 + (int) (System.nanoTime() % 1000)) % 10000000);
		String reg = null;
		// the stand-in's SMS code is the number's last digits (4 or 6)
		for (int digits = 6; digits >= 4 && (reg == null || !reg.contains("\"errno\":1")); digits -= 2) {
			Map<String, String> form = new HashMap<String, String>();
			form.put("mobile", phone);
			form.put("captcha", phone.substring(phone.length() - digits));
			form.put("password", "secret1");
			reg = HttpUtil.doPost(CodeConst.getRegPhoneUrl(), form);
		}
		assertTrue(reg, reg != null && reg.contains("\"errno\":1"));
		// Accepts the uid quoted or bare: both "uid":"42" and "uid":42 yield 42.
		Matcher uid = Pattern.compile("\"uid\":\"?(\\d+)").matcher(reg);
		assertTrue(reg, uid.find());
		return new String[] { phone, uid.group(1) };
	}

	/** Logs in through LoginAct.sendData, as the login screen does. */
	static void login(MainActivity main, String phone) throws InterruptedException {
		LoginAct.sendData(main, phone, "secret1", null);
		// User.getUser turns non-null once the login's reply is stored.
		assertTrue("logged in", Screens.waitUntil(() -> User.getUser(main) != null, 10000));
		// the login's sync of reminders and parcels ends first, as it would before a person's next taps
		Screens.awaitWorkerThreads(10000);
	}

	static SaleDetailAct openFirstDeal(MainActivity main) {
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		View title = null;
		// Skips header views and takes the first adapter row that has a title. The feed must have
		// at least one such row.
		for (int i = feed.getHeaderViewsCount(); title == null && i < feed.getAdapter().getCount(); i++) {
			title = feed.getAdapter().getView(i, null, feed).findViewById(R.id.list_item_title);
		}
		title.performClick();
		final SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		final TextView name = (TextView) detail.findViewById(R.id.name_text);
		// The detail's name fills in once its data has arrived.
		assertTrue("the detail loads", Screens.waitUntil(() -> name.getText().length() > 0, 10000));
		return detail;
	}

	static MsgAddDiscountAct openRemind(SaleDetailAct detail) {
		// Opens the remind screen without entering a price, for tests that fill it themselves.
		detail.findViewById(R.id.add_msg).performClick();
		return Screens.follow(detail, MsgAddDiscountAct.class);
	}

	/** Enters the price on the remind screen opened from the detail, commits, and hands the result back to the detail. */
	static void commitPrice(SaleDetailAct detail, String price) {
		commitPrice(detail, price, false);
	}

	static void commitPrice(SaleDetailAct detail, String price, boolean onlySelf) {
		detail.findViewById(R.id.add_msg).performClick();
		// Read before Screens.follow, so the same request intent can be handed back to
		// receiveResult.
		Intent intent = shadowOf(detail).peekNextStartedActivity();
		MsgAddDiscountAct add = Screens.follow(detail, MsgAddDiscountAct.class);
		((EditText) add.findViewById(R.id.price_num)).setText(price);
		if (onlySelf) {
			add.findViewById(R.id.price_type_self).performClick();
		}
		add.findViewById(R.id.commit).performClick();
		// A valid price closes the remind screen at once, while the upload goes on.
		assertTrue(add.isFinishing());
		// The detail gets the remind screen's result only through this call. That is what switches
		// its label to the modify text.
		shadowOf(detail).receiveResult(intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView remindList(MainActivity main) throws InterruptedException {
		assertTrue(Screens.waitUntil(() -> main.findViewById(R.id.myViewGroup) != null, 5000));
		// the tab loads 300 ms after it first shows (MainActivity): that load and its server sync end before rows change
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Screens.awaitWorkerThreads(10000);
		// Opens the reminder page of the tab's pager.
		main.findViewById(R.id.discount_action_container).performClick();
		View page = null;
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.myViewGroup);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The reminder page is the child that has emptyTipBottom; if several do, the last one
			// is taken.
			if (pager.getChildAt(i).findViewById(R.id.emptyTipBottom) != null) {
				page = pager.getChildAt(i);
			}
		}
		assertNotNull("the reminder page", page);
		return (ListView) page.findViewById(R.id.listview);
	}

	static View firstRow(ListView list) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Header and other row kinds have no modify_container and are skipped.
			if (row != null && row.findViewById(R.id.modify_container) != null) {
				return row;
			}
		}
		throw new AssertionError("no reminder row");
	}

	/** A USD reminder for the phone's database, at the given last-known price and time. */
	private static PriceRemindBean keptReminder(String id, String nowprice, String ts) {
		PriceRemindBean bean = new PriceRemindBean();
		bean.id = id;
		bean.name = "提醒" + id;
		bean.url = "http://www.amazon.com/dp/" + id;
		// The target price stays below nowprice, so the row shows as a watched price, not a
		// reached one.
		bean.price = "40";
		bean.nowprice = nowprice;
		bean.symbol = "USD";
		bean.ts = ts;
		// query_ts starts equal to ts.
		bean.query_ts = ts;
		return bean;
	}

	static PriceRemindBean storedBean(String itemid) {
		PriceRemindDao dao = new PriceRemindDao(CodeConst.context, true);
		try {
			return dao.getPriceRemindBean(itemid);
		} finally {
			// Closed even when the lookup throws, so each call opens and releases its own
			// connection.
			dao.close();
		}
	}

	static String serverList(String uid) {
		String list = HttpUtil.doGet(CodeConst.getPriceRemindListUrl(uid, 10, 0, "test", "test"));
		// A failed request reads as "", so contains checks come out false rather than throwing.
		// Decoding lets encoded names and symbols be matched as plain text.
		return list == null ? "" : URLDecoder.decode(list);
	}

	static String latestTip() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.text);
		// Null when there is no dialog yet or it has no R.id.text view.
		return text == null ? null : text.getText().toString();
	}
}
