package phone.com.belvilio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.quaberio.quaberio.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.act.GuideActivity;
import phone.com.belvilio.act.LogoActivity;
import phone.com.belvilio.act.MainActivity;

/**
 * Starts the app as a phone does and prints what each screen shows: the stand-in server up, the launcher activity
 * (LogoActivity), the guide on a first start, then MainActivity with the deal feed.
 * Run it with the README's start command: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/** The guide that the last walk passed through, or null when it went straight to MainActivity. */
	public static GuideActivity lastGuide;

	@Test
	public void start() throws Exception {
		MainActivity main = walkToMain(true);
		print("MainActivity", main);
	}

	/** LogoActivity, then GuideActivity on a first start of this version (its start button pressed), then MainActivity. */
	public static MainActivity walkToMain(boolean print) throws Exception {
		StandIn.start();
		// the app's worker threads of an earlier test write through the static CodeConst.context, which is this test's app
		Screens.awaitEarlierTestsThreads();
		lastGuide = null;
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		if (print) {
			print("LogoActivity", logo);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(logo).peekNextStartedActivity();
		MainActivity main;
		if (next != null && GuideActivity.class.getName().equals(next.getComponent().getClassName())) {
			GuideActivity guide = Screens.follow(logo, GuideActivity.class);
			if (print) {
				print("GuideActivity", guide);
			}
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			shadowOf(Looper.getMainLooper()).idle();
			startButton(pager).performClick();
			main = Screens.follow(guide, MainActivity.class);
			lastGuide = guide;
		} else {
			main = Screens.follow(logo, MainActivity.class);
		}
		final ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		assertTrue("the deal feed shows the server's deals", Screens.waitUntil(() -> feed.getAdapter() != null
				&& feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount(), 20000));
		return main;
	}

	private static View startButton(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.iv_start_guide);
			if (button != null && button.getVisibility() == View.VISIBLE) {
				return button;
			}
		}
		throw new AssertionError("the guide shows no start button");
	}

	private static void print(String name, Activity activity) {
		System.out.println("===== screen: " + name + " =====");
		System.out.println(Screens.text(activity.getWindow().getDecorView()));
	}
}
