/*
 * Shows search results in three swipeable tabs (goods, history, top), each page supplied by a
 * pager adapter that is handed a LocalActivityManager. onCreate sizes and styles the header views,
 * then loadData reads the intent. If any of the six bean extras is present, the search box is
 * hidden and a fixed title, name and four tags build the adapter at once. Otherwise the search
 * field drives things: every text change calls reCreatePoolAndSearch, which waits a second on a
 * background executor, records the query in search history and rebuilds the adapter on the main
 * thread. Tab headers show the totals each page reports back through the adapter callback.
 */
package phone.com.belvilio.act;

import android.app.LocalActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.quaberio.quaberio.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import phone.com.belvilio.MyUtil.SortModel;
import phone.com.belvilio.adapter.SaleSearchResultPagerAdapter;
import phone.com.belvilio.bean.HotBrandBean;
import phone.com.belvilio.bean.OnlineShopBean;
import phone.com.belvilio.bean.ProductCate;
import phone.com.belvilio.bean.SecondProductBean;
import phone.com.belvilio.bean.ThirdProductBean;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.MyViewPager;
import phone.com.belvilio.view.ScrollTabView;

public class SaleSearchResultAct extends CommonAct implements View.OnClickListener {

	/**
	 * Extra names read by loadData; a caller passes either keywords or one of the six beans.
	 */
	public static String IntentKey_keywords = "IntentKey_keywords";
	public static String IntentKey_cate = "IntentKey_cate";
	public static String IntentKey_hot_brand = "IntentKey_hot_brand";
	public static String IntentKey_all_brand = "IntentKey_all_brand";
	public static String IntentKey_online_shop = "IntentKey_online_shop";
	public static String IntentKey_second_product = "IntentKey_second_product";
	public static String IntentKey_third_product = "IntentKey_third_product";

	private View list_null;
	private RelativeLayout goods_action_container;
	private RelativeLayout history_action_container;
	private RelativeLayout top_action_container;
	private MyTextView goods_text;
	private MyTextView history_text;
	private MyTextView top_text;
	private MyViewPager viewpager;
	private View action_views_rl;
	private LinearLayout action_views;
	private View search_edit_container;
	private ScrollTabView mScrollTabView;
	private View back_view;
	private MyTextView title_text;

	private View sale_search_title_clean;

	private MyEditText search_edit;

	private LocalActivityManager mLocalActivityManager;

	private SaleSearchResultPagerAdapter pagerAdapter;
	private OnlineShopBean onlineShopBean;
	private HotBrandBean hotBrandBean;
	private SortModel allBrandBean;
	private ProductCate cate;
	private Bundle savedInstanceState;

	private Handler handler = new Handler();

	private String jsonString = null;
	LinearLayout loading;
	private boolean isLoading = false;

	private SecondProductBean secondProductBean;
	private ThirdProductBean thirdProductBean;

	private String searchText = "";

	private String title = "";
	private String name = "";
	/**
	 * The four tags stay -1 on the keyword path and for a plain category, and are passed unchanged
	 * to every adapter built here.
	 */
	private int Tag1 = -1;
	private int Tag2 = -1;
	private int Tag3 = -1;
	private int Tag4 = -1;

