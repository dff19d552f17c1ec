/*
 * Builds the sale search landing screen: a search box, recent-search tags, a grid of hot product
 * categories, a grid of recommended brands and two shop shortcuts that open follow-up screens with
 * the chosen item passed in the Intent. Three JSON feeds (categories, hot brands, all brands) are
 * each handled by a pair of methods. A get… method reads the JSON cache on a new thread and falls
 * back to the network. A load… method downloads, parses, caches and refreshes its grid, where it
 * has one, when the download is new and non-empty. isNeedRefresh decides in onCreate which of the
 * two runs first, and worker threads write the shared JSON strings and bean lists while grid
 * adapters are set on the main thread through the handler.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import org.json.JSONObject;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.MyUtil.CommonAdapter;
import phone.com.belvilio.MyUtil.ViewHolder;
import phone.com.belvilio.bean.AllBrandBean;
import phone.com.belvilio.bean.HotBrandBean;
import phone.com.belvilio.bean.OnlineShopBean;
import phone.com.belvilio.bean.ProductBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.BounceScrollView;

/**
 * Handles clicks on its own header, shortcut and "more" views in onClick; grid and tag clicks get
 * their own listeners in initEvent.
 */
public class MySaleSearchAct extends CommonAct implements View.OnClickListener {
	private View search_edit_container;
	private View cancel_text;
	private View search_line_view;
	private ImageView amazon_iv;
	private ImageView amazon_co_iv;
	private GridView brand_GV;
	private GridView product_GV;
	private TagView tagView;
	private RelativeLayout hot_product_more;
	private RelativeLayout hot_brand_more;
	private LinearLayout search_record_layout;
	private ImageView search_record_clear;
	private BounceScrollView scrollview;

	/**
	 * Created when the activity is constructed on the main thread, so runnables that worker
	 * threads post to it run on the UI thread.
	 */
	private Handler handler = new Handler();
	private CommonAdapter<ProductBean> mAdapter;
	private CommonAdapter<HotBrandBean> Adapter;
	
	/**
	 * Raw JSON last accepted for each feed, from cache or network; null means nothing has been
	 * loaded yet. Fresh downloads are compared against these strings so that an identical response
	 * is neither re-parsed nor re-cached.
	 */
	private String ProductJson=null;
	private String BrandJson = null;
	private String AllBrandJson = null;
	
	/**
	 * ProductBeans holds every parsed category, while HotProductBeans is the subset shown in the
	 * product grid, filled by refreshProductView.
	 */
	private List<ProductBean> ProductBeans = new ArrayList<ProductBean>();
	private List<ProductBean> HotProductBeans = new ArrayList<ProductBean>();
	private List<HotBrandBean> HotBrandBeans = new ArrayList<HotBrandBean>();
	/**
	 * Never shown on this screen; it is only handed to the brand chooser, starts empty and is
	 * replaced only when the all-brand feed is parsed.
	 */
	private List<AllBrandBean> AllBrandBeans = new ArrayList<AllBrandBean>();
	
