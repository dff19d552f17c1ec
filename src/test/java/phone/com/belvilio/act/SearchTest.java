/*
 * Drives a keyword search from the deal tab through to the result screen, then checks the count on
 * each result tab, the saved search history and the rows that are shown. AppStart.walkToMain
 * brings up MainActivity, and Screens.follow picks up each activity the previous one started.
 * Screens.waitUntil polls until the counts, which arrive asynchronously, are filled in. The
 * history is read twice: once through AppUtils and once as the raw shared-preferences string.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.view.MyEditText;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** The deal tab's search button opens the search home; its box opens the result screen, where "nike" is searched. */
	@Test
	public void keywordSearchFromTheDealTabCountsEachTabAndKeepsTheKeyword() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.sale_title_bar).findViewById(R.id.action_right_container).performClick();
		MySaleSearchAct home = Screens.follow(main, MySaleSearchAct.class);
		home.findViewById(R.id.search_edit_container).performClick();
		SaleSearchResultAct result = Screens.follow(home, SaleSearchResultAct.class);

		((MyEditText) result.findViewById(R.id.search_edit)).setText("nike");
		final TextView goods = (TextView) result.findViewById(R.id.goods_text);
		final TextView history = (TextView) result.findViewById(R.id.history_text);
		final TextView top = (TextView) result.findViewById(R.id.top_text);
		// A tab label gets its "(n)" suffix only when its count arrives, so waiting for the
		// closing parenthesis keeps the asserts off the bare titles. The result is not asserted
		// here: if the 20-second limit runs out, the equality checks below fail instead.
		Screens.waitUntil(() -> goods.getText().toString().endsWith(")") && history.getText().toString().endsWith(")"), 20000);
		assertEquals("商品(6)", goods.getText().toString());
		assertEquals("历史低价(2)", history.getText().toString());
		// 排行页在切过去时才建
		result.findViewById(R.id.top_action_container).performClick();
		Screens.waitUntil(() -> top.getText().toString().endsWith(")"), 20000);
		assertEquals("排行(2)", top.getText().toString());
		// The keyword just searched is expected at index 0 of the kept history.
		ArrayList<String> kept = AppUtils.getSaleSearchHistory();
		assertEquals("nike", kept.get(0));
		// Only the prefix of the stored preference string is checked, so anything stored after the
		// keyword does not matter.
		assertTrue(MMUtils.sharedPreferences.getString("getSaleSearchHistory", "").startsWith("nikewgwt5fc2g4543g2s"));
		// The rows of the result tabs live in the view pager, so the pager's text, as Screens.text
		// collects it, is searched for the product title.
		View list = result.findViewById(R.id.viewpager);
		String screen = Screens.text(list);
		assertTrue(screen, screen.contains("Nike 耐克跑步鞋"));
	}
}
