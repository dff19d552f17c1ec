/*
 * Runs the library's push path under Robolectric. Creating a PushService starts a poll against the
 * server that StandIn starts. Each new item is broadcast with ACTION_SHOW_NOTIFICATION, and the
 * newest id is stored through SPDao under SP_KEY_Push_lastid. The tests wait for that stored id to
 * know a poll has finished, then read the broadcasts and notifications from Robolectric's shadows.
 * The library keeps its push settings and the badge brand in statics, so setUp and tearDown reset
 * them around each test. Later tests cover the allowed-type filter, the open/closed switch, the
 * boot receiver and the launcher badge set by BadgeUtil.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.belvilio.mmutils.db.DBConst;
import com.belvilio.mmutils.db.SPDao;
import com.belvilio.mmutils.push.DefaultPushAct;
import com.belvilio.mmutils.push.PushBroadcastReceiver;
import com.belvilio.mmutils.push.PushConst;
import com.belvilio.mmutils.push.PushService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import utils.com.mediapad.R;

/**
 * The polling push service and its notification, and the launcher badge, of the library, against the push hosts
 * of the stand-in server (stubs/server/data/push.json: ids 1 and 2 text, 3 a download item).
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	private Application app;

	/**
	 * Runs once for the whole class, so every test below has a server to poll.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// the library keeps these in statics: each test starts from what MyApp set up
		MMUtils.initPushData(R.drawable.app_icon, DefaultPushAct.class, PushConst.AllowPushType_All);
		// Cleared so that a service intent left by one test does not carry into the next; tearDown
		// clears it again.
		MMUtils.PushServiceIntent = null;
		// The private static is reset to null through reflection, so a brand BadgeUtil kept from
		// an earlier test does not apply to the launcher a later test installs with homeLauncher.
		ReflectionHelpers.setStaticField(BadgeUtil.class, "sHandsetBrand", null);
	}

	@After
	public void tearDown() {
		MMUtils.PushServiceIntent = null;
		ReflectionHelpers.setStaticField(BadgeUtil.class, "sHandsetBrand", null);
	}

	/**
	 * Returns null until the service has stored an id, because getValue gives null for a missing
	 * key. It opens and closes its own SPDao while holding DBConst.writeLock, so the read is
	 * serialized with other holders of that lock.
	 */
	private static String lastId() {
		synchronized (DBConst.writeLock) {
			SPDao sp = new SPDao(MMUtils.getContext(), true);
			String v = sp.getValue(PushConst.SP_KEY_Push_lastid);
			sp.close();
			return v;
		}
	}

	private List<Intent> pushed() {
		// Only show-notification broadcasts, in the order they were sent; badge and other
		// broadcasts from the same test are dropped.
		List<Intent> out = new ArrayList<Intent>();
		for (Intent it : shadowOf(app).getBroadcastIntents()) {
			if (PushConst.ACTION_SHOW_NOTIFICATION.equals(it.getAction())) {
				out.add(it);
			}
		}
		return out;
	}

	private List<Notification> notifications() {
		// Every notification posted to the shadow NotificationManager so far in this test.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aPollBroadcastsEachNewItemNotifiesAndKeepsTheLastId() throws Exception {
		// Creating the service is enough to start a poll; nothing here calls onStartCommand.
		PushService service = Robolectric.buildService(PushService.class).create().get();
		// waitUntil checks the condition for up to 10000 ms and gives false if it never holds,
		// which fails the assertion; "3" means the last of the three items has been handled.
		assertTrue(Screens.waitUntil(() -> "3".equals(lastId()), 10000));
		List<Intent> items = pushed();
		assertEquals(3, items.size());
		assertEquals("com.quaberio.quaberio.com.belvilio.client.SHOW_NOTIFICATION", items.get(0).getAction());
		// the push data stays in the app: sent to its own package, taken only from a sender with its signature
		assertEquals("com.quaberio.quaberio", items.get(0).getPackage());
		// Keeps the required permission of the receiver registered for the show-notification
		// action. If several match, the last one wins; if none does, the value stays null and the
		// next assertion fails.
		String permission = null;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(PushConst.ACTION_SHOW_NOTIFICATION)) {
				permission = receiver.broadcastPermission;
			}
		}
		assertEquals(PushConst.PERMISSION_NOTIFICATION, permission);
		// PROTECTION_SIGNATURE means only apps signed with the same certificate can hold the
		// permission, so no other app can send these broadcasts to the receiver.
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(PushConst.PERMISSION_NOTIFICATION, 0).protectionLevel);
		assertEquals("1", items.get(0).getStringExtra(PushConst.KEY_id));
		assertEquals("欢迎使用，今日精选折扣已更新", items.get(0).getStringExtra(PushConst.KEY_message));
		// Index 2 is the third item sent, id 3, the download item: action type "2", with an issue
		// id and a JSON url as well as its message.
		Intent download = items.get(2);
		assertEquals("2", download.getStringExtra(PushConst.KEY_action_type));
		assertEquals("黑五攻略", download.getStringExtra(PushConst.KEY_message));
		assertEquals("201", download.getStringExtra(PushConst.KEY_issueID));
		assertEquals("http://we.bargainhub.example/article/202", download.getStringExtra(PushConst.KEY_json_url));

		// the service's own receiver turns each broadcast into a notification that opens DefaultPushAct
		assertTrue(Screens.waitUntil(() -> notifications().size() == 3, 10000));
		// Picks the notification whose content PendingIntent wraps the intent for item 1. If none
		// matches, open stays null and getComponent below throws.
		Intent open = null;
		for (Notification n : notifications()) {
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			if ("1".equals(i.getStringExtra(PushConst.KEY_id))) {
				open = i;
			}
		}
		assertEquals(DefaultPushAct.class.getName(), open.getComponent().getClassName());
		// The activity is started with the same intent the notification would fire, so it shows
		// that item's message.
		DefaultPushAct act = Robolectric.buildActivity(DefaultPushAct.class, open).setup().get();
		assertEquals("欢迎使用，今日精选折扣已更新", ((TextView) act.findViewById(R.id.push_text)).getText().toString());
		act.findViewById(R.id.p_clear_confirm).performClick();
		assertTrue(act.isFinishing());

		// the next poll asks from id 3 on: nothing new, nothing sent again
		service.reRequest();
		// The condition is never true, so this only waits 1500 ms, giving the second poll time to
		// broadcast anything new before the counts are checked.
		Screens.waitUntil(() -> false, 1500);
		assertEquals(3, pushed().size());
		assertEquals("one notification per item", 3, notifications().size());
		assertEquals("3", lastId());
	}

	@Test
	public void onlyTextPushSkipsDownloadItemsButCountsTheirId() {
		// Only text items are allowed here. The download item, id 3, is not broadcast, yet lastId
		// still reaches "3", so the next poll starts after it.
		MMUtils.initPushData(R.drawable.app_icon, DefaultPushAct.class, PushConst.AllowPushType_OnlyText);
		Robolectric.buildService(PushService.class).create();
		assertTrue(Screens.waitUntil(() -> "3".equals(lastId()), 10000));
		List<Intent> items = pushed();
		assertEquals(2, items.size());
		assertEquals("1", items.get(0).getStringExtra(PushConst.KEY_id));
		assertEquals("2", items.get(1).getStringExtra(PushConst.KEY_id));
	}

	@Test
	public void aClosedPushPollsNothing() {
		assertTrue("open unless closed", PushService.isPushOpen());
		// The switch is open at the start of each test; it is set back to true at the end, the
		// state the other tests expect.
		PushService.setPushOpen(false);
		assertFalse(PushService.isPushOpen());
		Robolectric.buildService(PushService.class).create();
		// With the switch closed, no id is stored within 1500 ms, so waitUntil gives false.
		assertFalse(Screens.waitUntil(() -> lastId() != null, 1500));
		assertTrue(pushed().isEmpty());
		PushService.setPushOpen(true);
		assertTrue(PushService.isPushOpen());
	}

	@Test
	public void bootStartsThePushServiceOnce() {
		// A boot broadcast is handed straight to the receiver. getNextStartedService removes the
		// intent it returns, so the null after the second boot shows that the second boot started
		// nothing.
		new PushBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("com.quaberio.quaberio.PUSH_SERVICE", started.getAction());
		assertEquals("com.quaberio.quaberio", started.getPackage());
		new PushBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
	}

	// ---------------------------------------------------------------- job 8

	private void homeLauncher(String packageName) {
		// Registers a resolve result for the MAIN/HOME intent, so the package manager reports
		// packageName as the home launcher. The badge tests pass the launcher package whose badge
		// broadcast they then look for.
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = packageName;
		home.activityInfo.name = packageName + ".Launcher";
		Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, home);
	}

	private List<Intent> badgeBroadcasts() {
		// BADGE_COUNT_UPDATE broadcasts only, in the order they were sent.
		List<Intent> out = new ArrayList<Intent>();
		for (Intent it : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(it.getAction())) {
				out.add(it);
			}
		}
		return out;
	}

	@Test
	public void theBadgeIsSetOnlyWhenSwitchedOn() {
		homeLauncher("com.lge.launcher2");
		// SPREF_BADGE_SWITCHER is off by default, so addBadge sends nothing and stores no badge
		// id.
		assertFalse(BadgeUtil.allowBadge());
		BadgeUtil.addBadge(app, 7, 5);
		assertTrue("switched off: nothing happens", badgeBroadcasts().isEmpty());
		assertEquals(0, MMUtils.sharedPreferences.getInt(BadgeUtil.SPREF_BADGE_ID, 0));

		// commit writes synchronously, so the next addBadge already reads the switch as on.
		MMUtils.editor.putBoolean(BadgeUtil.SPREF_BADGE_SWITCHER, true).commit();
		BadgeUtil.addBadge(app, 7, 5);
		Intent lg = badgeBroadcasts().get(0);
		// addBadge was called with 7 and 5, yet the broadcast count and the stored counter are
		// both 1, while 7 is stored as the badge id.
		assertEquals("any count shows as 1", 1, lg.getIntExtra("badge_count", -1));
		assertEquals("com.quaberio.quaberio", lg.getStringExtra("badge_count_package_name"));
		assertEquals("phone.com.belvilio.act.LogoActivity", lg.getStringExtra("badge_count_class_name"));
		assertEquals(1, MMUtils.sharedPreferences.getInt(BadgeUtil.SPREF_BADGE_COUNTER, -1));
		assertEquals(7, MMUtils.sharedPreferences.getInt(BadgeUtil.SPREF_BADGE_ID, 0));

		// resetBadge sends a second broadcast with count 0 and also zeroes the stored counter.
		BadgeUtil.resetBadge(app);
		assertEquals(0, badgeBroadcasts().get(1).getIntExtra("badge_count", -1));
		assertEquals(0, MMUtils.sharedPreferences.getInt(BadgeUtil.SPREF_BADGE_COUNTER, -1));
	}

	@Test
	public void thePushServiceSetsTheBadgeFromTheBadgeCount() {
		homeLauncher("com.lge.launcher2");
		MMUtils.editor.putBoolean(BadgeUtil.SPREF_BADGE_SWITCHER, true).commit();
		// With the switch on, one full poll sends exactly one badge broadcast with count 1 and
		// stores 3 as the badge id.
		Robolectric.buildService(PushService.class).create();
		assertTrue(Screens.waitUntil(() -> "3".equals(lastId()), 10000));
		assertEquals(1, badgeBroadcasts().size());
		assertEquals(1, badgeBroadcasts().get(0).getIntExtra("badge_count", -1));
		assertEquals("the newest push id of the badge answer", 3, MMUtils.sharedPreferences.getInt(BadgeUtil.SPREF_BADGE_ID, 0));
	}
}