	/**
	 * Last refresh stamp read from preferences by isNeedRefresh.
	 */
	private int OldDate;
	/**
	 * Set by isNeedRefresh before onCreate branches on it.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_sale_search);
		setFlingFinish(false);
		initView();
		initTagView();
		initEvent();
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		isNeedRefresh();
		// A refresh goes to the network first and reads the cache for anything it did not get.
		// Otherwise the cache is read first, and each getter falls back to the network only when
		// its cache entry is empty.
		if(isRefresh){
			// The load methods block on HttpUtil.request, so they run together on one background
			// thread here; the get methods called afterwards start threads of their own.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// get ProductJson
					loadProductJson();
					loadHotBrandJson();
					loadAllBrandJson();
					// A feed whose download failed, was unchanged or parsed to an empty list
					// leaves its field null, so it is then read from the cache.
					if(ProductJson==null){
						getHotProductJson();
					}
					if(BrandJson==null){
						getHotBrandJson();
					}
					if(AllBrandJson==null){
						getAllBrandJson();
					}
				}
			}).start();
		}else{
			// Each getter starts its own thread, so these three calls return at once.
			getHotProductJson();
			getHotBrandJson();
			getAllBrandJson();
		}
		
		scrollview.smoothScrollTo(0, 20);
	}

	private void initView() {
		search_edit_container = findViewById(R.id.search_edit_container);
		cancel_text = findViewById(R.id.cancel_text);
		product_GV = (GridView) findViewById(R.id.product_GridView);
		brand_GV = (GridView) findViewById(R.id.Hot_Brand_GridView);
		hot_product_more = (RelativeLayout) findViewById(R.id.hot_product_more);
		hot_brand_more = (RelativeLayout) findViewById(R.id.hot_brand_more);
		amazon_iv = (ImageView) findViewById(R.id.search_amazon_iv);
		amazon_co_iv = (ImageView) findViewById(R.id.search_amazon_co_iv);
		search_line_view = findViewById(R.id.search_line_view);
		search_record_layout = (LinearLayout) findViewById(R.id.search_record);
		tagView = (TagView) findViewById(R.id.search_tagview);
		search_record_clear = (ImageView) findViewById(R.id.clear_search_record);
		scrollview = (BounceScrollView) findViewById(R.id.search_scrollview);
	}

	private void initTagView() {
		ArrayList<String> keywords = AppUtils.getSaleSearchHistory();
		// With null or empty history, the whole record section and its divider are hidden.
		if (keywords != null && !keywords.isEmpty()) {
			search_record_layout.setVisibility(View.VISIBLE);
			search_line_view.setVisibility(View.VISIBLE);
			// At most the first 8 saved keywords become tags: a history of 3 gives 3 tags, a
			// history of 12 gives 8.
			for (int i = 0; i < keywords.size()&&i<8; i++) {
				Tag tag = new Tag(keywords.get(i));
				tag.tagTextColor = Color.parseColor("#888888");
				tag.layoutColor = Color.parseColor("#FFFFFF");
				tag.layoutColorPress = Color.parseColor("#DDDDDD");
				tag.radius = 20f;
				tag.tagTextSize = 14f;
				tag.layoutBorderSize = 1f;
				tag.layoutBorderColor = Color.parseColor("#DDDDDD");
				tagView.addTag(tag);
			}

		} else {
			search_record_layout.setVisibility(View.GONE);
			search_line_view.setVisibility(View.GONE);
		}

	}

	private void initEvent() {
		search_edit_container.setOnClickListener(this);
		cancel_text.setOnClickListener(this);
		hot_product_more.setOnClickListener(this);
		hot_brand_more.setOnClickListener(this);
		amazon_iv.setOnClickListener(this);
		amazon_co_iv.setOnClickListener(this);
		search_record_clear.setOnClickListener(this);

		// The grid shows the leading entries of ProductBeans in order, so the clicked position is
		// also an index into the full list passed along. The full list is only added when
		// non-empty, and the raw JSON is always passed.
		product_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MySaleSearchAct.this, ClassifyChooseAct.class);
				if(ProductBeans.size()!=0){
					intent.putExtra("allclassify", (Serializable)ProductBeans);
				}
				intent.putExtra("clickposition", position);
				intent.putExtra("json", ProductJson);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				
			}
		});
		brand_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The brand grid's adapter is built on HotBrandBeans, so the position indexes that
				// list directly.
				HotBrandBean bean = HotBrandBeans.get(position);
				Intent intent = new Intent(MySaleSearchAct.this,SaleSearchResultAct.class);
				intent.putExtra(SaleSearchResultAct.IntentKey_hot_brand, bean);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});
		tagView.setOnTagClickListener(new OnTagClickListener() {
			@Override
			public void onTagClick(Tag tag, int position) {
				Intent intent = new Intent(MySaleSearchAct.this,SaleSearchResultAct.class);
				// The tag's text is the saved keyword, sent to the results screen as a new search.
				intent.putExtra(SaleSearchResultAct.IntentKey_keywords, tag.text);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Tags are removed before rebuilding so that returning to the screen shows the current
		// stored history without duplicate tags.
		tagView.removeAllTags();
		initTagView();

	}

	/*
	 * Amazon热门分类
	 */
	private void getHotProductJson(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The cache is opened, read and closed under MMUtils.writeLock, the same lock the
				// load methods hold while writing, so these reads and writes do not overlap.
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(
							CodeConst.context, true);
					ProductJson = dao.getJSONContentString(CodeConst.getProductUrl());
					dao.close();
				}
				if(ProductJson!=null){
					ProductBeans = JsonManager.getProductBean(ProductJson);
					refreshProductView();
				}
				// A cache miss falls through to the network on this same worker thread, keeping
				// the blocking download off the UI thread.
				if(ProductJson==null){
					loadProductJson();
				}
				
			}
		}).start();
	}
	
	/*
	 * 推荐品牌
	 */
	private void getHotBrandJson(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(
							CodeConst.context, true);
					BrandJson = dao.getJSONContentString(CodeConst.getHotBrand());
					dao.close();
				}
				if(BrandJson!=null){
					HotBrandBeans = JsonManager.getHotBrandBean(BrandJson);
					refreshHotBrandView();
				}
				if(BrandJson==null){
					loadHotBrandJson();
				}
				
			}
		}).start();
	}
	
	/*
	 * 所有品牌
	 */
	private void getAllBrandJson(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(
							CodeConst.context, true);
					AllBrandJson = dao.getJSONContentString(CodeConst.getBrand());
					dao.close();
				}
				// The all-brand list has no grid here, so nothing is refreshed after parsing.
				if(AllBrandJson!=null){
					AllBrandBeans = JsonManager.getAllBrandBean(AllBrandJson);
				}
				if(AllBrandJson==null){
					loadAllBrandJson();
				}
				
			}
		}).start();
	}
	
	// 网络加载
	private void loadProductJson() {
		// Without a network connection nothing happens, and callers keep whatever the cache gave
		// them.
		if (NetUtils.checkNetWorkStatus(this)) {
			boolean bRet = false;
			// A one-element array lets the anonymous listener assign the value, since captured
			// locals must be effectively final.
			final String[] jsonStringWeb = { "" };
			// The queued Volley request's error listener posts the network-error tip through
			// handler so the dialog is shown on the UI thread.
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					CodeConst.getProductUrl(), null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							jsonStringWeb[0] = response.toString();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 网络错误toast
							handler.post(new Runnable() {
								@Override
								public void run() {
									TopTipDialog topTipDialog = new TopTipDialog(
											MySaleSearchAct.this, false,
											getString(R.string.toast_network_error));
									topTipDialog.show();
								}
							});

						}
					});
			MyApp.getRequestQueue().add(jsonObjectRequest);
			// The comparison below uses this blocking download, which replaces whatever the array
			// held.
			jsonStringWeb[0] = HttpUtil.request(CodeConst.getProductUrl());

			// The download is accepted when nothing is loaded yet or when it differs from the
			// current JSON. A null or identical download changes nothing and triggers no refresh.
			if ((ProductJson == null && jsonStringWeb[0] != null)
					|| (ProductJson != null && jsonStringWeb[0] != null && !ProductJson
							.equals(jsonStringWeb[0]))) {
				List<ProductBean> listViewEntrysWeb = JsonManager.getProductBean(jsonStringWeb[0]);
				// Only a download that parses to a non-empty list replaces the fields and the
				// cache entry, which is keyed by the request URL.
				if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
					ProductJson = jsonStringWeb[0];
					ProductBeans = listViewEntrysWeb;
					// Cache data
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(
								CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getProductUrl(),
								jsonStringWeb[0]);
						jsonCacheDao.close();
					}
					bRet = true;
				}
			}
			if (bRet) {
				// Refresh list
				refreshProductView();
			}
		}
	}
	
	/**
	 * Uses the same accept, cache and refresh steps as loadProductJson for the hot-brand feed, but
	 * without the Volley request, so a failed download shows no error tip.
	 */
	private void loadHotBrandJson() {
		if (NetUtils.checkNetWorkStatus(this)) {
			boolean bRet = false;
			String jsonStringWeb = HttpUtil.request(CodeConst.getHotBrand());
			if ((BrandJson == null && jsonStringWeb != null)
					|| (BrandJson != null && jsonStringWeb != null && !BrandJson.equals(jsonStringWeb))) {
				List<HotBrandBean> listViewEntrysWeb = JsonManager.getHotBrandBean(jsonStringWeb);
				if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
					BrandJson = jsonStringWeb;
					HotBrandBeans = listViewEntrysWeb;
					// Cache data
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getHotBrand(), jsonStringWeb);
						jsonCacheDao.close();
					}
					bRet = true;
				}
			}
			if (bRet) {
				// Refresh list
				refreshHotBrandView();
			}
		}
	}
	
	/**
	 * Uses the same accept and cache steps for the all-brand feed, with no view to refresh.
	 */
	private void loadAllBrandJson() {
		if (NetUtils.checkNetWorkStatus(this)) {
			String jsonStringWeb = HttpUtil.request(CodeConst.getBrand());
			if ((AllBrandJson == null && jsonStringWeb != null)
					|| (AllBrandJson != null && jsonStringWeb != null && !AllBrandJson.equals(jsonStringWeb))) {
				List<AllBrandBean> listViewEntrysWeb = JsonManager.getAllBrandBean(jsonStringWeb);
				if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
					AllBrandJson = jsonStringWeb;
					AllBrandBeans = listViewEntrysWeb;
					// Cache data
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getBrand(), jsonStringWeb);
						jsonCacheDao.close();
					}
				}
			}
		}
	}
	
	/**
	 * Called on worker threads: the bean list is copied there, and only the adapter is set on the
	 * main thread through handler.
	 */
	private void  refreshProductView(){
		MMUtils.assertInThread();
		// Show at most the first 8 categories
		for(int i=0;i<8&&i<ProductBeans.size();i++){
			HotProductBeans.add(ProductBeans.get(i));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A new adapter is built over HotProductBeans on every call; each cell shows the
				// category title and the image from getCate_img().
				product_GV.setAdapter(mAdapter = new CommonAdapter<ProductBean>(
						getApplicationContext(), HotProductBeans,
						R.layout.list_product_gridview) {
					@Override
					public void convert(ViewHolder helper, ProductBean item) {
						helper.setText(R.id.product_tv, item.getTitle());
						helper.setImageByVolley(R.id.product_iv,
							item.getCate_img());
					}
				});
				
			}
		});
	}
	
	private void refreshHotBrandView(){
		MMUtils.assertInThread();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike the product grid, every hot brand is shown, and each cell shows only its
				// logo.
				brand_GV.setAdapter(Adapter = new CommonAdapter<HotBrandBean>(getApplicationContext(),HotBrandBeans,R.layout.list_hot_brand_gridview) {
							@Override
							public void convert(
									phone.com.belvilio.MyUtil.ViewHolder helper,
									HotBrandBean item) {
								helper.setImageByVolley(
										R.id.hot_brand_iv, item.getLogo());
							}
						});
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tapping the search box logs an analytics event and opens the results screen with no
		// search extras.
		if (v == search_edit_container) {
			MobclickAgent.onEvent(this,
					UmengConst.ID_click_discount_search_titlebar_editview);
			Intent intent = new Intent(MySaleSearchAct.this,
					SaleSearchResultAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else if (v == cancel_text) {
			// Cancel finishes the screen with the reverse slide animation.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == hot_product_more) {
			// The "more" categories view opens the chooser at position 0, with the same extras as
			// a grid click.
			Intent intent = new Intent(this,ClassifyChooseAct.class);
			if(ProductBeans.size()!=0){
				intent.putExtra("allclassify", (Serializable)ProductBeans);
			}
			intent.putExtra("json", ProductJson);
			intent.putExtra("clickposition", 0);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

		} else if (v == hot_brand_more) {
			Intent intent = new Intent(this, BrandChooseAct.class);
			// The brand chooser opens only once the all-brand list has loaded; until then a short
			// loading toast is shown instead.
			if(AllBrandBeans.size()!=0){
				intent.putExtra("allbrand", (Serializable)AllBrandBeans);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}else{
				Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
			}
		} else {
			if (v == amazon_iv) {
				// Each shop shortcut passes an OnlineShopBean whose TagName identifies the shop
				// for the results screen.
				OnlineShopBean bean = new OnlineShopBean();
				bean.TagTitle = "美国亚马逊";
				bean.TagName = "amazon_com";
				Intent intent = new Intent(MySaleSearchAct.this,
						SaleSearchResultAct.class);
				intent.putExtra(SaleSearchResultAct.IntentKey_online_shop, bean);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			if (v == amazon_co_iv) {
				OnlineShopBean bean = new OnlineShopBean();
				bean.TagTitle = "日本亚马逊";
				bean.TagName = "amazon_co_jp";
				Intent intent = new Intent(MySaleSearchAct.this,
						SaleSearchResultAct.class);
				intent.putExtra(SaleSearchResultAct.IntentKey_online_shop, bean);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			if (v == search_record_clear) {
				// Clearing hides the section and erases the stored history. The tag views
				// themselves are not removed here; onRestart rebuilds them from the stored
				// history.
				search_record_layout.setVisibility(View.GONE);
				search_line_view.setVisibility(View.GONE);
				AppUtils.cleanSaleSearchHistory();
			}

		}

	}
	
	public void isNeedRefresh() {
		Time t = new Time();
		t.setToNow(); 
		int year = t.year;
		// Time.month counts from 0, so March gives 2.
		int month = t.month;
		int day = t.monthDay;
		int hour = t.hour;
		// Encodes the current hour as yyyyMMddHH-like number for comparison
		int date = year*1000000+month*10000+day*100+hour;
		OldDate = MMUtils.sharedPreferences.getInt(
				"MY_SALESEARCH_ACT_LASE_REFRESH_DATE", 2015010101);
		// For 2016, month 2, day 5 at 14:00 the stamp is 2016020514. Within one day the difference
		// counts hours, so a refresh is due only after more than 5 hours. Across a day boundary
		// the difference is at least 77 (…0523 to …0600), so any new day refreshes. The stamp is
		// saved only when refreshing, so the window counts from the last refresh.
		if(date - OldDate  >  5){
			MMUtils.editor.putInt(
					"MY_SALESEARCH_ACT_LASE_REFRESH_DATE", date).commit();
			isRefresh = true;
		}else{
			isRefresh = false;
		}
		
	}
}
