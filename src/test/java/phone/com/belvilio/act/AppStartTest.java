package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void firstStartWalksLogoToGuideToMainWithTheDealFeed() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GuideActivity guide = Screens.follow(logo, GuideActivity.class);
		assertTrue(logo.isFinishing());

		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.viewpager);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
		pager.setCurrentItem(1, false);
		shadowOf(Looper.getMainLooper()).idle();
		pager.getChildAt(0).getRootView().findViewById(R.id.iv_start_guide);
		android.view.View start = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.view.View b = pager.getChildAt(i).findViewById(R.id.iv_start_guide);
			if (b != null && b.getVisibility() == android.view.View.VISIBLE) {
				start = b;
			}
		}
		start.performClick();
		MainActivity main = Screens.follow(guide, MainActivity.class);

		final ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		assertTrue("the feed shows the server's deals", Screens.waitUntil(() -> feed.getAdapter() != null
				&& feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount(), 15000));
		String screen = Screens.text(main.getWindow().getDecorView());
		System.out.println(screen);
		assertTrue(screen, screen.contains("Nike 耐克跑步鞋"));
	}

	@Test
	public void laterStartOfTheSameVersionGoesStraightToMain() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Screens.follow(logo, GuideActivity.class);
		LogoActivity again = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Screens.follow(again, MainActivity.class);
		assertEquals(1, MMUtils.sharedPreferences.getInt("SP_KEY_VERSIONCODE_GUIDE_START", 0));
	}
}
