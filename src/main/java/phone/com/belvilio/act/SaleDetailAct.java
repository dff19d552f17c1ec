/*
 * Shows the detail screen for one deal: cached JSON for the item and the user's favourites is read
 * on a background thread and drawn, then a fresh copy is fetched, stored and drawn again when it
 * differs. Control runs loadData, then setupViewGroup, then loadChshop on another thread (shop
 * offer, sub-class offers, like state), then setupChshop and setupViews on the UI thread, which
 * fill the price text, tags, images, price-history chart and reminder state and start the
 * hot-comment load. Fields such as bean, price, chshop_info and subClassBeans are written by
 * background threads and read on the UI thread. Every cache or reminder DAO access is wrapped in
 * MMUtils.writeLock. A share panel sends the item to QQ, Qzone, Weibo or WeChat, and results come
 * back through callbacks, onActivityResult and onResponse.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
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
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.MyUtil.BitmapCache;
import phone.com.belvilio.adapter.HotCommentAdapter;
import phone.com.belvilio.adapter.SaleDetailPagerAdapter;
import phone.com.belvilio.api.Api;
import phone.com.belvilio.api.ApiClient;
import phone.com.belvilio.bean.ChshopInfo;
import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.bean.Curve;
import phone.com.belvilio.bean.EntryDetail;
import phone.com.belvilio.bean.HotBrandBean;
import phone.com.belvilio.bean.HotCommentResp;
import phone.com.belvilio.bean.HotCommentRespRsm;
import phone.com.belvilio.bean.OnlineShopBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.bean.SpecDetailBean;
import phone.com.belvilio.bean.SubClassBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.db.PriceRemindDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.DateUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.util.TaskUtils;
import phone.com.belvilio.view.ChartView;
import phone.com.belvilio.view.FixedListView;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.MyViewPager;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can deliver share results to onResponse, both
 * from onCreate after a restore and from onNewIntent.
 */
public class SaleDetailAct extends CommonAct implements OnClickListener, IWeiboHandler.Response {

	/**
	 * Intent extra keys that callers fill before starting this screen; onCreate reads the item id,
	 * article id, type, price and category through them.
	 */
	public static String Intent_Key_itemid = "Intent_Key_itemid";
	public static String Intent_Key_articleid = "Intent_Key_articleid";
	public static String Intent_Key_type = "Intent_Key_type";
	public static String Intent_Key_price = "Intent_Key_price";
	public static String Intent_Key_category = "Intent_Key_category";
	/**
	 * Read only when the category extra equals the message category; for any other category
	 * link_url stays empty when goto_link passes it on.
	 */
	public static String Intent_Key_url = "Intent_Key_url";
	/**
	 * Created while the activity is constructed on the main thread, so every Runnable posted to it
	 * from the worker threads below runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private MyViewPager headViewpager;
	private LinearLayout headViewIndex;
	private SaleDetailPagerAdapter pagerAdapter;
	/**
	 * Index of the dot currently lit under the header pager, kept in the range 0 to
	 * images.size()-1 and reset to 0 each time setupViews rebuilds the dots.
	 */
	private int formerLightIndex = 0;
	private ArrayList<View> headViewIndexViews;
	/**
	 * Parsed detail, null until setupViewGroup parses cached or fetched JSON; refresh shows the
	 * empty view while it stays null, and most share and navigation handlers read its fields.
	 */
	private EntryDetail bean;
	PriceRemindBean priceRemindBean;
	private View sale_detail_sv;
	LinearLayout loading;
	/**
	 * True when a price reminder already exists for this item; it selects the add or modify button
	 * text and is passed to the reminder screen as "from_modify".
	 */
	boolean modify = false;
	private MyTextView title_text;
	private View back_view;
	private View share_view;
	/**
	 * Detail JSON last read from the cache or network; refresh compares it with the network copy
	 * to decide whether to store and re-parse.
	 */
	private String jsonString = null;
	private String likeJsonString = null;
	/**
	 * Sub-class JSON from the cache, replaced in loadChshop only when a network copy parses to at
	 * least one entry.
	 */
	private String SubJsonString = null;
	private MyAsyncImageLoader asyncImageLoader;
	/**
	 * Set while refresh is fetching, so a second call returns early instead of issuing the same
	 * request twice.
	 */
	private boolean isLoading = false;
	private boolean isLike = false;
	private Set<String> FavIDList = new HashSet<String>();
	private String uid = "";
	private String itemid = "";
	private String articleid = null;
	private String type = "";
	/**
	 * Price string from the intent; setupViewGroup overwrites it from the parsed detail when
	 * priceIsEmpty accepts it, and later code divides it by 100 as a value in hundredths.
	 */
	private String price = "";
	private String detail_category = "";
	private String link_url = "";
	/**
	 * Comparison shop offer parsed in loadChshop; when null, setupChshop hides the shop panel and
	 * the share text uses the plain price sentence.
	 */
	private ChshopInfo chshop_info = null;
	/**
	 * Assigned only in setupChshop, to the cheapest sub-class, and only when price is "-1" and the
	 * sub-class list has entries.
	 */
	private SubClassBean subClassBean = null;
	private List<SubClassBean> subClassBeans = new ArrayList<SubClassBean>();
	private SpecDetailBean specDetailBean;

	private MyTextView name_text, price_text, pricedesc_text;
	private View tags_container;
	private LinearLayout tags_ll;
	private View shop_line;
	private View chshop_container;
	private View subclass_container;
	private View subclass_list;
	private ImageView subclass_iv;
	private MyTextView subclass_title;
	private MyTextView subclass_price_title;
	private MyTextView subclass_price_text;
	private MyTextView subclass_tip;
	private MyTextView chshop_price_text;
	private MyTextView chshop_price_desc_text;
	private MyTextView desc_title, desc_content;
	private MyTextView brand_title, brand_content;
	private LinearLayout images_ll;
	private View history_price_ll;
	private RelativeLayout more_goods_layout;
	private View add_msg;
	private MyTextView add_msg_text;
	private View add_like;
	private ImageView add_like_img;
	private View goto_link;
	private View bottom_action_container;
	private View more_img;
	/**
	 * Title, name and numeric second code of the tag whose first code is "0002"; when several tags
	 * carry that code the last one wins, and more_goods_layout uses these values to open the brand
	 * search.
	 */
	private String more_tag_title;
	private String more_tag_name;
	private int more_tag2;
	// 分享 start

	private QQUtils qqUtils;
	/**
	 * Share helpers, each created lazily on its first use and then reused for later shares.
	 */
	private SinaUtils sinaUtils;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private WeixinUtils weixinUtils;
	/**
	 * Share panel views; setupShareViews may move the Qzone and Weibo entries into
	 * sale_share_weixin_rl when WeChat is not installed.
	 */
	private View sale_share, sale_share_qzone_ll, sale_share_weibo_ll, sale_share_weixin_ll, sale_share_qq_ll, sale_share_bg, sale_share_pengyouquan_ll,
			sale_share_action_views, sale_share_weixin_rl, sale_share_tempview;
	/**
	 * Slide and fade animations of the share panel; the hide slide sets sale_share to GONE only
	 * when it ends.
	 */
	private Animation bottomShowToolbarAnim, bottomHideToolbarAnim;
	private AlphaAnimation alphaShowAnim, alphaHideAnim;

	// 分享 end

	private View list_null;

	private String category = "";

	// 价格

	private float MyPrice = 0;

	/**
	 * Maps a tag's shown title to its first code; tag clicks look the code up by the shown text,
	 * so two tags with the same title share the code of the later one.
	 */
	private HashMap<String, String> TagMap = new HashMap<String, String>();

	private List<Integer> SubPrice = new ArrayList<Integer>();

	private View commentBox;
	private View commentLine;
	private FixedListView commentListView;
	private View moreComment; // 查看更多评论
	private TextView addCommentText, addLikeText; // 添加评论 添加喜欢
	private View addCommentBox; // 添加评论View
	private TextView commentTitle;

	private ImageView addCommentImg;

	private HotCommentAdapter commentAdapter;

	/**
	 * Latest hot-comment task, kept so onDestroy can cancel it.
	 */
	private LoadCommentsTask loadCommentsTask;