	/**
	 * Both branches restart the delayed search, so clearing the field also rebuilds the results;
	 * only the clear button's visibility depends on emptiness.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchText = s + "";
			if (TextUtils.isEmpty(searchText)) {
				sale_search_title_clean.setVisibility(View.GONE);
				reCreatePoolAndSearch();
			} else {
				sale_search_title_clean.setVisibility(View.VISIBLE);
				reCreatePoolAndSearch();
			}
			action_views_rl.setVisibility(View.VISIBLE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		setContentView(R.layout.sale_search_result);

		setFlingFinish(false);// 禁用滑动结束事件

		// Created before loadData because every adapter built later, including the rebuilt ones,
		// receives this manager and the saved state.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		list_null = findViewById(R.id.list_null);
		loading = (LinearLayout) findViewById(R.id.loading);
		search_edit_container = findViewById(R.id.search_edit_container);
		search_edit_container.setOnClickListener(this);
		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		sale_search_title_clean = findViewById(R.id.sale_search_title_clean);
		sale_search_title_clean.setOnClickListener(this);
		search_edit = (MyEditText) findViewById(R.id.search_edit);
		search_edit.addTextChangedListener(mTextWatcher);

		// Returning false lets the field still handle the touch itself; the cursor only reappears
		// 500 ms later.
		search_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						search_edit.setCursorVisible(true);
					}

				}, 500);
				return false;
			}
		});

		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		viewpager.setCallback(new MyViewPager.Callback() {

			@Override
			public void onDispatchTouchDown() {

			}
		});

		action_views_rl = findViewById(R.id.action_views_rl);// 顶部悬浮条和下面空白填充

		action_views = (LinearLayout) findViewById(R.id.action_views);// 顶部悬浮条

		RelativeLayout.LayoutParams action_views_lp = (RelativeLayout.LayoutParams) action_views.getLayoutParams();// 顶部悬浮条
		// Heights from LayoutConst are written straight into the layout params before the first
		// layout pass, so the XML sizes are overridden.
		action_views_lp.height = LayoutConst.detail_action_views_height;

		history_action_container = (RelativeLayout) findViewById(R.id.history_action_container);
		history_action_container.setOnClickListener(this);
		history_text = (MyTextView) findViewById(R.id.history_text);// 文字
		history_text.setTextSize(LayoutConst.detail_action_textSize);
		RelativeLayout.LayoutParams oversea_text_lp = (RelativeLayout.LayoutParams) history_text.getLayoutParams();// 文字
		oversea_text_lp.height = LayoutConst.detail_action_text_height;

		top_action_container = (RelativeLayout) findViewById(R.id.top_action_container);
		top_action_container.setOnClickListener(this);
		top_text = (MyTextView) findViewById(R.id.top_text);// 文字
		top_text.setTextSize(LayoutConst.detail_action_textSize);
		RelativeLayout.LayoutParams transport_text_lp = (RelativeLayout.LayoutParams) top_text.getLayoutParams();// 文字
		transport_text_lp.height = LayoutConst.detail_action_text_height;

		goods_action_container = (RelativeLayout) findViewById(R.id.goods_action_container);
		goods_action_container.setOnClickListener(this);
		goods_text = (MyTextView) findViewById(R.id.goods_text);// 文字
		goods_text.setTextSize(LayoutConst.detail_action_textSize);
		RelativeLayout.LayoutParams goods_text_lp = (RelativeLayout.LayoutParams) goods_text.getLayoutParams();// 文字
		goods_text_lp.height = LayoutConst.detail_action_text_height;

		View action_divider = findViewById(R.id.action_divider);// 下面划线
		RelativeLayout.LayoutParams action_divider_lp = (RelativeLayout.LayoutParams) action_divider.getLayoutParams();
		action_divider_lp.width = LayoutConst.detail_action_divider_width;
		action_divider_lp.height = LayoutConst.detail_action_divider_height;
		action_divider_lp.topMargin = LayoutConst.detail_action_divider_marginTop;

		View action_bottom_divider = findViewById(R.id.action_bottom_divider);// 底部划线
		RelativeLayout.LayoutParams action_bottom_divider_lp = (RelativeLayout.LayoutParams) action_bottom_divider.getLayoutParams();
		action_bottom_divider_lp.height = LayoutConst.detail_action_bottom_divider_height;
		// A negative top margin equal to the divider's own height pulls it up over the space above
		// it instead of adding height below.
		action_bottom_divider_lp.topMargin = -LayoutConst.detail_action_bottom_divider_height;

		mScrollTabView = (ScrollTabView) findViewById(R.id.scrollTabView);
		RelativeLayout.LayoutParams mScrollTabView_lp = (RelativeLayout.LayoutParams) mScrollTabView.getLayoutParams();
		mScrollTabView_lp.height = DensityUtil.tranSize(4);

		// Three tabs, matching the three header containers and pager pages 0, 1 and 2 used by
		// onClick and changeTabText.
		mScrollTabView.setTabNum(3);
		mScrollTabView.setSelectedColor(Color.parseColor("#00a0e9"));

		// Starts with goods highlighted because the pager opens on page 0.
		goods_text.setTextColor(Color.parseColor("#00a0e9"));
		history_text.setTextColor(Color.parseColor("#666666"));
		top_text.setTextColor(Color.parseColor("#666666"));

		// An empty format argument leaves each header without a count until its page reports a
		// total.
		goods_text.setText(getString(R.string.sale_search_result_title_goods, ""));
		history_text.setText(getString(R.string.sale_search_result_title_history, ""));
		top_text.setText(getString(R.string.sale_search_result_title_top, ""));

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the indicator continuously with the swipe rather than only when a page is
				// selected.
				mScrollTabView.setOffset(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				changeTabText(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// States 0 and 1 are ViewPager's idle and dragging states; the keyboard is hidden
				// whenever a swipe starts or ends. The catch also covers a null current focus.
				if (state == 0 || state == 1) {
					try {
						search_edit.setCursorVisible(false);
						InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						ims.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}
				}
			}
		});

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.title));

		// Runs last because it uses the views looked up above.
		loadData();
	}

	/**
	 * Maps a page index to the single highlighted header; any index outside 0 to 2 leaves the
	 * colours unchanged.
	 */
	private void changeTabText(int position) {
		if (position == 0) {
			goods_text.setTextColor(Color.parseColor("#00a0e9"));
			history_text.setTextColor(Color.parseColor("#666666"));
			top_text.setTextColor(Color.parseColor("#666666"));
		} else if (position == 1) {
			goods_text.setTextColor(Color.parseColor("#666666"));
			history_text.setTextColor(Color.parseColor("#00a0e9"));
			top_text.setTextColor(Color.parseColor("#666666"));
		} else if (position == 2) {
			goods_text.setTextColor(Color.parseColor("#666666"));
			history_text.setTextColor(Color.parseColor("#666666"));
			top_text.setTextColor(Color.parseColor("#00a0e9"));
		}
	}

