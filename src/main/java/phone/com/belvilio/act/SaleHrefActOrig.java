/*
 * Shows a product page in a WebView and drives the price bar beneath it. onCreate picks the start
 * address from the intent, with link_url taking priority over any address built from the
 * PriceRemindBean, and derives the shop domain kept in type. The WebChromeClient and WebViewClient
 * callbacks share state across each page load. onPageStarted disables the translate button and
 * clears the injection flag, progress past 50 injects a domain-specific script once, and
 * onPageFinished injects it again, shows images and enables the button two seconds later. A title
 * change resets the price bar through initData, and taps on the bar open a discount screen or a
 * price dialog.
 */
package phone.com.belvilio.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.SaleHrefBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.SaleHrefPriceDialog;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * 转链接活动
 * 
 */
@SuppressLint("JavascriptInterface")
public class SaleHrefActOrig extends CommonAct implements View.OnClickListener {
	private WebView entryContent;
	private Handler handler = new Handler();
	ProgressBar progressBar;
	ProgressBar progressBarH;
	private MyTextView title_text;
	private WebSettings webSettings;
	/**
	 * Allows one automatic reload after a load error; it is cleared on the first error and only
	 * set true again in onCreate, so later errors just hide the spinner.
	 */
	boolean reLoadFlag = true;

	// 产品id
	private String itemid = "";
	/** 拉取分类产品一些参数 */
	private String category = "";
	/**
	 * Raw product address from the bean; when present it replaces url with the address built by
	 * CodeConst.getSaleHrefUrl.
	 */
	private String BEwebsite;
	private String link_url = "";

	private PriceRemindBean priceRemindBean;

	private View pre_page;
	private View pre_page_img;
	private View refresh;

	private View back_view;

	private MyTextView sale_href_price;// 转链接页面底部，价格提示
	private View sale_href_price_progressbar;
	private MyTextView sale_href_discount_tip;
	private View sale_href_price_rl;

	private View sale_href_translate;// 转链接按钮
	/**
	 * Gates taps on the translate button; it is false from each page start until the runnable runs
	 * two seconds after that page finishes.
	 */
	private boolean translateBtnClickable = false;

	private SaleHrefPriceDialog priceDialog;
	private SaleHrefBean saleHrefBean;

	private View sale_href_price_translating;
	private View sale_href_price_translated;
	private boolean translatedFlag = false;

	/**
	 * True only until the first onPageStarted, so the centre spinner appears for the first page
	 * while later pages show only the horizontal bar.
	 */
	private boolean isFirstPage = true;

	/**
	 * Makes the progress callback inject the script at most once per page; onPageStarted resets
	 * it.
	 */
	private boolean isJsInjected = false;

	DisplayMetrics metric;
	private int screenW;

	/**
	 * Posted by onPageFinished with a two-second delay and removed by onPageStarted, so a page
	 * that starts loading again before the delay keeps the button disabled.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			translateBtnClickable = true;
			sale_href_translate.setBackgroundResource(R.drawable.sale_href_translate_selector);
		}
	};

	/**
	 * Used only to schedule and cancel runnable on the main thread; its handleMessage adds nothing
	 * to the default.
	 */
	private Handler translateHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	// 商品所在网站的域名
	private String type = "";
	// 需要到达的目标的链接
	private String url = "";

	public static final String DATA_URL = "data_url";
	public static final String LINK_URL = "link_url";

