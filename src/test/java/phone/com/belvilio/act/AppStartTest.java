/*
 * Checks the app's launch path in two steps that share the SP_KEY_VERSIONCODE_GUIDE_START
 * preference through MMUtils. A first start goes Logo, then Guide, then Main and leaves 1 under
 * that key. A later start with that value already stored goes straight from LogoActivity to
 * MainActivity.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvilio.mmutils.MMUtils;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void firstStartWalksLogoToGuideToMainWithTheDealFeed() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		assertTrue("the first start shows the guide, which closes", AppStart.lastGuide != null && AppStart.lastGuide.isFinishing());
		String screen = Screens.text(main.getWindow().getDecorView());
		assertTrue(screen, screen.contains("Nike 耐克跑步鞋"));
		assertEquals(1, MMUtils.sharedPreferences.getInt("SP_KEY_VERSIONCODE_GUIDE_START", 0));
	}

	@Test
	public void laterStartOfTheSameVersionGoesStraightToMain() {
		// Stores 1, the value the first test reads back after the guide, so LogoActivity treats
		// this version as already guided.
		MMUtils.editor.putInt("SP_KEY_VERSIONCODE_GUIDE_START", 1).commit();
		LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Advances the main looper three seconds, as AppStart.walkToMain does, so LogoActivity
		// gets to start its next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Screens.follow(again, MainActivity.class);
	}
}