	protected void onReStart() {
		search_edit.setCursorVisible(false);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// 隐藏软键盘
		search_edit.setCursorVisible(false);
		// getCurrentFocus may return null here, and the catch absorbs the resulting exception so
		// onStop still reaches super.
		try {
			InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			ims.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * If several beans are present, the first non-null one in the order hot brand, all brand,
	 * online shop, second product, third product, category supplies the title and tags.
	 */
	private void loadData() {
		// Any of these may be null; only the first non-null one in the if-chain below is used.
		hotBrandBean = (HotBrandBean) getIntent().getSerializableExtra(IntentKey_hot_brand);
		allBrandBean = (SortModel) getIntent().getSerializableExtra(IntentKey_all_brand);
		onlineShopBean = (OnlineShopBean) getIntent().getSerializableExtra(IntentKey_online_shop);
		secondProductBean = (SecondProductBean) getIntent().getSerializableExtra(IntentKey_second_product);
		thirdProductBean = (ThirdProductBean) getIntent().getSerializableExtra(IntentKey_third_product);
		cate = (ProductCate) getIntent().getSerializableExtra(IntentKey_cate);

		if (hotBrandBean == null && allBrandBean == null && onlineShopBean == null && secondProductBean == null && thirdProductBean == null
				&& cate == null) {
			String keywords = getIntent().getStringExtra(IntentKey_keywords);
			if (!TextUtils.isEmpty(keywords)) {
				searchText = keywords;
				// setText fires mTextWatcher, so the first keyword search also goes through
				// reCreatePoolAndSearch and starts after its one-second delay.
				search_edit.setText(searchText);
				search_edit.setCursorVisible(false);
			} else {
				// With no keywords no adapter is set yet; the keyboard is raised after 500 ms and
				// the cursor after another 500 ms, and results appear only once the user types.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							// Flag 1 is InputMethodManager.SHOW_IMPLICIT.
							imm.showSoftInput(search_edit, 1);
						} catch (Exception e) {
						}

						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								search_edit.setCursorVisible(true);
							}

						}, 500);
					}

				}, 500);
			}
		} else {
			// searchText stays empty on this path, so the adapter searches by title, name and tags
			// alone.
			search_edit_container.setVisibility(View.GONE);
			action_views_rl.setVisibility(View.VISIBLE);
			title_text.setVisibility(View.VISIBLE);
			if (hotBrandBean != null) {
				title = hotBrandBean.getTagTitle();
				name = hotBrandBean.getTagName();

				Tag1 = hotBrandBean.getTag1();
				Tag2 = hotBrandBean.getTag2();
				Tag3 = hotBrandBean.getTag3();
				Tag4 = hotBrandBean.getTag4();
			} else if (allBrandBean != null) {
				title = allBrandBean.getTagTitle();
				name = allBrandBean.getTagName();

				Tag1 = allBrandBean.getTag1();
				Tag2 = allBrandBean.getTag2();
				Tag3 = allBrandBean.getTag3();
				Tag4 = allBrandBean.getTag4();
			} else if (onlineShopBean != null) {
				title = onlineShopBean.getTagTitle();
				name = onlineShopBean.getTagName();

				Tag1 = onlineShopBean.getTag1();
				Tag2 = onlineShopBean.getTag2();
				Tag3 = onlineShopBean.getTag3();
				Tag4 = onlineShopBean.getTag4();
			} else if (secondProductBean != null) {
				// Product beans supply no tag name, so name is reset to empty.
				title = secondProductBean.getTitle();
				name = "";

				Tag1 = secondProductBean.getTag1();
				Tag2 = secondProductBean.getTag2();
				Tag3 = secondProductBean.getTag3();
				Tag4 = secondProductBean.getTag4();
			} else if (thirdProductBean != null) {
				title = thirdProductBean.getTitle();
				name = "";

				Tag1 = thirdProductBean.getTag1();
				Tag2 = thirdProductBean.getTag2();
				Tag3 = thirdProductBean.getTag3();
				Tag4 = thirdProductBean.getTag4();
			} else if (cate != null) {
				// 分类（SaleSearchAct 的分类格子）：按分类名搜索，不带标签
				title = cate.category_0;
				// Tags keep their -1 defaults, so the category search uses the title only.
				name = "";
			}
			title_text.setText(title);
			// Totals are posted through the handler so the header text is always set on the main
			// thread. Counts are formatted as empty for zero or less, "(n)" up to 999, and
			// "(999+)" above, e.g. 42 gives "(42)" and 1500 gives "(999+)".
			pagerAdapter = new SaleSearchResultPagerAdapter(this, mLocalActivityManager, searchText, title, name, Tag1, Tag2, Tag3, Tag4, savedInstanceState, new SaleSearchResultPagerAdapter.CommonCallback() {
				@Override
				public void onRefreshGoodsTotal(final int total) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String totalString = "";
							if (total > 0) {
								totalString = "(" + total + ")";
							}
							if (total > 999) {
								totalString = "(999+)";
							}
							goods_text.setText(getString(R.string.sale_search_result_title_goods, totalString));
						}
					});

				}

				@Override
				public void onRefreshHistoryTotal(final int total) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String totalString = "";
							if (total > 0) {
								totalString = "(" + total + ")";
							}
							if (total > 999) {
								totalString = "(999+)";
							}
							history_text.setText(getString(R.string.sale_search_result_title_history, totalString));
						}
					});
				}

				@Override
				public void onRefreshTopTotal(final int total) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String totalString = "";
							if (total > 0) {
								totalString = "(" + total + ")";
							}
							if (total > 999) {
								totalString = "(999+)";
							}
							top_text.setText(getString(R.string.sale_search_result_title_top, totalString));
						}
					});
				}

				// Same keyboard hiding as the page-scroll listener, triggered from within a page.
				@Override
				public void cleanEditFocus() {
					try {
						search_edit.setCursorVisible(false);
						InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						ims.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (Exception e) {
					}
				}
			});
			// A limit of 3 covers every page, so none of the three tab pages is torn down while
			// swiping between them.
			viewpager.setOffscreenPageLimit(3);
			viewpager.setAdapter(pagerAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending delayed search so it cannot post an adapter rebuild after the activity
		// is gone; shutdownNow interrupts its sleep.
		if (pool != null && !pool.isTerminated()) {
			pool.shutdownNow();
			pool = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == search_edit) {
			search_edit.setCursorVisible(true);
		} else if (v == back_view) {
			finish();
			// Leaves with a slide animation in place of the default transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (goods_action_container == v) {
			viewpager.setCurrentItem(0, true);
		} else if (history_action_container == v) {
			viewpager.setCurrentItem(1, true);
		} else if (top_action_container == v) {
			viewpager.setCurrentItem(2, true);
		} else if (v == sale_search_title_clean) {
			// Clearing the text fires mTextWatcher, which hides this button and starts a fresh
			// delayed search with empty text.
			search_edit.setText("");
			search_edit.setCursorVisible(true);
		}
	}

	/**
	 * Holds at most one pending delayed search; replaced on every text change.
	 */
	private ExecutorService pool = null;
	/**
	 * Set true when the matching page reports its total and reset to false on each adapter
	 * rebuild.
	 */
	private boolean loadedGoods = false;
	private boolean loadedTop = false;
	private boolean loadedHistory = false;

	// 延迟一秒后保存搜索记录并重建分页适配器
	private void reCreatePoolAndSearch() {
		// Shutting down the previous executor interrupts its sleeping task, so of several quick
		// keystrokes only the last one within a second reaches the rebuild, e.g. typing "abc" fast
		// searches once.
		if (pool != null && !pool.isTerminated()) {
			pool.shutdownNow();
			pool = null;
		}
		pool = Executors.newSingleThreadExecutor();
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);

					// The task reads searchText when it wakes, not when it was queued. Empty text
					// is not added to history, but the results are still rebuilt.
					if (!TextUtils.isEmpty(searchText)) {
						AppUtils.addSaleSearchHistory(searchText);
					}

					// View and adapter changes must happen on the main thread, so the rebuild is
					// posted through the handler.
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadedGoods = false;
							loadedTop = false;
							loadedHistory = false;
							// The current tab is remembered so that after the new adapter is set
							// the user returns to the same page.
							int lastPosition = viewpager.getCurrentItem();
							// Unlike the callback in loadData, these headers show the raw count
							// with no cap, e.g. 1500 gives "(1500)".
							pagerAdapter = new SaleSearchResultPagerAdapter(SaleSearchResultAct.this, mLocalActivityManager, searchText, title, name, Tag1, Tag2, Tag3, Tag4, savedInstanceState, new SaleSearchResultPagerAdapter.CommonCallback() {
								@Override
								public void onRefreshGoodsTotal(final int total) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											String totalString = "";
											if (total > 0) {
												totalString = "(" + total + ")";
											}
											goods_text.setText(getString(R.string.sale_search_result_title_goods, totalString));
										}
									});
									// Set on the thread that delivered the callback, right after
									// the header update is queued.
									loadedGoods = true;
								}

								@Override
								public void onRefreshHistoryTotal(final int total) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											String totalString = "";
											if (total > 0) {
												totalString = "(" + total + ")";
											}
											history_text.setText(getString(R.string.sale_search_result_title_history, totalString));
										}
									});
									loadedHistory = true;
								}

								@Override
								public void onRefreshTopTotal(final int total) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											String totalString = "";
											if (total > 0) {
												totalString = "(" + total + ")";
											}
											top_text.setText(getString(R.string.sale_search_result_title_top, totalString));
										}
									});
									loadedTop = true;
								}

								@Override
								public void cleanEditFocus() {
									try {
										search_edit.setCursorVisible(false);
										InputMethodManager ims = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										ims.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
									} catch (Exception e) {
									}
								}
							});
							viewpager.setAdapter(pagerAdapter);
							// Restores the tab saved before the rebuild.
							viewpager.setCurrentItem(lastPosition);
						}
					});
				} catch (Exception e) {
					// An interrupt from shutdownNow lands here, so a superseded search prints a
					// stack trace and stops before touching history or the adapter.
					e.printStackTrace();
				}
			}
		});
	}
}
