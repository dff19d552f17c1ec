/*
 * Checks InstapaperUtils' login, send and logout against StandIn, and what each leaves in the
 * sp_instance preferences under instapaper_username and instapaper_password. A successful login
 * stores both values, and a login refused with 403 stores nothing. A send answered with 400 keeps
 * them, while a send answered with 403 clears them, and logout removes both keys.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belvilio.mmutils.share.InstapaperUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.com.belvilio.StandIn;

/** Saving a page to Instapaper (www.instapaper.com on the stand-in server), as a caller uses InstapaperUtils. */
@RunWith(RobolectricTestRunner.class)
public class InstapaperUtilsTest {

	/**
	 * Started once for the class, before any test sends a request.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void logInKeepsTheCredentialsAndSaveSucceeds() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(InstapaperUtils.login(app, "demo@example.com", "pw"));
		assertEquals("demo@example.com", prefs().getString("instapaper_username", null));
		assertEquals("pw", prefs().getString("instapaper_password", null));

		// The URL holds a space and a query with &, and the title has non-ASCII text and a space,
		// so send must encode both for this to succeed.
		assertTrue(InstapaperUtils.send(app, "demo@example.com", "pw", "http://hui.bargainhub.example/a b?x=1&y=2", "标题 一"));
	}

	@Test
	public void refusedLoginStoresNothingAndARefusedSaveForgetsTheCredentials() {
		Application app = RuntimeEnvironment.getApplication();
		assertFalse("403 on authenticate", InstapaperUtils.login(app, "nobody@example.com", "pw"));
		assertNull(prefs().getString("instapaper_username", null));

		assertTrue(InstapaperUtils.login(app, "demo@example.com", "pw"));
		// An empty URL is the request that draws a 400, and a 400 is not treated as a credentials
		// problem.
		assertFalse("400: a bad request keeps the credentials", InstapaperUtils.send(app, "demo@example.com", "pw", "", "t"));
		assertEquals("demo@example.com", prefs().getString("instapaper_username", null));

		// An empty password draws a 403 on add, which clears both stored values.
		assertFalse("403 on add", InstapaperUtils.send(app, "demo@example.com", "", "http://a.example/", "t"));
		assertNull(prefs().getString("instapaper_username", null));
		assertNull(prefs().getString("instapaper_password", null));

		assertTrue(InstapaperUtils.login(app, "demo@example.com", "pw"));
		assertTrue(InstapaperUtils.logout(app));
		assertFalse(prefs().contains("instapaper_username"));
		assertFalse(prefs().contains("instapaper_password"));
	}

	/**
	 * Reads the same sp_instance file that MMUtils.editor writes to, so the assertions see what
	 * InstapaperUtils stored.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("sp_instance", Context.MODE_PRIVATE);
	}
}
