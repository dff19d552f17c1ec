package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.Entry;

/**
 * The share panel of a deal's detail and each target's path through the stand-in SDKs, which answer as a phone
 * without WeChat, QQ and Weibo.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** Opens the detail of the first feed row whose deal has the given category ("discount" rows open SaleDetailAct). */
	static Activity openDetail(MainActivity main, String category, Class<? extends Activity> screen) {
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		Adapter adapter = feed.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Entry && category.equals(((Entry) item).category)) {
				feed.setSelection(i);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				feed.getChildAt(i - feed.getFirstVisiblePosition()).findViewById(R.id.list_item_title).performClick();
				final Activity detail = Screens.follow(main, screen);
				assertTrue("the detail loads", Screens.waitUntil(
						() -> detail.findViewById(R.id.share_view).getVisibility() == View.VISIBLE, 15000));
				return detail;
			}
		}
		throw new AssertionError("the feed has no " + category + " deal");
	}

	/** Opens the share panel and taps one target. */
	static void share(Activity detail, int target) {
		detail.findViewById(R.id.share_view).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sale_share).getVisibility());
		detail.findViewById(target).performClick();
	}

	/** Waits for the top tip that says {@code text}. */
	static boolean tipShows(String text) {
		return Screens.waitUntil(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (Screens.text(d.getWindow().getDecorView()).contains(text)) {
					return true;
				}
			}
			return false;
		}, 10000);
	}

	@Test
	public void withoutWeChatOrWeiboThePanelOffersQqTargetsWhoseLoginFails() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		Activity detail = openDetail(main, "discount", SaleDetailAct.class);
		detail.findViewById(R.id.share_view).performClick();
		// no WeChat: its two buttons go, Qzone and Weibo move into the WeChat row; no Weibo: its button goes too
		assertEquals(View.GONE, detail.findViewById(R.id.sale_share_weixin_ll).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.sale_share_pengyouquan_ll).getVisibility());
		assertSame(detail.findViewById(R.id.sale_share_weixin_rl), detail.findViewById(R.id.sale_share_qzone_ll).getParent());
		assertEquals(View.GONE, detail.findViewById(R.id.sale_share_weibo_ll).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sale_share_qq_ll).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sale_share_qzone_ll).getVisibility());
		detail.findViewById(R.id.sale_share_action_views).performClick();
		assertTrue("the panel closes", Screens.waitUntil(() -> detail.findViewById(R.id.sale_share).getVisibility() == View.GONE, 5000));

		// the QQ login of a phone without QQ fails: "授权失败"
		share(detail, R.id.sale_share_qq_ll);
		assertTrue(tipShows("授权失败"));
		ShadowDialog.reset();
		share(detail, R.id.sale_share_qzone_ll);
		assertTrue(tipShows("授权失败"));
	}

	@Test
	public void withWeChatPresentItsSharesFailAndMomentsIsNotSupported() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(weixin);
		Activity detail = openDetail(main, "55haitao", SpecDetailActivity.class);
		share(detail, R.id.sale_share_weixin_ll);
		assertTrue(tipShows("分享失败"));
		ShadowDialog.reset();
		share(detail, R.id.sale_share_pengyouquan_ll);
		assertTrue(tipShows("当前微信版本不支持分享到朋友圈"));
	}
}
