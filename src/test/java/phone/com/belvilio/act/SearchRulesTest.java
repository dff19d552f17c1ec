package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	/** The search home with its product categories and hot brands loaded. */
	private static MySaleSearchAct home() {
		MySaleSearchAct home = Robolectric.buildActivity(MySaleSearchAct.class).setup().get();
		// Both grids fill from server replies, so home() returns only once each adapter has items.
		final AbsListView products = (AbsListView) home.findViewById(R.id.product_GridView);
		final AbsListView brands = (AbsListView) home.findViewById(R.id.Hot_Brand_GridView);
		assertTrue(Screens.waitUntil(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0
				&& brands.getAdapter() != null && brands.getAdapter().getCount() > 0, 20000));
		return home;
	}

	/** Waits until the three tab titles read as expected (the pages report their totals from their own threads), then checks them. */
	private static void assertTabs(String expected, final Activity result) {
		// The poll's outcome is ignored; the assertEquals after it then reports the expected and
		// actual titles on failure.
		Screens.waitUntil(() -> expected.equals(tabs(result)), 20000);
		assertEquals(expected, tabs(result));
	}

	private static String tabs(Activity result) {
		return ((TextView) result.findViewById(R.id.goods_text)).getText() + "|"
				+ ((TextView) result.findViewById(R.id.history_text)).getText() + "|"
				+ ((TextView) result.findViewById(R.id.top_text)).getText();
	}

	private static void click(AbsListView list, int position) {
		// Builds a fresh view for the item and passes the position as its id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void categoryTwoLevelsSearchByTheChosenSubCategoryAndItsTag() {
		MySaleSearchAct home = home();
		// Tile 3 of the product grid is the category whose title is checked next.
		click((AbsListView) home.findViewById(R.id.product_GridView), 3);
		ClassifyChooseAct classify = Screens.follow(home, ClassifyChooseAct.class);
		assertEquals("母婴用品", ((TextView) classify.findViewById(R.id.title_text)).getText().toString());
		ListView second = (ListView) classify.findViewById(R.id.classfiy_listview);
		// The first row selects the whole category; the others are its sub-categories.
		assertEquals("全部\n奶粉\n玩具\n积木\n", Screens.text(second));

		// 二级“奶粉”：只有商品，另两页没有结果，不带数
		click(second, 1);
		// Row 1, the first sub-category, opens its result search.
		SaleSearchResultAct result = Screens.follow(classify, SaleSearchResultAct.class);
		assertEquals("奶粉", ((TextView) result.findViewById(R.id.title_text)).getText().toString());
		assertTabs("商品(2)|历史低价|排行", result);

		// 三级标签：“玩具”下的“积木”
		ViewGroup row = (ViewGroup) second.getAdapter().getView(2, null, second);
		ViewGroup tags = (ViewGroup) row.findViewById(R.id.tag_cloud_view);
		tags.getChildAt(0).performClick();
		// The tag click starts the result search from the picker itself.
		SaleSearchResultAct third = Screens.follow(classify, SaleSearchResultAct.class);
		assertEquals("积木", ((TextView) third.findViewById(R.id.title_text)).getText().toString());
		assertTabs("商品(4)|历史低价(2)|排行(2)", third);
	}

	@Test
	public void brandListFromAToZOpensTheBrandOfTheFilteredRow() {
		final MySaleSearchAct home = home();
		// 全部品牌读完之前只提示“正在加载中...”
		assertTrue(Screens.waitUntil(() -> {
			// Clicks again on each poll until the brand list has loaded and a screen starts.
			home.findViewById(R.id.hot_brand_more).performClick();
			return shadowOf(home).peekNextStartedActivity() != null;
		}, 20000));
		BrandChooseAct brands = Screens.follow(home, BrandChooseAct.class);
		ListView list = (ListView) brands.findViewById(R.id.brand_choose_list);
		String all = Screens.text(list);
		// Brands are sorted by their Latin name, so the A, A, B, D names come first.
		assertTrue(all, all.startsWith("阿迪达斯(Adidas)\n爱他美(Aptamil)\n博士(Bose)\n德龙(DeLonghi)\n"));
		// 侧边索引：按住“D”，列表跳到第一个 D 开头的品牌
		View side = brands.findViewById(R.id.sild_bar);
		// y at 3.5/27 of the bar's height lands in the middle of the fourth of 27 equal slots,
		// which the bar maps to D.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, side.getWidth() / 2f, side.getHeight() * 3.5f / 27, 0));
		// Runs the posted work so the letter popup and the list jump take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("D", ((TextView) brands.findViewById(R.id.txt_dialog)).getText().toString());
		// Three brands come before the first D brand, so it sits at position 3.
		assertEquals(3, list.getFirstVisiblePosition());

		((EditText) brands.findViewById(R.id.txt_filter_edit)).setText("耐克");
		// The filter narrows the list as soon as the text changes.
		assertEquals("耐克(Nike)\n", Screens.text(list));
		click(list, 0);
		SaleSearchResultAct result = Screens.follow(brands, SaleSearchResultAct.class);
		assertEquals("耐克", ((TextView) result.findViewById(R.id.title_text)).getText().toString());
		assertTabs("商品(6)|历史低价(2)|排行(2)", result);
	}

	@Test
	public void shopAndHotBrandShortcutsSearchByTheirTag() {
		MySaleSearchAct home = home();
		home.findViewById(R.id.search_amazon_iv).performClick();
		SaleSearchResultAct shop = Screens.follow(home, SaleSearchResultAct.class);
		assertEquals("美国亚马逊", ((TextView) shop.findViewById(R.id.title_text)).getText().toString());
		// A shop search hides the search box.
		assertEquals(View.GONE, shop.findViewById(R.id.search_edit_container).getVisibility());
		assertTabs("商品(12)|历史低价(5)|排行(6)", shop);

		// Back on the still-open home, tile 0 of the hot brands opens its own search.
		click((AbsListView) home.findViewById(R.id.Hot_Brand_GridView), 0);
		SaleSearchResultAct brand = Screens.follow(home, SaleSearchResultAct.class);
		assertEquals("耐克", ((TextView) brand.findViewById(R.id.title_text)).getText().toString());
		assertTabs("商品(6)|历史低价(2)|排行(2)", brand);
	}

	@Test
	public void recentSearchesAreKeptNewestFirstWithoutEmptyOrRepeatedEntriesAndCleared() {
		// The keywords extra opens the result screen directly, searching that word.
		Intent intent = new Intent().putExtra(SaleSearchResultAct.IntentKey_keywords, "sony");
		SaleSearchResultAct result = Robolectric.buildActivity(SaleSearchResultAct.class, intent).setup().get();
		assertTabs("商品(8)|历史低价(2)|排行", result);
		final EditText box = (EditText) result.findViewById(R.id.search_edit);
		box.setText("nike");
		// The waits' results are ignored; the list checked after clearing proves the order.
		Screens.waitUntil(() -> "nike".equals(AppUtils.getSaleSearchHistory().get(0)), 5000);
		box.setText("sony");
		Screens.waitUntil(() -> "sony".equals(AppUtils.getSaleSearchHistory().get(0)), 5000);
		// 清空搜索框：标题不带数，空词不记
		result.findViewById(R.id.sale_search_title_clean).performClick();
		final TextView goods = (TextView) result.findViewById(R.id.goods_text);
		assertTrue(Screens.waitUntil(() -> "商品".equals(goods.getText().toString()), 5000));
		// Entering sony again moved it to the front without a second copy, and the cleared box
		// added nothing.
		assertEquals(Arrays.asList("sony", "nike"), AppUtils.getSaleSearchHistory());

		MySaleSearchAct home = home();
		// The record block shows because the history is not empty.
		assertEquals(View.VISIBLE, home.findViewById(R.id.search_record).getVisibility());
		ViewGroup tags = (ViewGroup) home.findViewById(R.id.search_tagview);
		// One tag per keyword, newest first.
		assertEquals("sony\nnike\n", Screens.text(tags));
		tags.getChildAt(1).performClick();
		// Taps the second tag, which restarts the search with that keyword.
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals("nike", again.getStringExtra(SaleSearchResultAct.IntentKey_keywords));

		home.findViewById(R.id.clear_search_record).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.search_record).getVisibility());
		// After clearing, the getter returns null and the block hides.
		assertNull(AppUtils.getSaleSearchHistory());
		assertEquals("", MMUtils.sharedPreferences.getString("getSaleSearchHistory", null));
	}

	@Test
	public void keywordWithNoMatchShowsTheEmptyPageWithoutCounts() {
		Intent intent = new Intent().putExtra(SaleSearchResultAct.IntentKey_keywords, "zzqqxx");
		SaleSearchResultAct result = Robolectric.buildActivity(SaleSearchResultAct.class, intent).setup().get();
		final ViewGroup pager = (ViewGroup) result.findViewById(R.id.viewpager);
		// Waits for the first page's empty view, which appears once the empty reply has been
		// handled.
		assertTrue(Screens.waitUntil(() -> pager.getChildCount() > 0
				&& pager.getChildAt(0).findViewById(R.id.list_null).getVisibility() == View.VISIBLE, 20000));
		// No page has results, so no title carries a count.
		assertEquals("商品|历史低价|排行", tabs(result));
		assertFalse(Screens.text(pager).contains("耐克"));
	}

	@Test
	public void dealTabCategoryButtonOpensTheCategoryGridWhoseTileSearchesThatCategory() {
		// MainActivity is built directly; this test needs no login.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.sale_title_bar).findViewById(R.id.action_left_container).performClick();
		SaleSearchAct search = Screens.follow(main, SaleSearchAct.class);
		final ListView grid = (ListView) search.findViewById(R.id.pic_main_list);
		assertTrue(Screens.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2, 20000));
		// Skips the header rows and takes the second data row.
		View row = grid.getAdapter().getView(grid.getHeaderViewsCount() + 1, null, grid);
		// The row's left tile opens the result search for its category.
		row.findViewById(R.id.item_left).performClick();
		SaleSearchResultCateAct result = Screens.follow(search, SaleSearchResultCateAct.class);
		assertEquals("服饰鞋包", ((TextView) result.findViewById(R.id.title_text)).getText().toString());
		assertTabs("商品(20)|历史低价(10)|排行(8)", result);
	}
}