	private int get_total_info_count = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_href);
		// The bean, category and both address extras may each be absent; url stays as the DATA_URL
		// extra unless the steps below replace it.
		priceRemindBean = (PriceRemindBean) getIntent().getSerializableExtra(PriceRemindBean.class.getName());
		category = getIntent().getStringExtra(CodeConst.category_type);
		url = getIntent().getStringExtra(DATA_URL);
		link_url = getIntent().getStringExtra(LINK_URL);
		if (priceRemindBean != null) {
			if (priceRemindBean.url != null) {
				String website = priceRemindBean.url;
				BEwebsite = website;
				int start = 0;
				if (website.contains("http://www.")) {
					start = "http://www.".length();
				} else if (website.contains("http://")) {
					start = "http://".length();
				} else if (website.contains("https://www.")) {
					start = "https://www.".length();
				} else if (website.contains("https://")) {
					start = "https://".length();
				}
				int end = website.indexOf("/", start);
				// 链接没有路径时取到末尾
				if (end < 0) {
					end = website.length();
				}
				type = website.substring(start, end);
			}
			itemid = priceRemindBean.id;
			if (BEwebsite != null) {
				url = CodeConst.getSaleHrefUrl(BEwebsite, category);
			}
		}
		// A non-empty link_url wins over both the DATA_URL extra and the address built from the
		// bean.
		if (link_url != null && !link_url.isEmpty()) {
			url = link_url;
		}
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenW = metric.widthPixels;

		sale_href_price_translating = this.findViewById(R.id.sale_href_price_translating);
		sale_href_price_translated = this.findViewById(R.id.sale_href_price_translated);

		entryContent = (WebView) this.findViewById(R.id.entry_content);
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		progressBarH = (ProgressBar) this.findViewById(R.id.progressBarH);
		progressBarH.setMax(100);
		back_view = this.findViewById(R.id.back_view);
		back_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});

		pre_page = findViewById(R.id.pre_page);
		pre_page.setOnClickListener(this);
		pre_page_img = findViewById(R.id.pre_page_img);

		refresh = findViewById(R.id.refresh);
		refresh.setOnClickListener(this);

		sale_href_translate = findViewById(R.id.sale_href_translate);
		sale_href_translate.setOnClickListener(this);
		sale_href_price = (MyTextView) findViewById(R.id.sale_href_price);
		sale_href_price_progressbar = findViewById(R.id.sale_href_price_progressbar);

		sale_href_discount_tip = (MyTextView) findViewById(R.id.sale_href_discount_tip);
		sale_href_discount_tip.setOnClickListener(this);
		sale_href_price_rl = findViewById(R.id.sale_href_price_rl);
		sale_href_price_rl.setOnClickListener(this);

		title_text = (MyTextView) this.findViewById(R.id.title_text);

		webSettings = entryContent.getSettings();
		// The cache is preferred over the network only when no network is reported, so previously
		// loaded pages can still open offline.
		if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webSettings.setJavaScriptEnabled(true); // 可用JS
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);// 支持宽视口
		// Images stay blocked during the load and are unblocked in onPageFinished, so the text
		// appears first.
		webSettings.setBlockNetworkImage(true);// 设置网页不加载图片
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		if (Build.VERSION.SDK_INT >= 19) {
			// chromium, enable hardware acceleration
			entryContent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			// older android version, disable hardware acceleration
			entryContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// 进度条
		progressBar.setVisibility(View.VISIBLE);
		// 获取焦点
		entryContent.requestFocus();
		// 滚动条风格，滚动条不占用空间，直接覆盖在网页上
		entryContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		entryContent.setWebChromeClient(new WebChromeClient() {
			// 标题发生改变
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// An empty title, or one different from the shown title, counts as a new page and
				// resets the price bar; a repeated report of the same title leaves it alone.
				if (TextUtils.isEmpty(title)) {
					title_text.setText("");
					initData();
				} else {
					String orgTitle = title_text.getText() + "";
					if (!title.equals(orgTitle)) {
						// 有新页面的title
						initData();
					}
					title_text.setText(title);
				}
			}

			// 加载百分比变化
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The spinner goes at half progress, while the horizontal bar keeps tracking until
				// 100.
				boolean loadOver = newProgress >= 50;
				boolean progressOn = progressBar != null;
				if (loadOver & progressOn) {
					progressBar.setVisibility(View.GONE);
				}
				// Strictly above 50 and once per page, so the script can run before the page
				// finishes; onPageFinished injects it again regardless of this flag.
				if (!isJsInjected && newProgress > 50) {
					isJsInjected = true;
					Toast.makeText(getApplicationContext(), "inject js", Toast.LENGTH_LONG).show();
					injectJs();
				}
				// Skipped while the activity is finishing, when its views may already be torn
				// down.
				if (progressBarH != null && !SaleHrefActOrig.this.isFinishing()) {
					try {
						progressBarH.setProgress(newProgress);
						System.out.println("progress: " + newProgress);
						if (newProgress >= 100) {
							progressBarH.setVisibility(View.GONE);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

		});
		reLoadFlag = true;
		entryContent.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only the first error in the activity's life triggers a reload.
				if (reLoadFlag) {
					reLoadFlag = false;
					entryContent.reload();
				} else {
					progressBar.setVisibility(View.GONE);
				}
			}

			// 加载完成
			@Override
			public void onPageFinished(WebView view, String url) {
				 Toast.makeText(getApplicationContext(), "onPageFinished",
				 Toast.LENGTH_SHORT).show();
				// Unblocks the images that were blocked in onCreate, now that the document has
				// loaded.
				webSettings.setBlockNetworkImage(false);// 设置网页加载图片
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				progressBarH.setVisibility(View.GONE);
				// 是否可以后退
				if (entryContent.canGoBack()) {
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_on);
				} else {
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_off);
				}
				// 完全加载之后，注入js
				String temp_type = type.replace("_", ".");
				String jsString = "javascript:var script = document.createElement('script');script.type = 'text/javascript'; "
						+ "script.src = 'https://api.pricetrack.example/mobilejs_v2/www." + temp_type + ".js?ts="
						+ System.currentTimeMillis() + "';document.getElementsByTagName('head')[0].appendChild(script);";
				entryContent.loadUrl(jsString);
				// Enables the translate button two seconds after the page finishes; onPageStarted
				// cancels this if another load begins first.
				translateHandler.postDelayed(runnable, 2000);
			}

			// 加载开始
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				 Toast.makeText(getApplicationContext(), "onPageStarted",
				 Toast.LENGTH_SHORT).show();
				super.onPageStarted(view, url, favicon);
				if (isFirstPage) {
					progressBar.setVisibility(View.VISIBLE);
				}
				progressBarH.setVisibility(View.VISIBLE);

				// 是否可以后退
				if (entryContent.canGoBack()) {
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_on);
				} else {
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_off);
				}
				// Cancels any pending enable left from the previous page, so the button stays
				// disabled during this load.
				translateHandler.removeCallbacks(runnable);
				translateBtnClickable = false;
				translatedFlag = false;
				sale_href_translate.setBackgroundResource(R.drawable.sale_href_translate_disable);
				isFirstPage = false;
				isJsInjected = false;
			}
		});

		entryContent.setVisibility(View.VISIBLE);
		entryContent.loadUrl(url);
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		sale_href_price.setMaxWidth(DensityUtil.tranSize(250));
	}


	/**
	 * Builds the same script-tag injection as onPageFinished, naming the script after the shop
	 * domain in type with underscores turned into dots; loading a javascript: address runs it
	 * inside the current page.
	 */
	private void injectJs() {


		String temp_type = type.replace("_", ".");
		String jsString = "javascript:var script = document.createElement('script');script.type = 'text/javascript'; "
				+ "script.src = 'https://api.pricetrack.example/mobilejs_v2/www." + temp_type + ".js?ts="
				+ System.currentTimeMillis() + "';document.getElementsByTagName('head')[0].appendChild(script);";
		entryContent.loadUrl(jsString);

	}

	// 数据进行初始化
	private void initData() {
		// Forgets the previous page's price data and greys out the bar. The visible price spinner
		// also serves as a busy flag, which onClick checks before opening the discount screen or
		// the price dialog.
		get_total_info_count = 0;
		saleHrefBean = null;
		sale_href_price.setTextColor(Color.parseColor("#cdcdcd")); // 转链接页面底部，价格字体颜色
		sale_href_price.setText(getString(R.string.sale_href_price_def));
		sale_href_discount_tip.setTextColor(Color.parseColor("#cdcdcd")); // 转链接页面底部，降价提示消息颜色
		sale_href_price_progressbar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		if (v == pre_page) {
			// Steps back through the WebView history, and does nothing on the first page.
			if (entryContent.canGoBack()) {
				entryContent.goBack();
			}

		} else if (v == refresh) {
			// Shows the price spinner so the bar counts as busy until new data arrives.
			sale_href_price_progressbar.setVisibility(View.VISIBLE);
			entryContent.reload();
		} else if (v == sale_href_discount_tip) {
			// Opens the discount screen only when both beans exist and no price load is in
			// progress.
			if (priceRemindBean != null && saleHrefBean != null && sale_href_price_progressbar.getVisibility() != View.VISIBLE) {
				Intent intent = new Intent(this, MsgAddDiscountAct.class);
				intent.putExtra(PriceRemindBean.class.getName(), priceRemindBean);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		} else if (v == sale_href_price_rl) {
			// Skips the dialog when there is no price data, when its price is empty or "0", or
			// while a load is in progress.
			if (priceRemindBean == null || saleHrefBean == null || TextUtils.isEmpty(saleHrefBean.price) || saleHrefBean.price.equals("0")
					|| sale_href_price_progressbar.getVisibility() == View.VISIBLE) {
				return;
			}
			// Scales the current price by 100 and truncates it to an int, so a nowprice of 12.5 is
			// passed as 1250.
			float currentPrice = Float.valueOf(priceRemindBean.nowprice) * 100;
			priceDialog = new SaleHrefPriceDialog(this, itemid, saleHrefBean, "" + (int) currentPrice, type);
			priceDialog.show();
		} else if (v == sale_href_translate) {
			if (!translateBtnClickable) {
				return;
			}
		}
	}

	

	@Override
	protected void onDestroy() {
		// Stops and destroys the WebView before the activity goes; a failure is only logged, so
		// super.onDestroy still runs.
		try {
			entryContent.stopLoading();
			entryContent.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers is process-wide and pauses JavaScript timers in every WebView; onResume
		// resumes them.
		entryContent.pauseTimers();
		// When the activity is finishing, loading a blank page and detaching the layout stop the
		// page from doing further work before onDestroy.
		if (isFinishing()) {
			entryContent.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		entryContent.resumeTimers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen rather than stepping back through the web
		// history, and held-key repeats are ignored; pre_page is the way to go back through that
		// history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out); // 关闭左滑动效果
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
