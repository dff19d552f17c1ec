package phone.com.belvilio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.TopAct;
import phone.com.belvilio.adapter.PullListViewAdapter;

@RunWith(RobolectricTestRunner.class)
public class RatesTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void ratesFetchedAtStartAreStoredAndConvertTheListPrices() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		// the server's rates: USD 6.91, EUR 7.82, JPY 0.0612
		assertTrue(Screens.waitUntil(() -> MMUtils.sharedPreferences.getFloat("quaberio_rate_USD", 1) == 6.91f, 20000));
		assertEquals(7.82f, MMUtils.sharedPreferences.getFloat("quaberio_rate_EUR", 1), 0);
		assertEquals(0.0612f, MMUtils.sharedPreferences.getFloat("quaberio_rate_JPY", 1), 0);

		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		PullListViewAdapter adapter = (PullListViewAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		adapter.getView(0, null, feed).findViewById(R.id.discount_top_layout).performClick();
		TopAct top = Screens.follow(main, TopAct.class);
		// the newest top deal costs 197.99 USD: 197.99 x 6.91 = 1368.1 yuan
		assertEquals("约1368元", firstRowPrice(top));
	}

	@Test
	public void beforeAnyRateIsStoredPricesAreShownUnconverted() throws Exception {
		// opened on its own, the list does not fetch rates, and none are stored yet
		TopAct top = Robolectric.buildActivity(TopAct.class).setup().get();
		assertEquals("约198元", firstRowPrice(top));
	}

	static String firstRowPrice(Activity screen) {
		final ListView list = (ListView) screen.findViewById(R.id.pic_main_list);
		assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 20000));
		PullListViewAdapter rows = (PullListViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return Screens.text(rows.getView(0, null, list).findViewById(R.id.list_item_content)).trim();
	}
}
