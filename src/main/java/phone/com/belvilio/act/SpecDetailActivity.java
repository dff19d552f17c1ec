/*
 * Shows one product's detail page: a looping image carousel with indicator dots, a title, and an
 * HTML description rendered in a WebView created in code. loadData starts one worker thread that
 * reads cached JSON under MMUtils.writeLock and renders it with setupViewGroup. The same thread
 * then calls refresh, which fetches the network copy, writes it to the cache when it differs, and
 * renders again. Every view change is posted to the main thread. A bottom share sheet sends the
 * item to QQ, Qzone, Weibo or WeChat; Weibo results come back through onNewIntent and onResponse,
 * and price-reminder results through onActivityResult.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.belvilio.mmutils.NetUtils;
import com.belvilio.mmutils.share.QQUtils;
import com.belvilio.mmutils.share.SinaUtils;
import com.belvilio.mmutils.share.WeixinUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import phone.com.belvilio.adapter.SaleDetailPagerAdapter;
import phone.com.belvilio.bean.EntryDetail;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.SpecDetailBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.db.PriceRemindDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.MyViewPager;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can report share results through onResponse
 * once handleWeiboResponse is given an intent.
 */
public class SpecDetailActivity extends CommonAct implements View.OnClickListener, IWeiboHandler.Response
{
	/**
	 * Intent extra keys read in onCreate. Intent_Key_url is read only when the category extra
	 * equals the message category, and Intent_go_url supplies the address opened by goto_link.
	 */
	public static String Intent_Key_url = "Intent_Key_url";
	public static String Intent_Key_itemid = "Intent_Key_itemid";
	public static String Intent_Key_type = "Intent_Key_type";
	public static String Intent_Key_price = "Intent_Key_price";
	public static String Intent_Key_category = "Intent_Key_category";
	public static String Intent_go_url = "Intent_go_url";
	private LinearLayout loading;
	private Handler handler = new Handler();
	private ArrayList<View> headViewIndexViews;
	/**
	 * Index of the currently lit indicator dot, kept in the range 0 to image count minus one;
	 * setupSpecViews resets it to 0 each time it rebuilds the dots.
	 */
	private int formerLightIndex = 0;
	private MyAsyncImageLoader asyncImageLoader;
	private LinearLayout headViewIndex;
	private View bottom_action_container, back_view, share_view;
	private MyTextView name_text;
	private WebView webView;
	private RelativeLayout webview_layout;
	private View sale_detail_sv;
	private View list_null;
	private View sale_share, sale_share_action_views, sale_share_bg, sale_share_qq_ll, sale_share_weibo_ll, sale_share_weixin_rl, sale_share_weixin_ll, sale_share_pengyouquan_ll, sale_share_qzone_ll;
	private MyTextView title_text;
	private MyViewPager headViewpager;
	private Animation bottomShowToolbarAnim;
	private Animation bottomHideToolbarAnim;
	private AlphaAnimation alphaShowAnim;
	private AlphaAnimation alphaHideAnim;
	private View sale_share_tempview;
	private QQUtils qqUtils;
	private SinaUtils sinaUtils;
	private WeixinUtils weixinUtils;
	/**
	 * Parsed detail. It stays null until some JSON parses, is written on the worker thread, and is
	 * read on the main thread by rendering, paging and sharing code.
	 */
	private SpecDetailBean specDetailBean;
	private SaleDetailPagerAdapter pagerAdapter;
	private MyTextView add_msg_text;
	/**
	 * True when a price reminder for this item was found on the last result, so onActivityResult
	 * can choose between "modified" and "added" wording.
	 */
	boolean modify = false;
	private View add_msg, goto_link;
	/**
	 * JSON last used for rendering. It starts as the cached copy and is replaced by the network
	 * copy only when that copy is non-null and different.
	 */
	private String jsonString = null;
	/**
	 * Keeps a second refresh from starting while one is running; it is set and cleared on the
	 * worker thread inside refresh.
	 */
	private boolean isLoading = false;
	/**
	 * Part of the cache key built by getSaleDetailUrl; nothing in this class changes it from the
	 * empty string, so reads and writes use the same key.
	 */
	private String uid = "";
	private String itemid = "";
	private String type = "";
	private String price = "";
	private String detail_category = "";
	private String url = "";
	private String link_url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spec_detail);

		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, CodeConst.SINA_CONSUMER_KEY);
		// When savedInstanceState is non-null the activity is being recreated, so the intent it
		// was started with is handed to the SDK, which can deliver a pending share result to
		// onResponse.
		mWeiboShareAPI.registerApp();
		if (savedInstanceState != null)
		{
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

		// These extras may be absent and then read as null; type must be present because loadData
		// and refresh call replace on it.
		itemid = getIntent().getStringExtra(Intent_Key_itemid);
		type = getIntent().getStringExtra(Intent_Key_type);
		price = getIntent().getStringExtra(Intent_Key_price);
		detail_category = getIntent().getStringExtra(Intent_Key_category);
		url = getIntent().getStringExtra(Intent_go_url);
		category = getIntent().getStringExtra(CodeConst.category_type);

		// The category extra must be present because equals is called on it; the link URL is read
		// only for the message category.
		if (category.equals(CodeConst.category_type_message))
		{
			link_url = getIntent().getStringExtra(Intent_Key_url);
		}

		asyncImageLoader = new MyAsyncImageLoader();
		list_null = findViewById(R.id.list_null);
		sale_detail_sv = findViewById(R.id.sale_detail_sv);
		loading = (LinearLayout) findViewById(R.id.loading);
		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);

		share_view = findViewById(R.id.share_view);
		share_view.setOnClickListener(this);

		headViewpager = (MyViewPager) findViewById(R.id.headViewpager);
		// With more than one image loaded, each touch-down on the carousel calls the base
		// activity's setLimitFlingFinishOnlyTime(true); with one image, or before data arrives,
		// nothing is changed.
		headViewpager.setCallback(new MyViewPager.Callback()
		{

			@Override
			public void onDispatchTouchDown()
			{
				if (specDetailBean != null && specDetailBean.getImages() != null && specDetailBean.getImages().size() > 1)
				{
					setLimitFlingFinishOnlyTime(true);
				}
			}
		});
		headViewpager.setAutoAnim(false);
		// Keeps three pages on each side of the current one alive, so nearby carousel images are
		// not reloaded on every swipe.
		headViewpager.setOffscreenPageLimit(3);

		headViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				if (specDetailBean != null && specDetailBean.getImages() != null && !specDetailBean.getImages().isEmpty())
				{
					// The adapter reports many virtual pages, so the real image index is the page
					// modulo the image count; with 3 images, page 16 gives 16 % 3 = 1, which
					// lights dot 1 and darkens the previously lit one.
					int pos = position % specDetailBean.getImages().size();
					if (pos == formerLightIndex)
					{
						return;
					}
					((ImageView) headViewIndexViews.get(formerLightIndex)).setImageResource(R.drawable.loop_dark_point);
					((ImageView) headViewIndexViews.get(pos)).setImageResource(R.drawable.loop_light_point);
					formerLightIndex = pos;

					try
					{
						if (pagerAdapter != null)
						{
							// Asks the adapter to set up the image at the selected real index;
							// failures are only printed, so the dot update above still stands.
							pagerAdapter.setupPagerImg(specDetailBean.getImages().get(pos));
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		});
		headViewIndex = (LinearLayout) findViewById(R.id.headViewIndex);
		name_text = (MyTextView) findViewById(R.id.name_text);
		webview_layout = (RelativeLayout) findViewById(R.id.detail_webview_layout);

		// Built in code and not inflated, so it is added to webview_layout only after a
		// description has been loaded, and onDestroy removes and destroys it explicitly.
		webView = new WebView(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		webView.setLayoutParams(layoutParams);
		webView.setFocusable(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.requestFocus();

		// A plain WebViewClient keeps link clicks inside this WebView instead of passing them to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());

		webView.setWebChromeClient(new WebChromeClient());

		add_msg = findViewById(R.id.add_msg);
		add_msg.setOnClickListener(this);
		add_msg_text = (MyTextView) findViewById(R.id.add_msg_text);
		goto_link = findViewById(R.id.goto_link);
		goto_link.setOnClickListener(this);
		bottom_action_container = findViewById(R.id.bottom_action_container);

		// Must run after mWeiboShareAPI is created above, because it asks the API whether the
		// Weibo client is installed.
		setupShareViews();

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));

		name_text.setLineSpacing(DensityUtil.tranSize(12), 1f);

		// Runs last because the worker thread and its posted runnables use the views found above.
		loadData();

	}

	/**
	 * Finds the share-sheet views, wires their clicks, rearranges buttons according to which
	 * clients are installed, and builds the 200 ms slide and fade animations used by
	 * hideOrShowChooseShareTypeViews.
	 */
	private void setupShareViews()
	{
		sale_share = findViewById(R.id.sale_share);
		sale_share_bg = findViewById(R.id.sale_share_bg);
		sale_share_action_views = findViewById(R.id.sale_share_action_views);
		sale_share_action_views.setOnClickListener(this);
		sale_share_qzone_ll = findViewById(R.id.sale_share_qzone_ll);
		sale_share_qzone_ll.setOnClickListener(this);
		sale_share_qq_ll = findViewById(R.id.sale_share_qq_ll);
		sale_share_qq_ll.setOnClickListener(this);
		sale_share_weibo_ll = findViewById(R.id.sale_share_weibo_ll);
		sale_share_weibo_ll.setOnClickListener(this);
		sale_share_weixin_rl = findViewById(R.id.sale_share_weixin_rl);
		sale_share_pengyouquan_ll = findViewById(R.id.sale_share_pengyouquan_ll);
		sale_share_pengyouquan_ll.setOnClickListener(this);
		sale_share_weixin_ll = findViewById(R.id.sale_share_weixin_ll);
		sale_share_weixin_ll.setOnClickListener(this);
		sale_share_tempview = findViewById(R.id.sale_share_tempview);

		// Without WeChat, both WeChat buttons are hidden and the Qzone and Weibo buttons are moved
		// out of their parents into sale_share_weixin_rl. Each view must be detached first,
		// because addView rejects a child that already has a parent.
		if (!WeixinUtils.isWeixinInstalled(this))
		{
			sale_share_weixin_ll.setVisibility(View.GONE);
			sale_share_pengyouquan_ll.setVisibility(View.GONE);

			((ViewGroup) sale_share_qzone_ll.getParent()).removeView(sale_share_qzone_ll);
			((ViewGroup) sale_share_weixin_rl).addView(sale_share_qzone_ll);
			((ViewGroup) sale_share_weibo_ll.getParent()).removeView(sale_share_weibo_ll);
			((ViewGroup) sale_share_weixin_rl).addView(sale_share_weibo_ll);
		}

		// This runs after any move above, so when Weibo is missing or too old its button is hidden
		// wherever it now sits, along with sale_share_tempview.
		if (!mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.isWeiboAppSupportAPI())
		{
			sale_share_weibo_ll.setVisibility(View.GONE);
			sale_share_tempview.setVisibility(View.GONE);
		}

		// Slides the panel from one of its own heights below its place up to rest; the hide
		// animation below reverses it.
		bottomShowToolbarAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1,
				Animation.RELATIVE_TO_SELF, 0);
		bottomShowToolbarAnim.setDuration(200);

		bottomHideToolbarAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		bottomHideToolbarAnim.setDuration(200);
		// sale_share stays VISIBLE while the slide-out plays and is set to GONE only here. Until
		// this runs, hideOrShowChooseShareTypeViews still treats the sheet as shown.
		bottomHideToolbarAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				sale_share.setVisibility(View.GONE);
			}
		});

		alphaShowAnim = new AlphaAnimation(0, 1);
		alphaShowAnim.setDuration(200);
		alphaHideAnim = new AlphaAnimation(1, 0);
		alphaHideAnim.setDuration(200);
	}

	/**
	 * Acts only when the requested state differs from the current one, so showing an open sheet or
	 * hiding a closed one does nothing.
	 */
	public void hideOrShowChooseShareTypeViews(boolean isHide)
	{
		// The sheet becomes visible at once so the slide-in and the background fade are seen.
		if (!isHide && sale_share.getVisibility() == View.GONE)
		{
			sale_share_action_views.startAnimation(bottomShowToolbarAnim);
			sale_share.setVisibility(View.VISIBLE);
			sale_share_bg.startAnimation(alphaShowAnim);
		}
		else if (isHide && sale_share.getVisibility() == View.VISIBLE)
		{
			// sale_share is hidden when the hide animation ends
			sale_share_action_views.startAnimation(bottomHideToolbarAnim);
			sale_share_bg.startAnimation(alphaHideAnim);
		}
	}

	private void loadData()
	{
		// Cache read, cached render and network refresh run one after another on a single worker
		// thread, so cached content appears first and the network result replaces it only if it
		// differs.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (MMUtils.writeLock)
				{
					JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
					// The key turns underscores in type into dots, so type "a_b" reads the entry
					// for "a.b"; refresh writes under the same key.
					jsonString = dao.getJSONContentString(CodeConst.getSaleDetailUrl(uid, itemid, type.replace("_", "."), null));
					dao.close();
				}
				// With no cache, jsonString is null, specDetailBean stays null, and the render
				// only hides the loading view.
				setupViewGroup();
				refresh();
			}
		}).start();

	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// MobclickAgent.onResume and onPause are paired on each resume and pause for the analytics
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Called from the worker thread in loadData and refresh. It parses jsonString when it has
	 * content and then posts the render.
	 */
	void setupViewGroup()
	{

		MMUtils.assertInThread();

		// Null or empty JSON leaves any previously parsed specDetailBean in place, so the render
		// repeats the last good data.
		if (!TextUtils.isEmpty(jsonString))
		{
			specDetailBean = JsonManager.parserSpecDetailJson(jsonString);
		}

		setupSpecViews();
	}

	private void setupSpecViews()
	{

		MMUtils.assertInThread();
		// View changes must happen on the main thread, so the whole render is posted there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// With no data, only the loading view is hidden; refresh later decides whether
					// list_null is shown.
					if (specDetailBean != null)
					{
						bottom_action_container.setVisibility(View.VISIBLE);
						sale_detail_sv.setVisibility(View.VISIBLE);
						share_view.setVisibility(View.VISIBLE);

						EntryDetail entryDetail = new EntryDetail();
						// The casts require the bean's image lists to be ArrayList instances.
						entryDetail.images = (ArrayList<String>) specDetailBean.getImages();
						entryDetail.images_l = (ArrayList<String>) specDetailBean.getImages_l();

						pagerAdapter = new SaleDetailPagerAdapter(SpecDetailActivity.this, entryDetail, headViewpager);
						int count = specDetailBean.getImages().size();
						// One image gets a single non-looping page. More images get count × 1000
						// virtual pages and start at page count × 5 so the user can swipe either
						// way. With 4 images that is 4000 pages starting at page 20, and 20 % 4 =
						// 0 matches the first dot being lit.
						if (count == 1)
						{
							headViewpager.setCount(1);
							pagerAdapter.setSize(1);
						}
						else
						{
							headViewpager.setCount(count * 1000);
							pagerAdapter.setSize(count * 1000);
						}
						headViewpager.setAdapter(pagerAdapter);

						if (count != 1)
						{
							headViewpager.setCurrentItem(count * 5);
						}

						// A render can happen twice (cache, then network), so the dot list and
						// container are cleared before being rebuilt.
						if (headViewIndexViews == null)
						{
							headViewIndexViews = new ArrayList<View>();
						}
						headViewIndexViews.clear();

						headViewIndex.removeAllViews();
						formerLightIndex = 0;

						LayoutInflater inflater = getLayoutInflater();
						LinearLayout.LayoutParams lp =
								new LinearLayout.LayoutParams(
										LayoutConst.list_loop_point_width, LayoutConst.list_loop_point_height);
						lp.leftMargin = LayoutConst.list_loop_point_left_margin;
						lp.rightMargin = LayoutConst.list_loop_point_right_margin;
						// One dot per real image; only index 0 starts lit, matching
						// formerLightIndex.
						for (int i = 0; i < count; i++)
						{
							ImageView iv = (ImageView) inflater.inflate(R.layout.list_pager_point, null);
							iv.setLayoutParams(lp);
							if (i == formerLightIndex)
							{
								iv.setImageResource(R.drawable.loop_light_point);
							}
							else
							{
								iv.setImageResource(R.drawable.loop_dark_point);
							}
							headViewIndex.addView(iv);
							headViewIndexViews.add(iv);

						}

						title_text.setText(specDetailBean.getTitle());
						name_text.setText(specDetailBean.getTitle());

						// An empty description shows a toast but is still loaded, which leaves the
						// WebView blank.
						if (TextUtils.isEmpty(specDetailBean.getDesc()))
						{
							Toast.makeText(SpecDetailActivity.this, "内容错误", Toast.LENGTH_SHORT).show();
						}
						// A null base URL loads the HTML string directly as UTF-8 text/html.
						webView.loadDataWithBaseURL(null, specDetailBean.getDesc(), "text/html", "utf-8", null);
						// The second render must not add the WebView again, since addView throws
						// for a child that already has a parent.
						if (webView.getParent() == null)
						{
							webview_layout.addView(webView);
						}
					}
					// Runs whether or not data exists, so the spinner from refresh always ends
					// here or in refresh itself.
					loading.setVisibility(View.GONE);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on the worker thread after the cached render. Offline, it hides the spinner and shows a
	 * network-error tip. Online, it fetches the detail, caches and re-renders a changed result,
	 * then shows or hides the empty view.
	 */
	private void refresh()
	{
		AppUtils.updateRate();
		if (!NetUtils.checkNetWorkStatus(this))
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					loading.setVisibility(View.GONE);
					TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		}
		else
		{
			// Guards against overlapping refreshes; the flag is cleared at the end of this branch.
			if (!isLoading)
			{
				isLoading = true;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						loading.setVisibility(View.VISIBLE);
					}
				});

				boolean isDataUpdated = false;
				// The request URL comes from getSpecDetail, but the response is stored under the
				// getSaleDetailUrl cache key read by loadData.
				String jsonStringWeb = HttpUtil.request(CodeConst.getSpecDetail(itemid, detail_category, type.replace("_", ".")));
				// Only a non-null response that differs from the current JSON is accepted. A
				// failed request keeps the cached data, and an identical response avoids a
				// needless re-render.
				if ((null == jsonString && null != jsonStringWeb) || (null != jsonString && null != jsonStringWeb && !jsonString.equals(jsonStringWeb)))
				{
					jsonString = jsonStringWeb;
					// The cache write holds the same lock as the read in loadData and the reminder
					// lookup in onActivityResult.
					synchronized (MMUtils.writeLock)
					{
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getSaleDetailUrl(uid, itemid, type.replace("_", "."), null), jsonStringWeb);
						jsonCacheDao.close();
						isDataUpdated = true;
					}

				}
				// Without new data nothing is re-rendered, so only the spinner is hidden here.
				if (isDataUpdated)
				{
					setupViewGroup();
				}
				else
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							loading.setVisibility(View.GONE);
						}
					});

				}

				isLoading = false;
				// Posted after any render post, so list_null reflects whether any data, cached or
				// fresh, was parsed.
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (specDetailBean != null)
						{
							list_null.setVisibility(View.GONE);
						}
						else
						{
							list_null.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	/**
	 * Loads a blank page, detaches the WebView, stops it and destroys it; exceptions are only
	 * printed, so super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy()
	{
		try
		{
			webView.loadUrl("about:blank");
			if (webView != null)
			{
				webview_layout.removeView(webView);
				webView.stopLoading();
				webView.destroy();
				webView = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Dispatches by view identity across the toolbar, the share-sheet buttons, the reminder button
	 * and the link button.
	 */
	@Override
	public void onClick(View v)
	{
		if (v == back_view)
		{
			finish();
			// The slide animation is applied right after finish so the page leaves to the right.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		else if (v == share_view)
		{
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share);
			hideOrShowChooseShareTypeViews(false);
		}
		else if (v == sale_share_action_views)
		{
			// A tap on the panel container that lands outside its share buttons closes the sheet.
			hideOrShowChooseShareTypeViews(true);
		}
		else if (v == sale_share_qq_ll)
		{
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_qq);
			hideOrShowChooseShareTypeViews(true);
			// One QQUtils instance is created on first use and shared by the QQ friend and Qzone
			// paths.
			if (qqUtils == null)
			{
				qqUtils = new QQUtils(this);
			}
			// Login runs on the main thread through the handler. A fresh login and an existing
			// session both lead to sendQQFriend; the other callbacks are ignored.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					qqUtils.login(CodeConst.QQ_APP_ID, new QQUtils.LoginCallBack()
					{

						@Override
						public void loginSuccess()
						{
							sendQQFriend();
						}

						@Override
						public void loginFailed()
						{
							TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_login_fail));
							topTipDialog.show();
						}

						@Override
						public void alreadyLogin()
						{
							sendQQFriend();
						}

						@Override
						public void getLoginResultFailed()
						{
						}

						@Override
						public void getUserInfoSuccess()
						{
						}

						@Override
						public void getUserInfoFailed()
						{
						}

						@Override
						public void getWeiboInfoSuccess()
						{
						}

						@Override
						public void getWeiboInfoFailed()
						{
						}
					});
				}
			});
		}
		else if (v == sale_share_weibo_ll)
		{
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_weibo);

			hideOrShowChooseShareTypeViews(true);

			// The thread only posts to the handler, so the login check, the login itself and the
			// send all run on the main thread.
			if (sinaUtils == null)
			{
				sinaUtils = new SinaUtils(this, handler);
			}
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (sinaUtils.isLogin())
							{
								sendSinaWeiboV2();
							}
							else
							{

								// When not logged in, a successful login goes straight to the
								// share, while a failure or a dismissed login dialog shows a tip
								// instead.
								sinaUtils.Login(CodeConst.SINA_CONSUMER_KEY, CodeConst.SINA_CONSUMER_SECRET, CodeConst.SINA_REDIRECT_URL, new SinaUtils.LoginCallBack()
								{
									@Override
									public void LoginSuccess(String uid, String token, String expires)
									{
										sendSinaWeiboV2();
									}

									@Override
									public void LoginFailed()
									{
										TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_login_fail));
										topTipDialog.show();
									}

									@Override
									public void OnDismiss()
									{
										TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_dismiss));
										topTipDialog.show();
									}
								}, null);
							}
						}
					});
				}
			}).start();
		}
		else if (v == sale_share_weixin_ll)
		{
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_weixin);
			hideOrShowChooseShareTypeViews(true);
			// 0: WeChat session
			sendWeixin(0);
		}
		else if (v == sale_share_qzone_ll)
		{
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_qqzone);
			hideOrShowChooseShareTypeViews(true);
			if (qqUtils == null)
			{
				qqUtils = new QQUtils(this);
			}
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					qqUtils.login(CodeConst.QQ_APP_ID, new QQUtils.LoginCallBack()
					{

						@Override
						public void loginSuccess()
						{
							sendQQZone();
						}

						@Override
						public void loginFailed()
						{
							TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_login_fail));
							topTipDialog.show();
						}

						@Override
						public void alreadyLogin()
						{
							sendQQZone();
						}

						@Override
						public void getUserInfoSuccess()
						{
						}

						@Override
						public void getUserInfoFailed()
						{
						}

						@Override
						public void getLoginResultFailed()
						{
						}

						@Override
						public void getWeiboInfoSuccess()
						{
						}

						@Override
						public void getWeiboInfoFailed()
						{
						}
					});
				}
			});
		}
		else if (v == sale_share_pengyouquan_ll)
		{
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_weixin_pengyouquan);
			hideOrShowChooseShareTypeViews(true);
			// 1: WeChat moments
			sendWeixin(1);
		}
		else if (v == add_msg)
		{
			// In this method the button only records an analytics event; reminder results are
			// handled in onActivityResult.
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_remind);
		}
		else if (v == goto_link)
		{
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_link);
			// Opens InnerHrefAct with the address from the Intent_go_url extra.
			Intent intent = new Intent(SpecDetailActivity.this, InnerHrefAct.class);
			intent.putExtra(InnerHrefAct.Intent_Key_url, url);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * The first back press closes the open share sheet, or else finishes with the slide-back
	 * animation. Key repeats and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (sale_share.getVisibility() == View.VISIBLE)
			{
				hideOrShowChooseShareTypeViews(true);
			}
			else
			{
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
		else
		{
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * price holds hundredths, so "12345" gives 123.45 rounded half-up to "123.45" plus the
	 * currency string, and 123 as the whole-unit value. A null or non-numeric price throws, the
	 * exception is caught, and the result is the empty string.
	 */
	private String getShareContent()
	{
		String shareContent = "";
		try
		{
			float currencyPrice = Float.valueOf(price) / 100;
			BigDecimal currencyPriceBigDecimal = new BigDecimal(currencyPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
			String currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_DEFAULT);
			// With rate fixed at 1, the second value is the same price rounded to whole units.
			float rate = 1;
			float currentPrice = Float.valueOf(price) / 100 * rate;
			BigDecimal currentPriceBigDecimal = new BigDecimal(currentPrice).setScale(0, BigDecimal.ROUND_HALF_UP);
			shareContent = getString(R.string.discount_detail_share_content_def, currencyPriceString, currentPriceBigDecimal);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return shareContent;
	}

	/**
	 * With a Weibo client that supports the API, it sends through the SDK: a multi-message with
	 * image when the reported API level is at least 10351, otherwise a text-only message. Without
	 * a capable client, sinaUtils.send posts the text and reports through SinaSendCallback.
	 */
	private void sendSinaWeiboV2()
	{
		if (sinaUtils != null)
		{
			if (mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI())
			{
				if (mWeiboShareAPI.getWeiboAppSupportAPI() >= 10351)
				{
					sendMultiMessage();
				}
				else
				{
					sendSingleMessage();
				}
			}
			else
			{
				sinaUtils.send(getString(R.string.discount_detail_share_content_weibo, specDetailBean.getTitle(), getShareContent(), specDetailBean.getShareurl()), new SinaSendCallback());
			}
		}
	}

	/**
	 * 创建多媒体（图片）消息。
	 */
	private ImageObject getImageObj()
	{
		// Uses the bitmap of the adapter's first image view, or returns null when the adapter has
		// no images, so callers must allow a text-only message.
		ImageObject imageObject = null;
		if (pagerAdapter != null && pagerAdapter.getImgCount() > 0)
		{
			imageObject = new ImageObject();
			BitmapDrawable bitmapDrawable = (BitmapDrawable) pagerAdapter.getImg(0).getDrawable();
			imageObject.setImageObject(bitmapDrawable.getBitmap());
		}

		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息。
	 */
	private WebpageObject getWebpageObj()
	{
		// Builds a webpage object with a fresh GUID, the title, the share text, the first image as
		// thumbnail when one is available, and the share URL as its target.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = specDetailBean.getTitle();
		mediaObject.description = getShareContent();
		if (pagerAdapter != null && pagerAdapter.getImgCount() > 0)
		{

			try
			{
				mediaObject.setThumbImage((((BitmapDrawable) pagerAdapter.getImg(0).getDrawable()).getBitmap()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		mediaObject.actionUrl = specDetailBean.getShareurl();
		return mediaObject;
	}

	/**
	 * 发送新浪微博
	 */
	private void sendMultiMessage()
	{
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = getString(R.string.discount_detail_share_content_weibo, specDetailBean.getTitle(), getShareContent(), specDetailBean.getShareurl());
		weiboMessage.textObject = textObject;

		ImageObject imageObject = getImageObj();
		// The image is attached only when one is loaded; otherwise the message carries text alone.
		if (imageObject != null)
		{
			weiboMessage.mediaObject = imageObject;
		}
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 发送新浪微博
	 */
	private void sendSingleMessage()
	{
		// Used for clients below the multi-message threshold; only the text, which already
		// contains the share URL, is sent.
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		textObject.text = getString(R.string.discount_detail_share_content_weibo, specDetailBean.getTitle(), getShareContent(), specDetailBean.getShareurl());
		weiboMessage.mediaObject = textObject;
		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * type picks the WeChat target as chosen by the callers. The thread only posts to the handler,
	 * so bitmap lookup and the send run on the main thread; the bitmap is null when no image is
	 * loaded or the cast fails.
	 */
	private void sendWeixin(final int type)
	{

		if (weixinUtils == null)
		{
			weixinUtils = new WeixinUtils(this, CodeConst.WEIXIN_APP_ID);
		}

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Bitmap bitmap = null;
						if (pagerAdapter != null && pagerAdapter.getImgCount() > 0)
						{

							try
							{
								bitmap = (((BitmapDrawable) pagerAdapter.getImg(0).getDrawable()).getBitmap());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						weixinUtils.sendWeixinWebpage(type, specDetailBean.getTitle(), getShareContent(), bitmap, specDetailBean.getShareurl(), new WeixinUtils.Callback()
						{
							@Override
							public void sendSuccess()
							{
								// Success only records the analytics event; failure and an
								// unsupported target show tips on the main thread.
								MobclickAgent.onEvent(SpecDetailActivity.this, UmengConst.ID_sum_detail_share_success);
							}

							@Override
							public void sendFailed()
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_fail));
										topTipDialog.show();
									}
								});
							}

							@Override
							public void notSupported()
							{
								handler.post(new Runnable()
								{
									@Override
									public void run()
									{
										TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_weixin_pengyouquang_nosupport));
										topTipDialog.show();
									}
								});
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * Qzone takes the first image as a URL rather than a bitmap, and passes an empty string when
	 * there are no images. Its argument order is title, share URL, text, image, which differs from
	 * sendQQFriend.
	 */
	private void sendQQZone()
	{
		if (qqUtils != null)
		{
			String imageUrl = "";
			if (specDetailBean.getImages() != null && !specDetailBean.getImages().isEmpty())
			{
				imageUrl = specDetailBean.getImages().get(0);
			}
			qqUtils.sendQQZone(specDetailBean.getTitle(), specDetailBean.getShareurl(), getShareContent(), imageUrl, new QQUtils.SendCallBack()
			{
				@Override
				public void sendSuccess()
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, true, getString(R.string.discount_detail_share_success));
							topTipDialog.show();
							MobclickAgent.onEvent(SpecDetailActivity.this, UmengConst.ID_sum_detail_share_success);
						}
					});
				}

				@Override
				public void sendFailed()
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_fail));
							topTipDialog.show();
						}
					});
				}
			});
		}
	}

	private void sendQQFriend()
	{
		if (qqUtils != null)
		{
			String imageUrl = "";
			if (specDetailBean.getImages() != null && !specDetailBean.getImages().isEmpty())
			{
				imageUrl = specDetailBean.getImages().get(0);
			}
			// Argument order here is share URL, title, image URL, text.
			qqUtils.sendQQFriend(specDetailBean.getShareurl(), specDetailBean.getTitle(), imageUrl, getShareContent(), new QQUtils.SendCallBack()
			{
				@Override
				public void sendSuccess()
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, true, getString(R.string.discount_detail_share_success));
							topTipDialog.show();
							MobclickAgent.onEvent(SpecDetailActivity.this, UmengConst.ID_sum_detail_share_success);
						}
					});
				}

				@Override
				public void sendFailed()
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false, getString(R.string.discount_detail_share_fail));
							topTipDialog.show();
						}
					});
				}
			});
		}
	}

	/**
	 * First forwards the result to the Weibo SSO handler when a login is in progress. Then, only
	 * for request code 1820 with RESULT_OK, it reloads the reminder for itemid under the write
	 * lock and uses its presence to judge success.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (sinaUtils != null && sinaUtils.getSsoHandler() != null)
		{
			sinaUtils.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}

		if (requestCode == 1820 && RESULT_OK == resultCode)
		{
			PriceRemindBean temp;
			synchronized (MMUtils.writeLock)
			{
				PriceRemindDao dao = new PriceRemindDao(CodeConst.context, true);
				temp = dao.getPriceRemindBean(itemid);
				dao.close();
			}
			// No stored reminder means the action failed; the message depends on the previous
			// modify value, and the button returns to "add" wording.
			if (temp == null)
			{
				if (modify)
				{
					TopTipDialog tipDialog = new TopTipDialog(this, true, "修改失败");
					tipDialog.show();
				}
				else
				{
					TopTipDialog tipDialog = new TopTipDialog(this, true, "添加失败");
					tipDialog.show();
				}
				modify = false;
				add_msg_text.setText(R.string.discount_detail_add_msg_discount_text);
			}
			else
			{
				// A stored reminder means success; modify becomes true so the next result is
				// reported as a modification, and the button shows "modify" wording.
				if (modify)
				{
					TopTipDialog tipDialog = new TopTipDialog(this, true, "修改成功");
					tipDialog.show();
				}
				else
				{
					TopTipDialog tipDialog = new TopTipDialog(this, true, "添加成功");
					tipDialog.show();
				}
				modify = true;
				add_msg_text.setText(R.string.discount_detail_modify_msg_discount_text);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Callback for the fallback Weibo send in sendSinaWeiboV2; both results post to the handler so
	 * the dialogs are built on the main thread.
	 */
	class SinaSendCallback implements SinaUtils.SendCallBack
	{

		@Override
		public void SendSuccess()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, true,
							getString(R.string.discount_detail_share_success));
					topTipDialog.show();
					MobclickAgent.onEvent(SpecDetailActivity.this, UmengConst.ID_sum_detail_share_success);
				}
			});

		}

		@Override
		public void SendFailed()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					TopTipDialog topTipDialog = new TopTipDialog(SpecDetailActivity.this, false,
							getString(R.string.discount_detail_share_fail));
					topTipDialog.show();
				}
			});

		}
	}

	/**
	 * Assigned in onCreate before setupShareViews reads it; every later Weibo call depends on that
	 * order.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Filled from the category extra in onCreate, which decides whether link_url is read.
	 */
	private String category = "";

	/**
	 * Success shows a tip and logs the share event, cancel shows a tip, and failure shows a tip
	 * with the SDK's error message appended; other codes are ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp)
	{
		// 0: success, 1: canceled, 2: failed
		switch (baseResp.errCode)
		{
		case 0:
			TopTipDialog topTipDialog = new TopTipDialog(this, true,
					this.getString(R.string.weibosdk_demo_toast_share_success));
			topTipDialog.show();
			MobclickAgent.onEvent(SpecDetailActivity.this, UmengConst.ID_sum_detail_share_success);
			break;
		case 1:

			TopTipDialog topTipDialog1 = new TopTipDialog(this, false,
					this.getString(R.string.weibosdk_demo_toast_share_canceled));
			topTipDialog1.show();
			break;
		case 2:
			TopTipDialog topTipDialog2 = new TopTipDialog(this, false,
					this.getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg);
			topTipDialog2.show();
			break;
		default:
			break;
		}
	}

}
