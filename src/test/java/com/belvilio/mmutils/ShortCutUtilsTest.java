/*
 * Builds LogoActivity once and inspects the launcher broadcasts it sends. These are a shortcut
 * removal and a shortcut install for the same name, with the app's icon and a launch intent for
 * LogoActivity. The check on their order and the duplicate flag together mean each first start
 * replaces the shortcut instead of adding another one.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quaberio.quaberio.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.com.belvilio.StandIn;
import phone.com.belvilio.act.LogoActivity;

/** The home-screen shortcut, as the launcher screen (LogoActivity) asks for it on a first start. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutUtilsTest {

	@Test
	public void theFirstStartReplacesTheShortcutNamedAfterTheApp() throws Exception {
		StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(LogoActivity.class).setup();
		// Every broadcast the application has sent so far, in order; find takes the first one with
		// a given action.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent del = find(sent, "com.android.launcher.action.UNINSTALL_SHORTCUT");
		Intent add = find(sent, "com.android.launcher.action.INSTALL_SHORTCUT");
		assertTrue("the old shortcut is removed before the new one is added", sent.indexOf(del) < sent.indexOf(add));
		assertEquals("海淘", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals("海淘", del.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// duplicate false asks the launcher not to add a second shortcut of the same name; the
		// default of true given here makes a missing extra fail.
		assertFalse(add.getBooleanExtra("duplicate", true));
		Intent.ShortcutIconResource icon = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getPackageName(), icon.packageName);
		// The icon is given as a resource, package plus resource name, not as a bitmap.
		assertEquals(app.getResources().getResourceName(R.drawable.app_icon), icon.resourceName);
		// Both broadcasts carry the same launch intent, so the removal names the same shortcut
		// that the install then adds.
		for (Intent shortcut : new Intent[]{add, del}) {
			Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
			assertEquals(Intent.ACTION_MAIN, open.getAction());
			assertTrue(open.hasCategory(Intent.CATEGORY_LAUNCHER));
			assertEquals(LogoActivity.class.getName(), open.getComponent().getClassName());
		}
	}

	/**
	 * Returns the first broadcast with the given action, or fails the test with a list of every
	 * broadcast sent.
	 */
	private static Intent find(List<Intent> sent, String action) {
		for (Intent intent : sent) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		throw new AssertionError("no broadcast " + action + " in " + sent);
	}
}