	/**
	 * Opens the comments screen that replies to the tapped comment, passing the row id as the
	 * referenced comment id with its author's nick name; a null item does nothing.
	 */
	private AdapterView.OnItemClickListener mOnCommentItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Comment bean = (Comment) commentAdapter.getItem(position);
			if (bean == null) {
				return;
			}
			gotoCommentsPage(id, bean.getNick_name());

		}

	};

	private Api api;

	/**
	 * Order matters: the Weibo API is registered before setupShareViews, which asks it whether the
	 * app is installed, and loadData runs last because its worker threads post into views found
	 * above.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_detail);
		api = ApiClient.getInstance(getApplicationContext());
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, CodeConst.SINA_CONSUMER_KEY);
		mWeiboShareAPI.registerApp();
		// After the activity is recreated, the Weibo SDK may carry a pending share result in the
		// intent, so it is handed to onResponse.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		itemid = getIntent().getStringExtra(Intent_Key_itemid);
		articleid = getIntent().getStringExtra(Intent_Key_articleid);
		type = getIntent().getStringExtra(Intent_Key_type);
		price = getIntent().getStringExtra(Intent_Key_price);
		detail_category = getIntent().getStringExtra(Intent_Key_category);
		category = getIntent().getStringExtra(CodeConst.category_type);
		// equals is called on the category extra, so callers must always supply
		// CodeConst.category_type.
		if (category.equals(CodeConst.category_type_message)) {
			link_url = getIntent().getStringExtra(Intent_Key_url);
		}
		asyncImageLoader = new MyAsyncImageLoader();

		initView();

		list_null = findViewById(R.id.list_null);
		sale_detail_sv = findViewById(R.id.sale_detail_sv);
		loading = (LinearLayout) findViewById(R.id.loading);
		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		share_view = findViewById(R.id.share_view);
		share_view.setOnClickListener(this);

		headViewpager = (MyViewPager) findViewById(R.id.headViewpager);
		// On touch-down, setLimitFlingFinishOnlyTime(true) is called only when there is more than
		// one image, because a single-image pager does not scroll.
		headViewpager.setCallback(new MyViewPager.Callback() {

			@Override
			public void onDispatchTouchDown() {
				if (bean == null || bean.images == null || bean.images.size() <= 1) {
					return;
				}
				setLimitFlingFinishOnlyTime(true);
			}
		});
		headViewpager.setAutoAnim(false);
		// Keeps three pages on each side alive so neighbouring images need no reload while
		// swiping.
		headViewpager.setOffscreenPageLimit(3);
		headViewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (bean == null || bean.images == null || bean.images.isEmpty()) {
					return;
				}
				// The pager holds images.size()*1000 pages, so a position wraps to an image index
				// by modulo; with 3 images, position 16 lights dot 1.
				int pos = position % bean.images.size();
				if (pos != formerLightIndex) {
					((ImageView) headViewIndexViews.get(formerLightIndex)).setImageResource(R.drawable.loop_dark_point);
					((ImageView) headViewIndexViews.get(pos)).setImageResource(R.drawable.loop_light_point);
					formerLightIndex = pos;
					// A failure in setupPagerImg is logged and ignored, so the dot highlight
					// already set stays in place.
					try {
						if (pagerAdapter != null) {
							pagerAdapter.setupPagerImg(bean.images.get(pos));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		headViewIndex = (LinearLayout) findViewById(R.id.headViewIndex);

		name_text = (MyTextView) findViewById(R.id.name_text);
		price_text = (MyTextView) findViewById(R.id.price_text);
		pricedesc_text = (MyTextView) findViewById(R.id.pricedesc_text);
		tags_container = findViewById(R.id.tags_container);
		tags_ll = (LinearLayout) findViewById(R.id.tags_ll);

		shop_line = findViewById(R.id.shop_line);
		chshop_container = findViewById(R.id.chshop_container);
		chshop_container.setOnClickListener(this);
		chshop_price_text = (MyTextView) findViewById(R.id.chshop_price_text);
		chshop_price_desc_text = (MyTextView) findViewById(R.id.chshop_price_desc_text);

		subclass_container = findViewById(R.id.subclass_container);
		subclass_list = findViewById(R.id.subclass_list);
		subclass_list.setOnClickListener(this);
		subclass_iv = (ImageView) findViewById(R.id.subclass_img);
		subclass_title = (MyTextView) findViewById(R.id.subclass_title);
		subclass_price_title = (MyTextView) findViewById(R.id.subclass_price_title);
		subclass_price_text = (MyTextView) findViewById(R.id.subclass_price_text);
		subclass_tip = (MyTextView) findViewById(R.id.subclass_tip);

		desc_title = (MyTextView) findViewById(R.id.desc_title);
		desc_content = (MyTextView) findViewById(R.id.desc_content);

		brand_title = (MyTextView) findViewById(R.id.brand_title);
		brand_content = (MyTextView) findViewById(R.id.brand_content);

		images_ll = (LinearLayout) findViewById(R.id.sale_detail_images_ll);
		history_price_ll = findViewById(R.id.history_price_ll);
		more_goods_layout = (RelativeLayout) findViewById(R.id.more_goods);
		more_goods_layout.setOnClickListener(this);
		add_msg = findViewById(R.id.add_msg);
		add_msg.setOnClickListener(this);
		add_like_img = (ImageView) findViewById(R.id.add_like_img);
		add_like = findViewById(R.id.add_like);
		add_like.setOnClickListener(this);
		add_msg_text = (MyTextView) findViewById(R.id.add_msg_text);
		goto_link = findViewById(R.id.goto_link);
		goto_link.setOnClickListener(this);
		bottom_action_container = findViewById(R.id.bottom_action_container);
		more_img = findViewById(R.id.more_img);
		// Scales the whole layout before the line spacings below are applied.
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));

		name_text.setLineSpacing(DensityUtil.tranSize(12), 1.0f);
		pricedesc_text.setLineSpacing(DensityUtil.tranSize(15), 1.0f);
		desc_content.setLineSpacing(DensityUtil.tranSize(15), 1.0f);
		brand_content.setLineSpacing(DensityUtil.tranSize(12), 1.0f);

		setupShareViews();
		loadData();

	}

	/**
	 * Finds the comment views; the list and its box stay hidden until refreshHotComments has
	 * comments to show.
	 */
	private void initView() {
		commentBox = findViewById(R.id.commentBox);
		commentLine = findViewById(R.id.commentLine);
		commentListView = (FixedListView) findViewById(R.id.commentListView);
		moreComment = findViewById(R.id.moreComment);
		moreComment.setOnClickListener(this);
		addCommentImg = (ImageView) findViewById(R.id.addCommentImg);
		addCommentText = (TextView) findViewById(R.id.addCommentText);
		addLikeText = (TextView) findViewById(R.id.addLikeText);
		addCommentBox = findViewById(R.id.addCommentBox);
		addCommentBox.setOnClickListener(this);
		commentTitle = (TextView) findViewById(R.id.commentTitle);
	}

	/**
	 * Builds the share panel and hides entries whose apps cannot take the share. Without WeChat,
	 * its two entries are hidden and the Qzone and Weibo views are moved into the WeChat row
	 * container, so that row keeps visible entries. The hide slide's listener sets the panel GONE
	 * once it finishes.
	 */
	private void setupShareViews() {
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
		if (!WeixinUtils.isWeixinInstalled(this)) {
			sale_share_weixin_ll.setVisibility(View.GONE);
			sale_share_pengyouquan_ll.setVisibility(View.GONE);
			((ViewGroup) sale_share_qzone_ll.getParent()).removeView(sale_share_qzone_ll);
			((ViewGroup) sale_share_weixin_rl).addView(sale_share_qzone_ll);
			((ViewGroup) sale_share_weibo_ll.getParent()).removeView(sale_share_weibo_ll);
			((ViewGroup) sale_share_weixin_rl).addView(sale_share_weibo_ll);
		}
		// Runs after any move above, so a Weibo entry that was moved is still hidden when the
		// Weibo app is missing or does not support the share API.
		if (!mWeiboShareAPI.isWeiboAppInstalled() || !mWeiboShareAPI.isWeiboAppSupportAPI()) {
			sale_share_weibo_ll.setVisibility(View.GONE);
			sale_share_tempview.setVisibility(View.GONE);
		}
		// Show slide starts one full view height below (1.0 relative to self) and ends in place;
		// the hide slide below runs the other way, both for 200 ms.
		bottomShowToolbarAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
		bottomShowToolbarAnim.setDuration(200);
		bottomHideToolbarAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
		bottomHideToolbarAnim.setDuration(200);
		bottomHideToolbarAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sale_share.setVisibility(View.GONE);
			}
		});
		alphaShowAnim = new AlphaAnimation(0, 1);
		alphaShowAnim.setDuration(200);
		alphaHideAnim = new AlphaAnimation(1, 0);
		alphaHideAnim.setDuration(200);

	}

	/**
	 * Acts only on a change of state: showing needs the panel GONE and hiding needs it VISIBLE, so
	 * repeated calls in the same state do nothing. While the hide slide runs the panel is still
	 * VISIBLE, so another hide call restarts the animations.
	 */
	public void hideOrShowChooseShareTypeViews(boolean isHide) {
		if (!isHide && sale_share.getVisibility() == View.GONE) {
			sale_share_action_views.startAnimation(bottomShowToolbarAnim);
			sale_share.setVisibility(View.VISIBLE);
			sale_share_bg.startAnimation(alphaShowAnim);
		} else if (isHide && sale_share.getVisibility() == View.VISIBLE) {
			sale_share_action_views.startAnimation(bottomHideToolbarAnim);
			sale_share_bg.startAnimation(alphaHideAnim);
		}
	}

	/**
	 * Reads the cached detail and favourites JSON on a worker thread, then calls setupViewGroup
	 * and refresh on that same thread so the network request never runs on the UI thread. The
	 * cache key is the detail URL built with underscores in type turned into dots, e.g. "a_b"
	 * becomes "a.b", and refresh builds the same key.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
					jsonString = dao.getJSONContentString(CodeConst.getSaleDetailUrl(uid, itemid, type.replace("_", "."), articleid));
					dao.close();
				}
				synchronized (MMUtils.writeLock) {
					JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
					likeJsonString = jsonCacheDao.getJSONContentString(CodeConst.getUserFavIdList(uid));
					jsonCacheDao.close();
				}
				setupViewGroup();
				refresh();
			}
		}).start();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Must run on a worker thread. It parses the detail and, when the intent price is empty, takes
	 * the price from the detail: the last two characters are dropped and the rest is scaled by
	 * 100, so "12.34xx" becomes "12.34" and then "1234.0". It then starts loadChshop, so shop
	 * loading begins only after this parse, and again each time refresh re-parses.
	 */
	void setupViewGroup() {
		MMUtils.assertInThread();
		if (!TextUtils.isEmpty(jsonString)) {
			bean = JsonManager.parserEntryDetailJson(jsonString);
			if (null != bean && priceIsEmpty(price)) {
				price = bean.price;
				price = price.substring(0, price.length() - 2);
				BigDecimal money = new BigDecimal(price);
				price = money.floatValue() * 100 + "";
			}
		}
		if (!TextUtils.isEmpty(likeJsonString)) {
			FavIDList = JsonManager.getFavIDEntrys(likeJsonString);
		}

		loadChshop();
	}

	/**
	 * Counts as empty: null, "", "0", "-1" and any string starting with "0", so "0.5" is empty
	 * while "10" is not.
	 */
	private boolean priceIsEmpty(String price) {
		if (price == null || price.length() == 0 || "0".equals(price) || "-1".equals(price) || price.startsWith("0")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * On a worker thread: loads the shop offer and the sub-class offers from the cache, falls back
	 * to the network when the cached data is missing or unusable, checks the like state for a
	 * logged-in user, and then calls setupChshop. Any exception is logged and skips setupChshop,
	 * and with it setupViews, for this pass.
	 */
	private void loadChshop() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String jsonString; // the shop's JSON, kept apart from the detail's JSON in the field of the same name

					synchronized (MMUtils.writeLock) {
						JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
						jsonString = dao.getJSONContentString(CodeConst.getJdUrl(itemid));
						SubJsonString = dao.getJSONContentString(CodeConst.getSubClassUrl(itemid, type));
						dao.close();
					}
					chshop_info = JsonManager.getChshopInfo(jsonString);
					String jsonStringWeb = HttpUtil.request(CodeConst.getJdUrl(itemid));
					// The network copy replaces the cached one only when the cached info is
					// missing or has no url, and the network answered with text different from the
					// cache (or the cache was empty).
					if ((chshop_info == null || TextUtils.isEmpty(chshop_info.url)) && (jsonString == null && jsonStringWeb != null || jsonString != null && jsonStringWeb != null && !jsonString.equals(jsonStringWeb))) {
						jsonString = jsonStringWeb;
						synchronized (MMUtils.writeLock) {
							JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
							jsonCacheDao.addOrUpdate(CodeConst.getJdUrl(itemid), jsonStringWeb);
							jsonCacheDao.close();
						}
						chshop_info = JsonManager.getChshopInfo(jsonString);
					}

					if (SubJsonString != null) {
						subClassBeans = JsonManager.getSubClassInfo(SubJsonString);
					}

					String jsonSubClass = HttpUtil.request(CodeConst.getSubClassUrl(itemid, type));
					// The same test for sub-classes: the network copy is tried only when the
					// current list or cached string is empty and the network text differs. It is
					// adopted and stored only if it parses to at least one entry, so an empty
					// answer never replaces cached entries.
					if ((subClassBeans.size() == 0 || TextUtils.isEmpty(SubJsonString)) && (SubJsonString == null && jsonSubClass != null || SubJsonString != null && jsonSubClass != null && !SubJsonString.equals(jsonSubClass))) {
						List<SubClassBean> listViewEntrysWeb = JsonManager.getSubClassInfo(jsonSubClass);
						if (null != listViewEntrysWeb && !listViewEntrysWeb.isEmpty()) {
							SubJsonString = jsonSubClass;
							subClassBeans = listViewEntrysWeb;
							synchronized (MMUtils.writeLock) {
								JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
								jsonCacheDao.addOrUpdate(CodeConst.getSubClassUrl(itemid, type), jsonSubClass);
								jsonCacheDao.close();
							}
						}
					}

					// The like state is asked only for a logged-in user; "data" equal to 1 marks
					// the item liked and lights the icon on the UI thread, and any other value
					// leaves isLike as it was.
					if (User.getUser(SaleDetailAct.this) != null) {
						String isLikeJson = HttpUtil.request(CodeConst.getIsLike(itemid, type, User.getUser(SaleDetailAct.this).uid));
						if (isLikeJson != null) {
							JSONObject joJsonObject = new JSONObject(isLikeJson);
							int data = joJsonObject.getInt("data");
							if (data == 1) {
								isLike = true;
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										add_like_img.setImageResource(R.drawable.bottom_like_hl);
									}
								});
							}

						}
					}

					setupChshop();
				} catch (Exception e) {
					Log.i("SaleDetailAct", e.toString());
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Called from a worker thread; all view work is posted to the UI thread. It computes the shown
	 * price, chooses between the shop panel and the sub-class panel, writes the price description,
	 * and then calls setupViews.
	 */
	private void setupChshop() {
		MMUtils.assertInThread();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A "-1" price with no sub-classes shows a fixed text in place of a price and
					// hides the description.
					if (price.equals("-1") && subClassBeans.size() == 0) {
						price_text.setText("暂无价格");
						pricedesc_text.setVisibility(View.GONE);
					} else {
						boolean isSubClass = false;
						int tempPrice = -1;
						// For a "-1" price the cheapest sub-class supplies the price, and
						// isSubClass makes its converted price go into tempPrice for the sub-class
						// panel.
						if (price.equals("-1") && subClassBeans.size() > 0) {
							subClassBean = getMinSubClass();
							MyPrice = subClassBean.price;
							isSubClass = true;

						} else {
							BigDecimal money = new BigDecimal(price);
							MyPrice = money.floatValue();
						}

						String currencyPriceString = getString(R.string.discount_currency_DEFAULT);
						BigDecimal currentPriceBigDecimal;

						// Type "jd_com" shows the price string as is, with one character appended,
						// and skips the conversion and the shop comparison below, so tempPrice
						// stays -1.
						if (type.equals("jd_com")) {
							currencyPriceString = price + "元";
							currentPriceBigDecimal = new BigDecimal(price);
							price_text.setText(currencyPriceString);
						} else {

							float currencyPrice;
							// Goods-category prices are used as is; other categories hold
							// hundredths and are divided by 100. Example: MyPrice 1234, not goods,
							// currency USD with a rate of 6.2: the shown price is "12.34" plus the
							// USD suffix, and the converted price is 12.34 × 6.2 = 76.508, rounded
							// to 77.
							if (category.equals(CodeConst.category_type_goods)) {
								currencyPrice = MyPrice;
							} else {
								currencyPrice = MyPrice / 100f;
							}
							// new BigDecimal(float) takes the float's binary value; setScale(2,
							// HALF_UP) reduces it to two decimals for display.
							BigDecimal currencyPriceBigDecimal = new BigDecimal(currencyPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
							// A currency other than JPY, USD or EUR keeps rate 1 and the default
							// currency text.
							float rate = 1.0f;
							if (bean.currency.equals(CodeConst.currency_JPY)) {
								rate = AppUtils.getJPYRate();
								currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_JPY);
							} else if (bean.currency.equals(CodeConst.currency_USD)) {
								rate = AppUtils.getUSDRate();
								currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_USD);
							} else if (bean.currency.equals(CodeConst.currency_EUR)) {
								rate = AppUtils.getEURRate();
								currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_EUR);
							}
							float currentPrice;
							if (category.equals(CodeConst.category_type_goods)) {
								currentPrice = MyPrice * rate;
							} else {
								currentPrice = MyPrice / 100f * rate;
							}
							currentPriceBigDecimal = new BigDecimal(currentPrice).setScale(0, BigDecimal.ROUND_HALF_UP);
							if (isSubClass) {
								tempPrice = currentPriceBigDecimal.intValue();
							}
							// The shop panel appears only when a shop offer exists and its price
							// is not below the converted price compared as whole numbers;
							// otherwise the shop panel and its divider are hidden.
							if (chshop_info == null) {
								chshop_container.setVisibility(View.GONE);
								shop_line.setVisibility(View.GONE);
								price_text.setText(currencyPriceString + "  " + getString(R.string.discount_current_price, currentPriceBigDecimal));
							} else if (chshop_info.price < currentPriceBigDecimal.intValue()) {
								chshop_container.setVisibility(View.GONE);
								shop_line.setVisibility(View.GONE);
								price_text.setText(currencyPriceString + "  " + getString(R.string.discount_current_price, currentPriceBigDecimal));
							} else {
								chshop_container.setVisibility(View.VISIBLE);
								shop_line.setVisibility(View.VISIBLE);
								String shopName = "";
								if (chshop_info.type.equals(CodeConst.discount_chshop_info_type_jd)) {
									shopName = getString(R.string.discount_chshop_info_type_jd);
								}
								price_text.setText(currencyPriceString + "  " + getString(R.string.discount_current_price, currentPriceBigDecimal) + "  "
										+ getString(R.string.discount_chshop_info, shopName + chshop_info.like + chshop_info.price));

								// The difference is an absolute value; a shop price of 90 against
								// a converted price of 77 shows 13.
								chshop_price_text.setText(getString(R.string.discount_detail_chshop_price, shopName + chshop_info.price,
										Math.abs(chshop_info.price - Integer.valueOf(currentPriceBigDecimal + ""))));
								chshop_price_desc_text.setText(shopName + chshop_info.seller + chshop_info.like);

							}
						}
						// The sub-class panel is hidden when no sub-class was picked. It is shown
						// with tempPrice when there is no shop offer. When there is a shop offer,
						// it is shown and the shop panel hidden only if tempPrice is set and lower
						// than the shop price.
						if (subClassBean == null) {
							subclass_container.setVisibility(View.GONE);
						} else if (chshop_info == null) {
							subclass_container.setVisibility(View.VISIBLE);
							shop_line.setVisibility(View.VISIBLE);
							// web_id "US" and "JP" each pick a fixed title and icon; any other id
							// leaves the layout's defaults.
							if (subClassBean.web_id.equals("US")) {
								subclass_title.setText("美国亚马逊");
								subclass_iv.setImageResource(R.drawable.amazon);
							}
							if (subClassBean.web_id.equals("JP")) {
								subclass_title.setText("日本亚马逊");
								subclass_iv.setImageResource(R.drawable.amazon_co);
							}
							// The tip shows the first flag equal to "1", checked in the order
							// history, top, compare; with none set the tip is hidden.
							if (subClassBean.history.equals("1")) {
								subclass_tip.setText(getString(R.string.discount_type_history));
							} else if (subClassBean.top.equals("1")) {
								subclass_tip.setText(getString(R.string.discount_type_top));
							} else if (subClassBean.compare.equals("1")) {
								subclass_tip.setText(getString(R.string.discount_type_compare));
							} else {
								subclass_tip.setVisibility(View.GONE);
							}
							subclass_price_title.setText(subClassBean.title);
							subclass_price_text.setText(getString(R.string.discount_current_price, tempPrice));

						} else if (tempPrice < chshop_info.price && tempPrice != -1) {
							chshop_container.setVisibility(View.GONE);
							subclass_container.setVisibility(View.VISIBLE);

							if (subClassBean.web_id.equals("US")) {
								subclass_title.setText("美国亚马逊");
								subclass_iv.setImageResource(R.drawable.amazon);
							}
							if (subClassBean.web_id.equals("JP")) {
								subclass_title.setText("日本亚马逊");
								subclass_iv.setImageResource(R.drawable.amazon_co);
							}
							if (subClassBean.history.equals("1")) {
								subclass_tip.setText(getString(R.string.discount_type_history));
							} else if (subClassBean.top.equals("1")) {
								subclass_tip.setText(getString(R.string.discount_type_top));
							} else if (subClassBean.compare.equals("1")) {
								subclass_tip.setText(getString(R.string.discount_type_compare));
							} else {
								subclass_tip.setVisibility(View.GONE);
							}
							subclass_price_title.setText(subClassBean.title);

							subclass_price_text.setText(getString(R.string.discount_current_price, tempPrice));

						} else {
							subclass_container.setVisibility(View.GONE);
						}
						// The description joins seller, title, a sentence with the original and
						// converted prices, and the detail's own price note.
						String rateDesc = getString(R.string.discount_detail_pricedesc_ratedesc, currencyPriceString, currentPriceBigDecimal);
						pricedesc_text.setText(bean.seller + " " + bean.title + " " + rateDesc + bean.priceDesc);
					}
					// Runs inside the posted Runnable, so setupViews always works on the UI thread
					// after the price views are filled, including on the no-price path.
					setupViews();
				} catch (Exception e) {
					Log.i("SaleDetailAct", e.toString());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Linear scan for the lowest price; on ties the first one wins, e.g. prices [30, 20, 20]
	 * return index 1. The list must not be empty, which the caller checks.
	 */
	private SubClassBean getMinSubClass() {
		int temp = subClassBeans.get(0).price;
		int min_index = 0;
		for (int i = 0; i < subClassBeans.size(); i++) {
			if (subClassBeans.get(i).price < temp) {
				temp = subClassBeans.get(i).price;
				min_index = i;
			}
		}
		return subClassBeans.get(min_index);
	}

	/**
	 * Fills the whole detail view from bean on the UI thread and starts the hot-comment,
	 * price-history and reminder lookups. The loading view is hidden at the end even when bean is
	 * null.
	 */
	private void setupViews() {
		if (bean != null) {
			loadHotComments(bean.articleID);

			bottom_action_container.setVisibility(View.VISIBLE);
			sale_detail_sv.setVisibility(View.VISIBLE);
			share_view.setVisibility(View.VISIBLE);

			// set viewPager
			pagerAdapter = new SaleDetailPagerAdapter(this, bean, headViewpager);
			// Several images give count*1000 pages and start at count*5 so the user can swipe both
			// ways; with 3 images there are 3000 pages and the start is 15, and 15 % 3 = 0 matches
			// dot 0 lit below.
			int count = bean.images.size();
			if (count == 1) {
				headViewpager.setCount(1);
				pagerAdapter.setSize(1);
			} else {
				headViewpager.setCount(count * 1000);
				pagerAdapter.setSize(count * 1000);
			}
			headViewpager.setAdapter(pagerAdapter);
			if (count != 1) {
				headViewpager.setCurrentItem(count * 5);
			}
			// Dots are cleared and rebuilt each time, so a second run after refresh does not add
			// duplicates.
			if (headViewIndexViews == null) {
				headViewIndexViews = new ArrayList<View>();
			}
			headViewIndexViews.clear();
			headViewIndex.removeAllViews();
			formerLightIndex = 0;
			LayoutInflater inflater = getLayoutInflater();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutConst.list_loop_point_width, LayoutConst.list_loop_point_height);
			lp.leftMargin = LayoutConst.list_loop_point_left_margin;
			lp.rightMargin = LayoutConst.list_loop_point_right_margin;

			for (int i = 0; i < count; i++) {
				ImageView iv = (ImageView) inflater.inflate(R.layout.list_pager_point, null);
				iv.setLayoutParams(lp);
				if (i == formerLightIndex) {
					iv.setImageResource(R.drawable.loop_light_point);
				} else {
					iv.setImageResource(R.drawable.loop_dark_point);
				}
				headViewIndex.addView(iv);
				headViewIndexViews.add(iv);
			}
			title_text.setText(bean.title);
			name_text.setText(bean.title);

			// 标签
			tags_ll.removeAllViews();
			// Tags wrap into rows: each tag's width is its text width plus 48 for the left and
			// right padding (24 each) plus the 30 right margin, and a new row starts when the next
			// tag would pass the limit.
			if (bean.tags_title != null && !bean.tags_title.isEmpty()) {
				tags_container.setVisibility(View.VISIBLE);
				Paint paint = new Paint();

				DisplayMetrics metric = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metric);
				// If tranSize returned its argument, a 1080-pixel screen would give 1080 - 60 - 62
				// = 958.
				final int preLineWidthLimit = metric.widthPixels - DensityUtil.tranSize(60) - DensityUtil.tranSize(31 * 2); // 最大可用宽度
				float preLineWidth = 0;// 每行之前读取后所用的宽度
				LinearLayout ll = null;
				for (int j = 0; j < bean.tags_title.size(); j++) {
					if (!bean.tags_title.get(j).isEmpty()) {
						final MyTextView textView = (MyTextView) inflater.inflate(R.layout.discount_detail_tags_textview, null);
						textView.setTextSize(DensityUtil.tranSize(24));
						textView.setPadding(DensityUtil.tranSize(24), DensityUtil.tranSize(18), DensityUtil.tranSize(24), DensityUtil.tranSize(18));
						textView.setText(bean.tags_title.get(j));
						// A tag with first code "0002" also reveals the more-goods entry; its
						// second code is parsed as an int, so it must be numeric or the exception
						// aborts the rest of setupViews.
						if (bean.tags_1.get(j).equals("0002")) {
							more_goods_layout.setVisibility(View.VISIBLE);
							more_tag_title = bean.tags_title.get(j);
							more_tag_name = bean.tags_name.get(j);
							more_tag2 = Integer.parseInt(bean.tags_2.get(j));
						}
						TagMap.put(bean.tags_title.get(j), bean.tags_1.get(j));
						paint = textView.getPaint();
						float textWidth = 0f;// 本次读取后所用的宽度
						if (paint != null) {
							textWidth = paint.measureText(bean.tags_title.get(j)) + DensityUtil.tranSize(48) + DensityUtil.tranSize(30);
						}

						// The first tag always opens a row; a tag wider than the limit still gets
						// a row of its own, and every row after the first gets a top margin of 20.
						if (textWidth + preLineWidth > preLineWidthLimit || preLineWidth == 0) {
							ll = new LinearLayout(this);
							LinearLayout.LayoutParams ll_lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							ll.setLayoutParams(ll_lp);
							if (preLineWidth != 0f) {
								ll_lp.topMargin = DensityUtil.tranSize(20);
							}
							tags_ll.addView(ll);
							preLineWidth = textWidth;
						} else {
							preLineWidth += textWidth;
						}

						LinearLayout.LayoutParams textview_lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						textview_lp.rightMargin = DensityUtil.tranSize(30);
						textView.setLayoutParams(textview_lp);
						final int tagIndex = j;
						// The click finds the code through TagMap by the shown text. Code "0000"
						// opens one of three screens only when the title matches one of the three
						// fixed texts exactly; "0001" opens an online-shop search and "0002" a
						// brand search, both from this tag's index.
						textView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								String tag_title = textView.getText().toString();
								String tag_1 = TagMap.get(tag_title);
								if (TextUtils.equals(tag_1, "0000")) {
									if (TextUtils.equals(tag_title, "历史最低价")) {
										Intent intent = new Intent(SaleDetailAct.this, HistroyAct.class);
										startActivity(intent);
										SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
									if (TextUtils.equals(tag_title, "都在买")) {
										Intent intent = new Intent(SaleDetailAct.this, TopAct.class);
										startActivity(intent);
										SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
									if (TextUtils.equals(tag_title, "国内比价")) {
										Intent intent = new Intent(SaleDetailAct.this, ParityAct.class);
										startActivity(intent);
										SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
								}
								if (TextUtils.equals(tag_1, "0001")) {
									OnlineShopBean onlineShopBean = new OnlineShopBean();
									onlineShopBean.TagTitle = bean.tags_title.get(tagIndex);
									onlineShopBean.TagName = bean.tags_name.get(tagIndex);
									Intent intent = new Intent(SaleDetailAct.this, SaleSearchResultAct.class);
									intent.putExtra(SaleSearchResultAct.IntentKey_online_shop, onlineShopBean);
									startActivity(intent);
									SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								}
								if (TextUtils.equals(tag_1, "0002")) {
									HotBrandBean hotBrandBean = new HotBrandBean();
									hotBrandBean.TagTitle = bean.tags_title.get(tagIndex);
									hotBrandBean.TagName = bean.tags_name.get(tagIndex);
									hotBrandBean.Tag2 = Integer.parseInt(bean.tags_2.get(tagIndex));
									Intent intent = new Intent(SaleDetailAct.this, SaleSearchResultAct.class);
									intent.putExtra(SaleSearchResultAct.IntentKey_hot_brand, hotBrandBean);
									startActivity(intent);
									SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								}
							}
						});
						ll.addView(textView);
					}
				}

			} else {
				tags_container.setVisibility(View.GONE);
			}

			desc_title.setText(getString(R.string.discount_detail_desc_title));

			desc_content.setText(bean.desc);

			if (bean.images != null && !bean.images.isEmpty()) {
				images_ll.setVisibility(View.VISIBLE);
				// More than five images show the more entry, which opens the viewer at the first
				// image; only five slots exist in images_ll.
				if (bean.images.size() > 5) {
					more_img.setVisibility(View.VISIBLE);
					more_img.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(SaleDetailAct.this, PicTouchAct.class);
							intent.putExtra("list", bean.images_l);
							PicTouchAct.index = 0;
							startActivity(intent);
							SaleDetailAct.this.overridePendingTransition(R.anim.alpha_on, R.anim.stand);
						}
					});
				} else {
					more_img.setVisibility(View.GONE);
				}
				// images_ll must hold at least five NetworkImageView children; slots past the
				// image count are hidden, so 3 images leave slots 3 and 4 GONE.
				for (int i = 0; i < 5; i++) {
					images_ll.getChildAt(i).setBackgroundResource(R.drawable.detail_default);
					if (i > bean.images.size() - 1) {
						images_ll.getChildAt(i).setVisibility(View.GONE);
					} else {
						images_ll.getChildAt(i).setVisibility(View.VISIBLE);
						NetworkImageView img = (NetworkImageView) images_ll.getChildAt(i);
						// Each slot gets its own ImageLoader, all sharing the application request
						// queue.
						ImageLoader imageLoader = new ImageLoader(MyApp.getRequestQueue(), new BitmapCache());
						img.setDefaultImageResId(R.drawable.detail_default);
						img.setErrorImageResId(R.drawable.detail_default);
						if (bean.images.get(i) != null) {
							img.setImageUrl(bean.images.get(i), imageLoader);
						}
						final int pos = i;
						img.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SaleDetailAct.this, PicTouchAct.class);
								intent.putExtra("list", bean.images_l);
								PicTouchAct.index = pos;
								startActivity(intent);
								SaleDetailAct.this.overridePendingTransition(R.anim.alpha_on, R.anim.stand);
							}
						});
					}
				}
			} else {
				images_ll.setVisibility(View.GONE);
			}

			// The curve loader gets the price string in hundredths and the URL-encoded item URL,
			// and hides the history section until a curve is parsed.
			loadCurve(this, itemid, price, type, URLEncoder.encode(bean.url), history_price_ll, 1.0f);

			brand_title.setText(bean.brand);
			if (TextUtils.isEmpty(bean.brandDesc)) {
				brand_content.setText(getString(R.string.discount_detail_branddesc_default));
			} else {
				brand_content.setText(bean.brandDesc);
			}

			// The reminder carries the price divided by 100 with two decimals: "1234.0" becomes
			// 12.34 for both price and nowprice.
			priceRemindBean = new PriceRemindBean();
			float currentPrice = Float.valueOf(price) / 100f;
			BigDecimal currentPriceString = new BigDecimal(currentPrice).setScale(2, BigDecimal.ROUND_HALF_UP);

			priceRemindBean.price = currentPriceString + "";
			priceRemindBean.nowprice = currentPriceString + "";
			priceRemindBean.url = bean.url;
			priceRemindBean.id = itemid;
			priceRemindBean.name = bean.title;
			priceRemindBean.prodpics = bean.images;
			priceRemindBean.symbol = bean.currency;
			// Without a user, the local reminder table decides modify; with a user, the server is
			// asked on another thread and the answer is applied through handler on the UI thread.
			User user = User.getUser(this);
			if (user == null) {
				PriceRemindBean temp;
				synchronized (MMUtils.writeLock) {
					PriceRemindDao dao = new PriceRemindDao(CodeConst.context, true);
					temp = dao.getPriceRemindBean(itemid);
					dao.close();
				}
				if (temp == null) {
					modify = false;
					add_msg_text.setText(R.string.discount_detail_add_msg_discount_text);
				} else {
					priceRemindBean.notify = temp.notify;
					priceRemindBean.type = temp.type;
					modify = true;
					add_msg_text.setText(R.string.discount_detail_modify_msg_discount_text);
				}

			} else {
				AppUtils.queryPriceRemindBeanToServerInThread(priceRemindBean, user.uid, new AppUtils.PriceRemindOpCallback() {

					@Override
					public void onResult(final PriceRemindOpResultBean bean) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (null != bean && bean.al == 1) {
									if (bean.object != null) {
										priceRemindBean.notify = bean.object.notify;
										priceRemindBean.type = bean.object.type;
									}
									modify = true;
									add_msg_text.setText(R.string.discount_detail_modify_msg_discount_text);
								} else {
									modify = false;
									add_msg_text.setText(R.string.discount_detail_add_msg_discount_text);
								}

							}
						});

					}
				});
			}



		}

		// Hidden on every path, so a failed parse still leaves the screen without the spinner;
		// refresh then shows the empty view.
		loading.setVisibility(View.GONE);
	}

	/**
	 * Static, so other screens can draw the same chart into their own history view; ctx must be an
	 * Activity because setupCurce and loadChartData cast it. The cached curve is drawn first, then
	 * the network copy is stored and drawn again only when it differs from the cache.
	 */
	public static void loadCurve(final Context ctx, final String itemid, final String currentPrice, final String type, final String url, final View history_price_ll, final float viewScale) {
		history_price_ll.setVisibility(View.GONE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String curveUrl = CodeConst.getCurveUrl(itemid, url);

					String curveJsonString;
					synchronized (MMUtils.writeLock) {
						JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
						curveJsonString = dao.getJSONContentString(curveUrl);
						dao.close();
					}
					setupCurce(ctx, curveJsonString, currentPrice, type, history_price_ll, viewScale);

					String jsonStringWeb = HttpUtil.request(curveUrl);
					if (curveJsonString == null && jsonStringWeb != null || curveJsonString != null && jsonStringWeb != null && !curveJsonString.equals(jsonStringWeb)) {
						synchronized (MMUtils.writeLock) {
							JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
							jsonCacheDao.addOrUpdate(curveUrl, jsonStringWeb);
							jsonCacheDao.close();
						}
						setupCurce(ctx, jsonStringWeb, currentPrice, type, history_price_ll, viewScale);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Empty JSON or a curve that fails to parse draws nothing; otherwise drawing is posted to the
	 * UI thread.
	 */
	private static void setupCurce(final Context ctx, String jsonString, final String currentPrice, final String type, final View history_price_ll, final float viewScale) {
		if (!TextUtils.isEmpty(jsonString)) {
			final Curve c = JsonManager.getCurve(jsonString);
			if (c != null) {
				((Activity) ctx).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						loadChartData(ctx, currentPrice, type, c, history_price_ll, viewScale);
					}
				});
			}
		}
	}

	/**
	 * Must run on the main thread. Each present curve gets an extra point at the current time, so
	 * the lines reach today. Both curves then feed one time range and one low/high price pair.
	 * These give the red-highlighted summary text and the bounds of a new ChartView that replaces
	 * any previous chart.
	 */
	private static void loadChartData(final Context ctx, final String currentPrice, final String type, Curve c, final View history_price_ll, final float viewScale) {
		MMUtils.assertInMainThread();

		try {
			View self_curve_ll = history_price_ll.findViewById(R.id.self_curve_ll);
			View other_curve_ll = history_price_ll.findViewById(R.id.other_curve_ll);
			MyTextView history_price_content = (MyTextView) history_price_ll.findViewById(R.id.history_price_content);
			RelativeLayout chart_rl = (RelativeLayout) history_price_ll.findViewById(R.id.chart_rl);
			float divunit = c.divunit;// 价格除以多少

			float lowPrice = 0;// 特定商品历史最低最高价
			float highPrice = 0;

			float lowTemp = 0;
			float highTemp = 0;
			int lowTM = 0;
			int highTM = 0;
			history_price_ll.setVisibility(View.VISIBLE);
			// 距离固定起点（秒）的小时数
			int currentTM = (int) ((System.currentTimeMillis() / 1000 - 1417605107L) / (3600));
			// The current price is rounded and added as the newest self point; lowTM and highTM
			// take the first and last tm, so the points are taken to be in time order.
			if (null != c.self_curve && !c.self_curve.isEmpty()) {
				Curve.CurvePoint currentCP = c.new CurvePoint();
				currentCP.tm = currentTM;
				currentCP.pi = Math.round(Float.valueOf(currentPrice));

				// For this one type the price, held in hundredths, is divided by 100 with integer
				// division, e.g. 123456 becomes 1234.
				if (type.replace("_", ".").equals("amazon.co.jp")) {
					currentCP.pi = currentCP.pi / 100;
				}
				c.self_curve.add(currentCP);
				lowTM = c.self_curve.get(0).tm;
				highTM = c.self_curve.get(c.self_curve.size() - 1).tm;

				// 特定商品历史最低最高价
				int lowIndex = 0, highIndex = 0;
				if (lowTemp == 0) {
					lowTemp = c.self_curve.get(0).pi;
				}
				if (highTemp == 0) {
					highTemp = c.self_curve.get(0).pi;
				}
				for (int i = 0; i < c.self_curve.size(); i++) {
					if (c.self_curve.get(i).pi < lowTemp) {
						lowTemp = c.self_curve.get(i).pi;
						lowIndex = i;
					}
					if (c.self_curve.get(i).pi > highTemp) {
						highTemp = c.self_curve.get(i).pi;
						highIndex = i;
					}
				}
				// Raw point values are divided by divunit and rounded to two decimals through a
				// string BigDecimal; pi 12345 with divunit 100 gives 123.45.
				lowPrice = Float.valueOf(new BigDecimal((c.self_curve.get(lowIndex).pi / divunit) + "").setScale(2, BigDecimal.ROUND_HALF_UP) + "");
				highPrice = Float.valueOf(new BigDecimal((c.self_curve.get(highIndex).pi / divunit) + "").setScale(2, BigDecimal.ROUND_HALF_UP) + "");

				self_curve_ll.setVisibility(View.VISIBLE);
			} else {
				self_curve_ll.setVisibility(View.GONE);
			}
			if (null != c.other_curve && !c.other_curve.isEmpty()) {
				Curve.CurvePoint currentCP = c.new CurvePoint();
				currentCP.tm = currentTM;
				// The other curve's new point repeats its last price, extending it flat to the
				// current time.
				currentCP.pi = c.other_curve.get(c.other_curve.size() - 1).pi;
				c.other_curve.add(currentCP);

				// lowTM and highTM equal to 0 mean no self curve, so the other curve sets the
				// range alone.
				if (c.other_curve.get(0).tm < lowTM || lowTM == 0) {
					lowTM = c.other_curve.get(0).tm;
				}
				if (c.other_curve.get(c.other_curve.size() - 1).tm > highTM || highTM == 0) {
					highTM = c.other_curve.get(c.other_curve.size() - 1).tm;
				}

				// 特定商品历史最低最高价
				int lowIndex = 0, highIndex = 0;
				// lowTemp and highTemp carry over from the self curve, so an index here moves only
				// when the other curve beats the self curve's extreme; otherwise it stays 0 and
				// the other curve's first point is compared below.
				if (lowTemp == 0) {
					lowTemp = c.other_curve.get(0).pi;
				}
				if (highTemp == 0) {
					highTemp = c.other_curve.get(0).pi;
				}
				for (int i = 0; i < c.other_curve.size(); i++) {
					if (c.other_curve.get(i).pi < lowTemp) {
						lowTemp = c.other_curve.get(i).pi;
						lowIndex = i;
					}
					if (c.other_curve.get(i).pi > highTemp) {
						highTemp = c.other_curve.get(i).pi;
						highIndex = i;
					}
				}

				float lowPricenew = Float.valueOf(new BigDecimal((c.other_curve.get(lowIndex).pi / divunit) + "").setScale(2, BigDecimal.ROUND_HALF_UP) + "");
				// lowPrice and highPrice equal to 0 mean not yet set, so the other curve's value
				// is taken as is.
				if (lowPricenew < lowPrice || lowPrice == 0) {
					lowPrice = lowPricenew;
				}
				float highPricenew = Float.valueOf(new BigDecimal((c.other_curve.get(highIndex).pi / divunit) + "").setScale(2, BigDecimal.ROUND_HALF_UP) + "");
				if (highPricenew > highPrice || highPrice == 0) {
					highPrice = highPricenew;
				}
				other_curve_ll.setVisibility(View.VISIBLE);
			} else {
				other_curve_ll.setVisibility(View.GONE);
			}

			// The summary needs both prices non-zero. The low value is found at its first
			// occurrence in the text and the high value at its last, so equal low and high texts
			// still mark two places.
			if (lowPrice != 0 && highPrice != 0) {
				String currencyString = ctx.getString(R.string.discount_currency_DEFAULT);
				if (c.currency.equals(CodeConst.currency_EUR)) {
					currencyString = ctx.getString(R.string.discount_currency_EUR);
				} else if (c.currency.equals(CodeConst.currency_JPY)) {
					currencyString = ctx.getString(R.string.discount_currency_JPY);
				} else if (c.currency.equals(CodeConst.currency_USD)) {
					currencyString = ctx.getString(R.string.discount_currency_USD);
				}
				String value = ctx.getString(R.string.discount_detail_history_price_content, lowPrice + currencyString, highPrice + currencyString);
				int lowStart = value.indexOf(lowPrice + "");
				int lowEnd = value.indexOf(lowPrice + "") + (lowPrice + "").length();
				int highStart = value.lastIndexOf(highPrice + "");
				int highEnd = value.lastIndexOf(highPrice + "") + (highPrice + "").length();
				SpannableString mSpannableString = new SpannableString(value);
				mSpannableString.setSpan(new ForegroundColorSpan(Color.rgb(225, 0, 0)), lowStart, lowEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mSpannableString.setSpan(new ForegroundColorSpan(Color.rgb(225, 0, 0)), highStart, highEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				history_price_content.setText(mSpannableString);
				history_price_content.setVisibility(View.VISIBLE);
			} else {
				history_price_content.setVisibility(View.GONE);
			}

			chart_rl.removeAllViews();
			ChartView view = new ChartView(ctx);
			view.viewScale = viewScale;
			// Chart bounds are rounded to one decimal, half-even; equal bounds become 0 and double
			// the price, so 50.0 and 50.0 give a 0 to 100 axis.
			view.highPrice = Float.valueOf(new BigDecimal(highPrice + "").setScale(1, BigDecimal.ROUND_HALF_EVEN) + "");
			view.lowPrice = Float.valueOf(new BigDecimal(lowPrice + "").setScale(1, BigDecimal.ROUND_HALF_EVEN) + "");
			if (view.highPrice == view.lowPrice) {
				view.lowPrice = 0f;
				view.highPrice = view.highPrice * 2;
			}
			view.lowTime = lowTM;
			view.highTime = highTM;
			// Nine x labels: only the first and last carry dates, the seven between are "0".
			view.XLabel = new String[]{DateUtils.getHistoryDate(lowTM), "0", "0", "0", "0", "0", "0", "0", DateUtils.getHistoryDate(highTM)};
			view.c = c;
			view.SetInfo(((Activity)ctx).getWindowManager().getDefaultDisplay());
			chart_rl.addView(view);
		} catch (Exception e) {
			Log.i("SaleDetailAct", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Runs on loadData's worker thread after the cached pass. It refreshes exchange rates, gives
	 * up with a tip when offline, and fetches the detail. When the text changed it stores it and
	 * re-runs setupViewGroup, which rebuilds the shop data and the views. At the end it toggles
	 * the empty view by whether bean exists.
	 */
	private void refresh() {
		// Rates are read later by setupChshop and getShareContent.
		AppUtils.updateRate();

		if (NetUtils.checkNetWorkStatus(this) == false) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
					TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});

			return;
		}
		if (isLoading) {
			return;
		}
		isLoading = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.VISIBLE);
			}
		});
		boolean isDataUpdated = false;
		String jsonStringWeb = HttpUtil.request(CodeConst.getSaleDetailUrl(uid, itemid, type.replace("_", "."), articleid));

		// Stored only when the network returned text and the cache was empty or held different
		// text; a failed request keeps the cached detail.
		if (jsonString == null && jsonStringWeb != null || jsonString != null && jsonStringWeb != null && !jsonString.equals(jsonStringWeb)) {
			jsonString = jsonStringWeb;
			synchronized (MMUtils.writeLock) {
				JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
				jsonCacheDao.addOrUpdate(CodeConst.getSaleDetailUrl(uid, itemid, type.replace("_", "."), articleid), jsonStringWeb);
				jsonCacheDao.close();
				isDataUpdated = true;
			}
		}

		if (isDataUpdated) {
			setupViewGroup();
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
				}
			});

		}

		// Cleared only after the synchronous re-parse above, so overlapping calls see the flag for
		// the whole fetch.
		isLoading = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (bean != null) {
					list_null.setVisibility(View.GONE);
				} else {
					list_null.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels only the latest comment task; earlier tasks started by repeated setupViews calls
		// are not tracked.
		TaskUtils.cancelTaskInterrupt(loadCommentsTask);
		super.onDestroy();
	}

	/**
	 * Comment views are matched by id, all other views by reference to the fields set in onCreate
	 * and setupShareViews.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An id of -1 and a null nick name open the comments screen without a referenced comment.
		if (id == R.id.addCommentBox) {// add comment
			gotoCommentsPage(-1, null);
		} else if (id == R.id.moreComment) {// more
			gotoCommentsPage(-1,null);
		} else if (v == chshop_container) {
			Intent intent = new Intent(SaleDetailAct.this, JdHrefAct.class);
			intent.putExtra(JdHrefAct.Intent_Key_itemid, itemid);
			intent.putExtra(JdHrefAct.Intent_Key_url, bean.url);
			startActivity(intent);
			SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (v == subclass_list) {
			Intent intent = new Intent(SaleDetailAct.this, InnerHrefAct.class);
			intent.putExtra(InnerHrefAct.Intent_Key_url, subClassBean.url);
			intent.putExtra(CodeConst.category_type, category);
			startActivity(intent);
			SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (v == back_view) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == share_view) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share);
			hideOrShowChooseShareTypeViews(false);
		} else if (v == sale_share_action_views) {
			hideOrShowChooseShareTypeViews(true);
		} else if (v == sale_share_qq_ll) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_qq);
			hideOrShowChooseShareTypeViews(true);
			// QQ login runs through handler on the UI thread; a fresh login and an existing login
			// both go on to send the share.
			if (qqUtils == null) {
				qqUtils = new QQUtils(this);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					qqUtils.login(CodeConst.QQ_APP_ID, new QQUtils.LoginCallBack() {

						@Override
						public void loginSuccess() {
							sendQQFriend();
						}

						@Override
						public void loginFailed() {
							TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_login_fail));
							topTipDialog.show();
						}

						@Override
						public void alreadyLogin() {
							sendQQFriend();
						}

						@Override
						public void getLoginResultFailed() {

						}

						@Override
						public void getUserInfoSuccess() {

						}

						@Override
						public void getUserInfoFailed() {

						}

						@Override
						public void getWeiboInfoSuccess() {

						}

						@Override
						public void getWeiboInfoFailed() {

						}

					});
				}
			});
		} else if (v == sale_share_weibo_ll) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_weibo);
			hideOrShowChooseShareTypeViews(true);
			if (sinaUtils == null) {
				sinaUtils = new SinaUtils(this, handler);
			}
			// The thread only posts back to handler, so the login check and send run on the UI
			// thread.
			new Thread(new Runnable() {

				@Override
				public void run() {

					handler.post(new Runnable() {

						@Override
						public void run() {

							if (sinaUtils.isLogin()) {
								sendSinaWeiboV2();
							} else {
								sinaUtils.Login(CodeConst.SINA_CONSUMER_KEY, CodeConst.SINA_CONSUMER_SECRET, CodeConst.SINA_REDIRECT_URL, new SinaUtils.LoginCallBack() {

									@Override
									public void LoginSuccess(String uid, String token, String expires) {
										sendSinaWeiboV2();
									}

									@Override
									public void LoginFailed() {
										TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_login_fail));
										topTipDialog.show();
									}

									@Override
									public void OnDismiss() {
										TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_dismiss));
										topTipDialog.show();

									}
								}, null);
							}
						}
					});

				}
			}).start();
		} else if (v == sale_share_weixin_ll) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_weixin);
			hideOrShowChooseShareTypeViews(true);
			sendWeixin(0);
		} else if (v == sale_share_qzone_ll) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_qqzone);
			hideOrShowChooseShareTypeViews(true);
			if (qqUtils == null) {
				qqUtils = new QQUtils(this);
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					qqUtils.login(CodeConst.QQ_APP_ID, new QQUtils.LoginCallBack() {

						@Override
						public void loginSuccess() {
							sendQQZone();
						}

						@Override
						public void loginFailed() {
							TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_login_fail));
							topTipDialog.show();
						}

						@Override
						public void alreadyLogin() {
							sendQQZone();
						}

						@Override
						public void getLoginResultFailed() {
						}

						@Override
						public void getUserInfoSuccess() {
						}

						@Override
						public void getUserInfoFailed() {
						}

						@Override
						public void getWeiboInfoSuccess() {
						}

						@Override
						public void getWeiboInfoFailed() {
						}
					});
				}
			});

		} else if (v == sale_share_pengyouquan_ll) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_share_weixin_pengyouquan);
			hideOrShowChooseShareTypeViews(true);
			sendWeixin(1);
		} else if (v == add_like) {
			// checkIsLogined opens the login screen and finishes this one when there is no user.
			if (!checkIsLogined()) {
				return;
			}
			// The icon and isLike flip at once; the like or unlike request runs on a separate
			// thread and its answer is not read.
			if (isLike) {
				add_like_img.setImageResource(R.drawable.bottom_like);
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpUtil.request(CodeConst.unlikeGoods(itemid, type, MainActivity.user.uid));
					}
				}).start();
				isLike = false;
				if (FavIDList != null) {
					FavIDList.remove("");
				}
			} else {
				add_like_img.setImageResource(R.drawable.bottom_like_hl);
				new Thread(new Runnable() {

					@Override
					public void run() {
						HttpUtil.request(CodeConst.likeGoods(itemid, type, MainActivity.user.uid));
					}
				}).start();
				isLike = true;
				if (FavIDList != null) {
					FavIDList.add("");
				}
			}
		} else if (v == add_msg) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_remind);
			Intent intent = new Intent(SaleDetailAct.this, MsgAddDiscountAct.class);
			intent.putExtra(PriceRemindBean.class.getName(), priceRemindBean);
			intent.putExtra("from_modify", modify);
			// Request code 1820 is matched in onActivityResult to re-read the reminder and report
			// success or failure.
			startActivityForResult(intent, 1820);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (v == goto_link) {
			MobclickAgent.onEvent(this, UmengConst.ID_click_detail_link);
			// The guide screen opens once per installed version: when the stored version is lower,
			// for example 0 on the first run, the current version is saved and the guide replaces
			// the link screen.
			int versionCode = 0;
			versionCode = MMUtils.sharedPreferences.getInt("SP_KEY_VERSIONCODE_GUIDE_HREF", 0);
			Class nextClass = SaleHrefAct.class;
			PackageManager manager = getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(getPackageName(), 0);
				if (info.versionCode > versionCode) {
					MMUtils.editor.putInt("SP_KEY_VERSIONCODE_GUIDE_HREF", info.versionCode).commit();
					nextClass = GuideHrefActivity.class;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(SaleDetailAct.this, nextClass);
			intent.putExtra(CodeConst.category_type, category);
			intent.putExtra("link_url", link_url);
			intent.putExtra(PriceRemindBean.class.getName(), priceRemindBean);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (v == more_goods_layout) {
			HotBrandBean hotBrandBean = new HotBrandBean();
			hotBrandBean.TagTitle = more_tag_title;
			hotBrandBean.TagName = more_tag_name;
			hotBrandBean.Tag2 = more_tag2;
			Intent intent = new Intent(SaleDetailAct.this, SaleSearchResultAct.class);
			intent.putExtra(SaleSearchResultAct.IntentKey_hot_brand, hotBrandBean);
			startActivity(intent);
			SaleDetailAct.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open share panel; otherwise it finishes with the reverse
		// slide.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (sale_share.getVisibility() == View.VISIBLE) {
				hideOrShowChooseShareTypeViews(true);
			} else {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	// 分享
	private String getShareContent() {
		// Builds the share sentence, always treating price as hundredths whatever the category.
		// The shop sentence is used only when a shop price is strictly above the converted price;
		// any exception returns "".
		String string = "";
		try {
			float currentPrice;
			String currencyPriceString = "";
			float currencyPrice = Float.valueOf(price) / 100f;
			BigDecimal currencyPriceBigDecimal = new BigDecimal(currencyPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
			currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_DEFAULT);
			float rate = 1.0f;
			if (bean.currency.equals(CodeConst.currency_JPY)) {
				rate = AppUtils.getJPYRate();
				currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_JPY);
			} else if (bean.currency.equals(CodeConst.currency_USD)) {
				rate = AppUtils.getUSDRate();
				currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_USD);
			} else if (bean.currency.equals(CodeConst.currency_EUR)) {
				rate = AppUtils.getEURRate();
				currencyPriceString = currencyPriceBigDecimal + getString(R.string.discount_currency_EUR);
			}
			currentPrice = Float.valueOf(price) / 100f * rate;
			BigDecimal currentPriceBigDecimal = new BigDecimal(currentPrice).setScale(0, BigDecimal.ROUND_HALF_UP);
			// Example: price "1234.0" and a rate of 6.2 give 77, and a shop price of 90 makes a
			// sentence with 77, 90 and the gap 13.
			if (chshop_info != null && chshop_info.price > Integer.valueOf(currentPriceBigDecimal + "")) {
				String shopName = "";
				if (chshop_info.type.equals(CodeConst.discount_chshop_info_type_jd)) {
					shopName = getString(R.string.discount_chshop_info_type_jd);
				}
				string = getString(R.string.discount_detail_share_content_chshop, currentPriceBigDecimal, shopName + chshop_info.price, Math.abs(chshop_info.price - Integer.valueOf(currentPriceBigDecimal + "")));
			} else {
				string = getString(R.string.discount_detail_share_content_def, currencyPriceString, currentPriceBigDecimal);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	/**
	 * Does nothing until sinaUtils exists, which the Weibo click sets up before login.
	 */
	private void sendSinaWeiboV2() {
		if (sinaUtils == null) {
			return;
		}
		// 检查微博客户端环境是否正常，如果未安装微博，或微博版本过低，则走Web页面
		if (mWeiboShareAPI.isWeiboAppInstalled() && mWeiboShareAPI.isWeiboAppSupportAPI()) {
			// A supported API level of 10351 or more sends text with an optional image; a lower
			// level sends text only.
			int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
			if (supportApi >= 10351) {
				sendMultiMessage();
			} else {
				sendSingleMessage();
			}
		} else {
			// Without a usable Weibo app the text is posted through SinaUtils, and the result
			// arrives at SinaSendCallback.
			sinaUtils.send(getString(R.string.discount_detail_share_content_weibo, bean.title, getShareContent(), bean.shareurl),new SinaSendCallback());
		}

	}

	/**
	 * Takes the bitmap from the first image slot, which must hold a BitmapDrawable; returns null
	 * only when the image row is absent or empty.
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = null;
		if (images_ll != null && images_ll.getChildCount() > 0) {
			imageObject = new ImageObject();

			BitmapDrawable bitmapDrawable = (BitmapDrawable) ((ImageView) images_ll.getChildAt(0)).getDrawable();
			imageObject.setImageObject(bitmapDrawable.getBitmap());
		}
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj() {
		// Describes the item as a web page titled with the item title, with the share sentence,
		// the first image as thumbnail when it can be read, and shareurl as the target.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = bean.title;
		mediaObject.description = getShareContent();

		// 设置缩略图
		if (images_ll != null && images_ll.getChildCount() > 0) {
			try {
				mediaObject.setThumbImage(((BitmapDrawable) ((ImageView) images_ll.getChildAt(0)).getDrawable()).getBitmap());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mediaObject.actionUrl = bean.shareurl;
		return mediaObject;
	}

	/**
	 * 发送多信息到微博客户端程序。
	 */
	private void sendMultiMessage() {

		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		// Text is item title, share sentence and share URL; the image is attached only when
		// getImageObj returns one.
		TextObject textObject = new TextObject();
		textObject.text = getString(R.string.discount_detail_share_content_weibo, bean.title, getShareContent(), bean.shareurl);
		weiboMessage.textObject = textObject;

		ImageObject imageObject = getImageObj();
		if (imageObject != null) {
			weiboMessage.mediaObject = imageObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// The Weibo app answers through onNewIntent and onResponse.
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		mWeiboShareAPI.sendRequest(this, request);
	}

	/**
	 * 发送单一消息到微博客户端程序。
	 */
	private void sendSingleMessage() {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// Text-only variant for Weibo apps below the multi-message level.
		TextObject textObject = new TextObject();
		textObject.text = getString(R.string.discount_detail_share_content_weibo, bean.title, getShareContent(), bean.shareurl);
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
	 * type is 0 from the chat entry and 1 from the pengyouquan entry. The bitmap is read on the UI
	 * thread through handler, and null is passed when it cannot be read.
	 */
	private void sendWeixin(final int type) {
		if (weixinUtils == null) {
			weixinUtils = new WeixinUtils(this, CodeConst.WEIXIN_APP_ID);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap = null;
						if (images_ll != null && images_ll.getChildCount() > 0) {
							try {
								bitmap = ((BitmapDrawable) ((ImageView) images_ll.getChildAt(0)).getDrawable()).getBitmap();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						weixinUtils.sendWeixinWebpage(type, bean.title, getShareContent(), bitmap, bean.shareurl, new WeixinUtils.Callback() {

							@Override
							public void sendSuccess() {
								MobclickAgent.onEvent(SaleDetailAct.this, UmengConst.ID_sum_detail_share_success);
							}

							@Override
							public void sendFailed() {
								handler.post(new Runnable() {
									@Override
									public void run() {
										TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_fail));
										topTipDialog.show();
									}
								});
							}

							@Override
							public void notSupported() {
								handler.post(new Runnable() {
									@Override
									public void run() {
										TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_weixin_pengyouquang_nosupport));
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
	 * Receives results of the SinaUtils web post and shows a tip on the UI thread; only success is
	 * counted in analytics.
	 */
	class SinaSendCallback implements SinaUtils.SendCallBack {

		@Override
		public void SendSuccess() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, true, getString(R.string.discount_detail_share_success));
					topTipDialog.show();
					MobclickAgent.onEvent(SaleDetailAct.this, UmengConst.ID_sum_detail_share_success);
				}
			});

		}

		@Override
		public void SendFailed() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_fail));
					topTipDialog.show();
				}
			});
		}

	}

	/**
	 * Uses the first image URL, or "" when there are no images.
	 */
	private void sendQQZone() {
		if (qqUtils == null) {
			return;
		}
		String imageUrl = "";
		if (bean.images != null && !bean.images.isEmpty()) {
			imageUrl = bean.images.get(0);
		}
		qqUtils.sendQQZone(bean.title, bean.shareurl, getShareContent(), imageUrl, new QQUtils.SendCallBack() {

			@Override
			public void sendSuccess() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, true, getString(R.string.discount_detail_share_success));
						topTipDialog.show();
						MobclickAgent.onEvent(SaleDetailAct.this, UmengConst.ID_sum_detail_share_success);
					}
				});

			}

			@Override
			public void sendFailed() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_fail));
						topTipDialog.show();
					}
				});

			}
		});
	}

	/**
	 * Same as the Qzone share apart from the argument order of sendQQFriend.
	 */
	private void sendQQFriend() {
		if (qqUtils == null) {
			return;
		}
		String imageUrl = "";
		if (bean.images != null && !bean.images.isEmpty()) {
			imageUrl = bean.images.get(0);
		}
		qqUtils.sendQQFriend(bean.shareurl, bean.title, imageUrl, getShareContent(), new QQUtils.SendCallBack() {

			@Override
			public void sendSuccess() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, true, getString(R.string.discount_detail_share_success));
						topTipDialog.show();
						MobclickAgent.onEvent(SaleDetailAct.this, UmengConst.ID_sum_detail_share_success);
					}
				});

			}

			@Override
			public void sendFailed() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.discount_detail_share_fail));
						topTipDialog.show();
					}
				});

			}
		});
	}

	/**
	 * Weibo login results go to the SSO handler first. For the reminder request the local table is
	 * re-read: a stored reminder means success and switches to modify mode, none means failure and
	 * resets to add mode, with the message chosen by the mode before the call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (sinaUtils != null && sinaUtils.getSsoHandler() != null) {
			sinaUtils.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}

		if (requestCode == 1820 && Activity.RESULT_OK == resultCode) {
			PriceRemindBean temp;
			synchronized (MMUtils.writeLock) {
				PriceRemindDao dao = new PriceRemindDao(CodeConst.context, true);
				temp = dao.getPriceRemindBean(itemid);
				dao.close();
			}
			if (temp == null) {
				if (modify) {
					TopTipDialog tipDialog = new TopTipDialog(this, true, "修改失败");
					tipDialog.show();
				} else {
					TopTipDialog tipDialog = new TopTipDialog(this, true, "添加失败");
					tipDialog.show();
				}
				modify = false;
				add_msg_text.setText(R.string.discount_detail_add_msg_discount_text);
			} else {
				if (modify) {
					TopTipDialog tipDialog = new TopTipDialog(this, true, "修改成功");
					tipDialog.show();
				} else {
					TopTipDialog tipDialog = new TopTipDialog(this, true, "添加成功");
					tipDialog.show();
				}
				priceRemindBean.notify = temp.notify;
				priceRemindBean.type = temp.type;
				modify = true;
				add_msg_text.setText(R.string.discount_detail_modify_msg_discount_text);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * Only OK, cancel and fail codes show a tip; any other code is ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			TopTipDialog topTipDialog = new TopTipDialog(SaleDetailAct.this, true, getString(R.string.weibosdk_demo_toast_share_success));
			topTipDialog.show();
			MobclickAgent.onEvent(this, UmengConst.ID_sum_detail_share_success);
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			TopTipDialog topTipDialog1 = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.weibosdk_demo_toast_share_canceled));
			topTipDialog1.show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			TopTipDialog topTipDialog2 = new TopTipDialog(SaleDetailAct.this, false, getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg);
			topTipDialog2.show();
			break;
		}
	}

	/**
	 * Without a loaded detail there is no article id, so a toast is shown instead.
	 */
	private void gotoCommentsPage(long refCommentId, String refCommentNickname) {
		if (bean != null) {
			SaleCommentAct.launch(this, bean.articleID, bean.title, bean.shareurl, refCommentId, refCommentNickname);
		} else {
			Toast.makeText(this.getApplication(), "请先登录商品载入", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A new task starts each time setupViews runs, and the field keeps only the latest.
	 */
	private void loadHotComments(String articleId) {
		loadCommentsTask = new LoadCommentsTask();
		loadCommentsTask.execute(articleId);
	}

	/**
	 * Fetches hot comments off the UI thread; any Throwable becomes a null result, which
	 * onPostExecute ignores.
	 */
	private class LoadCommentsTask extends AsyncTask<String, Void, HotCommentResp> {

		@Override
		protected HotCommentResp doInBackground(String... params) {
			String articleId = params[0];
			HotCommentResp resp;
			try {
				resp = api.getHotComments(articleId);
			} catch (Throwable ex) {
				ex.printStackTrace();
				resp = null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(HotCommentResp resp) {

			// An errno of 1 counts as success; other results leave the comment area as it was.
			if (resp != null && resp.getErrno() == 1) {
				HotCommentRespRsm rsm = resp.getRsm();
				if (rsm != null) {
					refreshHotComments(rsm.getData(), rsm.getComments_count());
				}
			}
		}

	}

	/**
	 * With comments, the box is shown and the total count goes into the title and the add-comment
	 * counter; an empty or null list hides the box.
	 */
	private void refreshHotComments(final List<Comment> comments, final long count) {
		if (comments != null && comments.size() > 0) {
			showOrHideComment(true);
			commentTitle.setText("评价" + "(" + count + ")");
			addCommentText.setText(String.valueOf(count));
			commentAdapter = new HotCommentAdapter(this, comments);
			commentListView.setAdapter(commentAdapter);
			commentListView.setOnItemClickListener(mOnCommentItemClickListener);
		} else {
			commentTitle.setText("评价");
			showOrHideComment(false);
		}
	}

	private void showOrHideComment(boolean show) {
		commentLine.setVisibility(show ? View.VISIBLE : View.GONE);
		commentBox.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Without a user, opens the login screen, finishes this activity and returns false.
	 */
	private boolean checkIsLogined() {
		User user = User.getUser(this);
		if (user == null) {
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.down_plus, R.anim.stand);
			finish();
			return false;
		} else {
			return true;
		}
	}

}
