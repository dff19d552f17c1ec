/*
 * Tests parcel tracking end to end under Robolectric: adding a parcel through the Mine tab's "+"
 * dialog, AddPackageAct and the carrier chooser; the steps PackageTracingAct lists; the local
 * PackageDao copy and its uploaded flag; the server's parcel list for uid 10002; and the parcel
 * list screen with its edit and delete actions. Local rows are read through a new PackageDao held
 * under MMUtils.writeLock, and server rows through a plain GET of the package list URL. Several
 * tests put a parcel on the server with AppUtils before logging in, so the login's sync has
 * something to bring down.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.adapter.PackageListAdapter;
import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.PackageDao;
import phone.com.belvilio.util.AppUtils;

/**
 * Add a parcel and see its tracking; my parcel list (sync, latest status, edit, delete).
 * The parcels belong to the seeded user buyer@example.com (uid 10002); the waybills are the stand-in's tracked ones.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
	/**
	 * The account every logged-in test uses; it must belong to UID.
	 */
	private static final String ACCOUNT = "buyer@example.com";
	/**
	 * The uid the server calls use for ACCOUNT, both when adding parcels and when reading
	 * serverList.
	 */
	private static final String UID = "10002";
	/**
	 * The text the tracking shows in place of steps for a waybill that has none; two tests expect
	 * it.
	 */
	private static final String WRONG = "单号或者物流公司有误，或尚未产生物流轨迹";

	/**
	 * Runs once, before any test in this class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void addOverseasParcelFromMineTabUploadsItAndShowsBothCarriersTracking() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		CommentsTest.login(main, ACCOUNT);
		// Carriers are passed in the order the chooser asks for them: the overseas carrier first,
		// then the transport company.
		PackageTracingAct tracing = addParcel(main, R.id.add_oversea, "AB123", "跑鞋", "usps", "ykm");

		final ListView rows = (ListView) tracing.findViewById(R.id.listview);
		// Waiting for all 7 rows makes sure the text read next holds both carriers' steps.
		assertTrue(Screens.waitUntil(() -> rows.getAdapter().getCount() == 7, 20000));
		String screen = Screens.text(rows);
		// the transport company's steps (newest first), then the overseas carrier's
		assertTrue(screen, screen.contains("已称重打包，等待出库") && screen.indexOf("已称重打包，等待出库") < screen.indexOf("转运仓库已签收")
				&& screen.indexOf("转运仓库已签收") < screen.indexOf("Arrived at warehouse / 到达转运仓库")
				&& screen.contains("单号：AB123") && screen.contains("洋快马转运") && screen.contains("美国邮政USPS"));

		// stored, and marked uploaded once the server took it
		assertTrue(Screens.waitUntil(() -> {
			// uploaded turns 1 only once the server took the parcel, so this waits for the
			// background upload to end.
			PackageBean stored = stored("AB123");
			return stored != null && stored.uploaded == 1;
		}, 10000));
		PackageBean stored = stored("AB123");
		assertEquals("跑鞋", stored.packageName);
		assertEquals("usps", stored.oversea_exid);
		assertEquals("ykm", stored.transport_exid);
		// Confirms from the server's side that the parcel arrived.
		assertTrue(serverList().contains("AB123"));
	}

	@Test
	public void emptyWaybillIsRefusedAndAStoredWaybillOffersTheStoredParcel() throws Exception {
		PackageBean old = new PackageBean();
		old.packageType = PackageBean.TYPE_DOMESTIC;
		old.waybillNumber = "SF1234567890";
		old.packageName = "旧包裹";
		old.domestic_exid = "sf";
		old.domestic_name = "顺丰速运";
		old.timestamp = "1765000000000";
		// Written under the same lock that stored holds around its reads.
		synchronized (MMUtils.writeLock) {
			PackageDao dao = new PackageDao(CodeConst.context, false);
			dao.addOrUpdate(old);
			dao.close();
		}
		// Opened with no parcel, as a new add for the type given by the TYPE extra.
		AddPackageAct add = Robolectric.buildActivity(AddPackageAct.class,
				new Intent(CodeConst.context, AddPackageAct.class).putExtra(AddPackageAct.TYPE, 2)).setup().get();
		chooseCarriers(add, "sf");

		// no waybill: saving does nothing
		add.findViewById(R.id.action_right_container).performClick();
		// A null next intent shows no screen was started by the save.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.waybillNumber)).setText("SF1234567890");
		add.findViewById(R.id.action_right_container).performClick();
		// A waybill matching a stored parcel brings up an AlertDialog before anything is saved.
		AlertDialog repeat = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a stored waybill asks first", repeat);
		// Confirming opens an edit screen for the stored parcel and closes the add screen, as the
		// next lines check.
		repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AddPackageAct edit = Screens.follow(add, AddPackageAct.class);
		assertTrue(add.isFinishing());
		assertEquals("旧包裹", ((TextView) edit.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.delete).getVisibility());
		// fromModify marks the screen as editing a stored parcel, the case in which the delete
		// button is shown.
		assertTrue(edit.fromModify);

		// deleted without a network: gone here, so the screen closes and the list is told to refresh
		shadowOf((ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the delete cannot reach the server, yet the local row is removed
		// and the refresh broadcast is sent.
		edit.findViewById(R.id.delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(stored("SF1234567890"));
		assertTrue(edit.isFinishing());
		// The refresh is a broadcast on the application with the action action_package_refresh.
		assertTrue(shadowOf(edit.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "action_package_refresh".equals(i.getAction())));
	}

	@Test
	public void overseasCarrierAloneSkipsTheTransportStep() throws Exception {
		AddPackageAct add = Robolectric.buildActivity(AddPackageAct.class,
				new Intent(CodeConst.context, AddPackageAct.class).putExtra(AddPackageAct.TYPE, 1)).setup().get();
		((EditText) add.findViewById(R.id.waybillNumber)).setText("1Z999AA10123456784");
		add.findViewById(R.id.express_container).performClick();
		ExpressChooseAct choose = Screens.follow(add, ExpressChooseAct.class);
		final ListView list = (ListView) choose.findViewById(R.id.listview);
		assertTrue(Screens.waitUntil(() -> position(list, "ups") >= 0, 20000));
		int p = position(list, "ups");
		// The position is passed as both position and id of the item click.
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
		// the transport step's first row skips it
		assertTrue(Screens.waitUntil(() -> position(list, "ykm") >= 0, 20000));
		list.getAdapter().getView(0, null, list).performClick();
		assertTrue(choose.isFinishing());
		// Robolectric does not pass results between activities by itself, so the chooser's result
		// code and intent are handed to the add screen here.
		shadowOf(add).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

		add.findViewById(R.id.action_right_container).performClick();
		PackageTracingAct tracing = Screens.follow(add, PackageTracingAct.class);
		final ListView rows = (ListView) tracing.findViewById(R.id.listview);
		// With no transport company only the overseas carrier's rows appear, 4 in all.
		assertTrue(Screens.waitUntil(() -> rows.getAdapter().getCount() == 4, 20000));
		String screen = Screens.text(rows);
		assertTrue(screen, screen.startsWith("UPS\n单号：1Z999AA10123456784\n") && screen.contains("Delivered / 已签收"));
		PackageBean stored = stored("1Z999AA10123456784");
		assertEquals("ups", stored.oversea_exid);
		// A skipped transport step is stored as an empty string.
		assertEquals("", stored.transport_exid);
	}

	@Test
	public void wrongWaybillShowsTheMessageInsteadOfSteps() throws Exception {
		PackageBean bean = new PackageBean();
		bean.packageType = PackageBean.TYPE_DOMESTIC;
		bean.waybillNumber = "XX000";
		bean.domestic_exid = "sf";
		// The tracking screen is given the parcel directly, with no add screen and no stored row.
		PackageTracingAct tracing = Robolectric.buildActivity(PackageTracingAct.class,
				new Intent(CodeConst.context, PackageTracingAct.class).putExtra(PackageTracingAct.DATA, bean)).setup().get();
		final ListView rows = (ListView) tracing.findViewById(R.id.listview);
		// Two rows: the waybill line and WRONG in place of any steps.
		assertTrue(Screens.waitUntil(() -> rows.getAdapter().getCount() == 2, 20000));
		String screen = Screens.text(rows);
		assertTrue(screen, screen.contains("单号：XX000") && screen.contains(WRONG));
	}

	@Test
	public void parcelAddedLoggedOutIsSyncedAtLoginAndListedWithItsLatestStatus() throws Exception {
		PackageBean overseas = new PackageBean();
		overseas.waybillNumber = "AB123";
		overseas.packageName = "跑鞋";
		overseas.oversea_exid = "usps";
		overseas.transport_exid = "ykm";
		// A fresh timestamp, yet the domestic parcel added next is newer and so listed first.
		overseas.timestamp = String.valueOf(System.currentTimeMillis());
		assertEquals(0, AppUtils.addPackageBeanToServer(overseas, UID).result);

		MainActivity main = AppStart.walkToMain(false);
		addParcel(main, R.id.add_domestic, "SF1234567890", "顺丰件", "sf");
		// Added while logged out, the parcel stays local with uploaded at 0 until the login's
		// sync.
		assertEquals(0, stored("SF1234567890").uploaded);

		CommentsTest.login(main, ACCOUNT);
		PackageTrackingAct list = openParcelList(main);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		// the newest parcel is first; its row shows the carrier's newest step
		assertTrue(Screens.waitUntil(() -> "已签收，签收人：本人".equals(text(rows, "0SF1234567890_status")), 20000));
		// an overseas parcel shows its transport company's newest step first
		assertTrue(Screens.waitUntil(() -> "已称重打包，等待出库".equals(text(rows, "1AB123_status")), 20000));
		// After the login the local parcel is on the server and marked uploaded, with its type and
		// name kept.
		assertTrue(serverList().contains("SF1234567890"));
		PackageBean synced = stored("SF1234567890");
		assertEquals(1, synced.uploaded);
		assertEquals(PackageBean.TYPE_DOMESTIC, synced.packageType);
		assertEquals("顺丰件", synced.packageName);

		// the 提醒 tab's parcel page shows the same list
		main.findViewById(R.id.main_tab_remind).performClick();
		// The Remind tab's parcel page may not exist yet, so remindParcels can return null and the
		// wait keeps trying.
		assertTrue(Screens.waitUntil(() -> {
			ListView remind = remindParcels(main);
			return remind != null && Screens.text(remind).contains("SF1234567890");
		}, 20000));
	}

	@Test
	public void listIsForLoggedInUsersAndItsRowsEditAndDelete() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		PackageTrackingAct loggedOut = openParcelList(main);
		// Logged out, the list screen shows only its empty tip.
		assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.emptyTipView).getVisibility());

		PackageBean bean = new PackageBean();
		bean.packageType = PackageBean.TYPE_DOMESTIC;
		bean.waybillNumber = "ZZ404";
		bean.packageName = "错单";
		// Uses a waybill with no steps, so the list row's status is WRONG.
		bean.domestic_exid = "ems";
		bean.domestic_name = "中国邮政EMS";
		bean.timestamp = String.valueOf(System.currentTimeMillis());
		assertEquals(0, AppUtils.addPackageBeanToServer(bean, UID).result);

		CommentsTest.login(main, ACCOUNT);
		PackageTrackingAct list = openParcelList(main);
		final ListView rows = (ListView) list.findViewById(R.id.listview);
		assertTrue(Screens.waitUntil(() -> WRONG.equals(text(rows, "0ZZ404_status")), 20000));
		// The row is found from its tagged status view, so its edit and delete controls belong to
		// the same parcel.
		View row = row(rows, "0ZZ404_status");
		assertTrue(Screens.text(row).contains("错单"));

		row.findViewById(R.id.modify_container).performClick();
		AddPackageAct edit = Screens.follow(list, AddPackageAct.class);
		assertEquals("ZZ404", ((TextView) edit.findViewById(R.id.waybillNumber)).getText().toString());
		assertTrue(edit.fromModify);

		// Deleting asks for confirmation; afterwards the row, the local copy and, after a wait for
		// the server call, the server entry are all gone.
		row.findViewById(R.id.delete_container).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Screens.text(rows).contains("ZZ404"));
		assertNull(stored("ZZ404"));
		assertTrue(Screens.waitUntil(() -> !serverList().contains("ZZ404"), 10000));
	}

	// ------------------------------------------------------------------ helpers

	/** 我的 tab → "+" → the overseas or domestic choice → waybill, name and carriers → save; the tracking screen it opens. */
	private static PackageTracingAct addParcel(MainActivity main, int choice, String waybill, String name, String... exids) {
		main.findViewById(R.id.main_tab_mine).performClick();
		// Each idle lets the tab and then the "+" dialog finish appearing before the next view is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.add_icon_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// choice is the id of the overseas or domestic entry in the dialog that "+" opens.
		dialog.findViewById(choice).performClick();
		AddPackageAct add = Screens.follow(main, AddPackageAct.class);
		((EditText) add.findViewById(R.id.waybillNumber)).setText(waybill);
		((EditText) add.findViewById(R.id.name)).setText(name);
		chooseCarriers(add, exids);
		add.findViewById(R.id.action_right_container).performClick();
		// Saving a parcel with a waybill opens its tracking, which is returned for the caller to
		// read.
		return Screens.follow(add, PackageTracingAct.class);
	}

	/** The carrier row opens the chooser; each exid is tapped in turn (overseas, then transport), and its result comes back. */
	private static void chooseCarriers(AddPackageAct add, String... exids) {
		add.findViewById(R.id.express_container).performClick();
		ExpressChooseAct choose = Screens.follow(add, ExpressChooseAct.class);
		final ListView list = (ListView) choose.findViewById(R.id.listview);
		for (final String exid : exids) {
			// Each exid is awaited first, since the chooser loads its carriers, and the next
			// step's list, asynchronously.
			assertTrue("the chooser lists " + exid, Screens.waitUntil(() -> position(list, exid) >= 0, 20000));
			int p = position(list, exid);
			list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// After the last carrier the chooser must have closed, or the result below would not be
		// set yet.
		assertTrue(choose.isFinishing());
		shadowOf(add).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	private static int position(ListView list, String exid) {
		ListAdapter adapter = list.getAdapter();
		// Returns -1 while the adapter is null or no ExpressBean has the exid, so a waiting
		// condition simply stays false.
		for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
			Object item;
			try {
				item = adapter.getItem(p);
			} catch (RuntimeException e) {
				// A position whose getItem throws is skipped rather than ending the search.
				continue;
			}
			if (item instanceof ExpressBean && exid.equals(((ExpressBean) item).exid)) {
				return p;
			}
		}
		return -1;
	}

	/** 我的 tab → 包裹追踪. */
	private static PackageTrackingAct openParcelList(MainActivity main) {
		main.findViewById(R.id.main_tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Mine tab's parcel tracking entry opens PackageTrackingAct.
		main.findViewById(R.id.packege_tracking_layout).performClick();
		return Screens.follow(main, PackageTrackingAct.class);
	}

	/** The list on the 提醒 tab whose adapter is a PackageListAdapter. */
	private static ListView remindParcels(MainActivity main) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.myViewGroup);
		for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
			View list = pager.getChildAt(i).findViewById(R.id.listview);
			// The parcel list has header views, so its adapter is a HeaderViewListAdapter and the
			// PackageListAdapter is the one it wraps.
			if (list instanceof ListView && ((ListView) list).getAdapter() instanceof HeaderViewListAdapter
					&& ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter() instanceof PackageListAdapter) {
				return (ListView) list;
			}
		}
		return null;
	}

	private static String text(ListView rows, String tag) {
		View v = rows.findViewWithTag(tag);
		// Null when no view carries the tag, which keeps waiting conditions false instead of
		// throwing.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The list row holding the view with this tag. */
	private static View row(ListView rows, String tag) {
		// The tag must be present; the loop climbs parents until the view is a direct child of the
		// list, which is the row.
		View v = rows.findViewWithTag(tag);
		while (v.getParent() != rows) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static PackageBean stored(String waybill) {
		synchronized (MMUtils.writeLock) {
			// A new DAO per read, closed before returning; the result is null when no parcel has
			// this waybill.
			PackageDao dao = new PackageDao(CodeConst.context, true);
			PackageBean bean = dao.getPackageBean(waybill);
			dao.close();
			return bean;
		}
	}

	private static String serverList() {
		// The package list for UID is fetched straight from the server, apart from the app's own
		// sync.
		String json = HttpUtil.doGet(CodeConst.getPackageListUrl(UID, 50, 0, MMUtils.deviceId));
		// A null reply becomes an empty string, so contains checks are simply false; the reply is
		// URL-decoded before it is searched.
		return json == null ? "" : java.net.URLDecoder.decode(json);
	}
}
