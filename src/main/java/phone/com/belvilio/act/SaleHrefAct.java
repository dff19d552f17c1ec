/*
 * Shows a sale or product web page in a WebView and overlays a native price box, translate button
 * and navigation bar. onCreate picks the start URL from the intent extras, initView and
 * initWebView attach the clients and the "control" JavaScript bridge, and initData loads the page.
 * Each page start resets price and translation state, and once loading passes 80% a per-domain
 * script is injected. That script calls back through WebInterface on a WebView worker thread, and
 * MyHandler carries those calls onto the main thread to update the views. Tapping the price box or
 * the discount tip opens a dialog or another activity, but only after the page has reported its
 * data.
 */
package phone.com.belvilio.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.SaleHrefBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.SaleHrefPriceDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.util.UrlUtils;
import phone.com.belvilio.view.MyTextView;

public class SaleHrefAct extends CommonAct implements View.OnClickListener{	
	private static final String TAG = SaleHrefAct.class.getSimpleName();
	private static final boolean DEBUG = false;

	public static final String DATA_URL = "data_url";
	public static final String LINK_URL = "link_url";
	
	/**
	 * Message codes that WebInterface posts to mHandler and MyHandler dispatches to
	 * turnOnTranslator and setData.
	 */
	private static final int MSG_TURN_ON_TRANSLATOR = 0x1;
	private static final int MSG_SET_DATA = 0x2;

	private View mBackView;
	private View mRefreshView;				//刷新按钮
	private ProgressBar mCenterProgressBar;	//网页居中进度条
	private MyTextView mTitleTv;			//标题
	private View mPrePageView;				//上页按钮
	private View mPrePageIv;				//上页按钮图片
	private View mTranslateView;			//翻译按钮
	private View mTranslatedView;			//已翻译按钮
	private View mTranslatingView;			//翻译中按钮
	private ProgressBar mTopProgressBar;	//网页顶端进度条
	
	private MyTextView mPriceTv;			//商品币种价格
	private MyTextView mDiscountTipView;	//添加优惠充值
	private View mPriceProgressBar;			//添加优惠充值旁边的加载动画
	private View mPriceBoxView;				//价格框
	
	private WebView mWebView;				//网页
	
	/**
	 * Stays null until the page's script calls setData, and it gates both showPriceDialog and
	 * gotoAddDiscountPage.
	 */
	private SaleHrefBean mSaleHrefBean = null;	//特卖网所需数据
	private PriceRemindBean mPriceRemindBean = null;	//提醒充值提醒所需数据
	private String mCategory = "";				//类别
	private String mUrl = "";					//url
	private String mLinkUrl = "";				//linkurl
	private String mItemId = "";				//itemId
	private String mBEwebsite = null;			//类别对应的url
	/**
	 * Updated on every onPageStarted from the started URL, then used to build the injected script
	 * URL and handed to the price dialog.
	 */
	private String mType = "";					//当前网页的域名
	private static final String JAVASCRIT_INTERFACE_NAMESPACE = "control";	//javascript类别名，Android与网页交互通过这个
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread building the activity,
	 * so messages from the JS bridge thread are handled on the main thread.
	 */
	private Handler mHandler = new MyHandler(this);
	//充值提醒dialog
	private SaleHrefPriceDialog mPriceDialog;
	
	/**重定向次数**/
	private int mRedirectCount = 0;
	
	/**标记注入js是否成功**/
	private boolean mIsJsInjected = false;
	
	/**标记是否正在翻译中**/
	private boolean mIsTranslating = false;
	/**
	 * Two %s slots take the domain and the current time in milliseconds, so each injection
	 * requests a distinct URL.
	 */
	private static final String INJECT_JS = "javascript:var script = document.createElement('script');" +
			"script.type = 'text/javascript';" +
			"script.src = 'https://api.shop.example/mobilejs_v2/%s.js?ts=%s';" +
			"document.getElementsByTagName('head')[0].appendChild(script);";
	
	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if(TextUtils.isEmpty(title)) {
				mTitleTv.setText("");
			} else {
				String orgTitle = mTitleTv.getText().toString();
				if(!title.equals(orgTitle)) {
				}
				mTitleTv.setText(title);
			}
		};
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The centered spinner only covers the first half of loading, after which the top bar
			// alone shows progress.
			boolean hideProgressBar = (newProgress >= 50) & null != mCenterProgressBar;
			if(hideProgressBar) {
				mCenterProgressBar.setVisibility(View.GONE);
			}
			
			// The flag is cleared in onPageStarted, so each new page gets exactly one injection
			// once progress passes 80.
			if(!mIsJsInjected && newProgress > 80) {
				mIsJsInjected = true;
				injectJs();		//注入js
			}
			
			if(mTopProgressBar != null && !isFinishing()) {
				mTopProgressBar.setProgress(newProgress);
				if(newProgress == 100) {
					mTopProgressBar.setVisibility(View.GONE);
				}
			}
		}
	};
	
	private WebViewClient mWebViewClient = new WebViewClient() {
		
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// Requests whose URL contains either social domain get an empty script from the
			// assets, and all others fall through to the superclass.
			if(url.contains("facebook.com") || url.contains("twitter.com")) {
				return new WebResourceResponse("text/javascript", "utf-8", getEmptyJs());
			} else {
				return super.shouldInterceptRequest(view, mUrl);
			}
		}
		
		// Returns null when the asset cannot be opened, because the IOException is only printed.
		private InputStream getEmptyJs() {
			InputStream in = null;
			try {
				in = getAssets().open("empty.js");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return in;
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			mCenterProgressBar.setVisibility(View.GONE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// Images were blocked in initWebView and are only unblocked here, once the page has
			// finished.
			mWebView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
			
			mCenterProgressBar.setVisibility(View.GONE);
			mTopProgressBar.setVisibility(View.GONE);
			// The previous-page button is enabled only while the WebView has history to go back
			// to.
			mPrePageView.setEnabled(mWebView.canGoBack());
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mType = UrlUtils.getDomainFromUrl(url);
			
			if(mRedirectCount == 0) {
				mCenterProgressBar.setVisibility(View.VISIBLE);
			}
			mTopProgressBar.setVisibility(View.VISIBLE);
			mPrePageView.setEnabled(mWebView.canGoBack());
			// Clears the previous page's price and translation state, because each page reports
			// its own data through the bridge.
			resetOnPageChanged();
			
			mRedirectCount++;
			//当前状态改变
			mIsJsInjected = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_href);
		
		// Start URL precedence is a non-empty LINK_URL first, then a URL built from the
		// PriceRemindBean's site and category, then the plain DATA_URL extra.
		mPriceRemindBean = (PriceRemindBean) getIntent().getSerializableExtra(PriceRemindBean.class.getName());
		mCategory = getIntent().getStringExtra(CodeConst.category_type);
		mUrl = getIntent().getStringExtra(DATA_URL);
		mLinkUrl = getIntent().getStringExtra(LINK_URL);
		if(mPriceRemindBean != null) {
			mBEwebsite = mPriceRemindBean.url;
			mItemId = mPriceRemindBean.id;
			mUrl = CodeConst.getSaleHrefUrl(mBEwebsite, mCategory);
		}
		
		if(!TextUtils.isEmpty(mLinkUrl)) {
			mUrl = mLinkUrl;
		}
		
		initView();
		initData();
	}
	
	private void initView() {
		mTranslatingView = findViewById(R.id.sale_href_price_translating);
		mTranslatedView = findViewById(R.id.sale_href_price_translated);
		
		mCenterProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mCenterProgressBar.setVisibility(View.VISIBLE);
		mTopProgressBar = (ProgressBar) findViewById(R.id.progressBarH);
		mTopProgressBar.setMax(100);
		
		mBackView = findViewById(R.id.back_view);
		mBackView.setOnClickListener(this);
		
		mPrePageView = findViewById(R.id.pre_page);
		mPrePageView.setOnClickListener(this);
		mPrePageIv = findViewById(R.id.pre_page_img);
		mRefreshView = findViewById(R.id.refresh);
		mRefreshView.setOnClickListener(this);
		
		mTranslateView = findViewById(R.id.sale_href_translate);
		mTranslateView.setOnClickListener(this);
		mTranslateView.setEnabled(false);
		
		mPriceTv = (MyTextView) findViewById(R.id.sale_href_price);
		mPriceProgressBar = findViewById(R.id.sale_href_price_progressbar);
		mDiscountTipView = (MyTextView) findViewById(R.id.sale_href_discount_tip );
		mDiscountTipView.setOnClickListener(this);
		mPriceBoxView = findViewById(R.id.sale_href_price_rl);
		mPriceBoxView.setOnClickListener(this);
		
		mTitleTv = (MyTextView) findViewById(R.id.title_text);
		
		mWebView = (WebView) findViewById(R.id.entry_content);
		initWebView();
		
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		mPriceTv.setMaxWidth(DensityUtil.tranSize(250));
	}
	
	@SuppressLint("NewApi")
	private void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		
		// With a network the normal cache policy applies; offline, cached copies are used even if
		// stale.
		if(NetUtils.checkNetWorkStatus(CodeConst.context)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);	//启用数据库
		
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		
		// Blocking images lets text load first, and onPageFinished turns them back on.
		webSettings.setBlockNetworkImage(true);
		
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		
		//设置是否硬件加速
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);	//硬件加速
		} else {
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	//无硬件加速
		}
		
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);	//滚动条的风格，不占用空间
		
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setVisibility(View.VISIBLE);
		
		// The page's scripts reach WebInterface as the global object control.
		mWebView.addJavascriptInterface(new WebInterface(this), JAVASCRIT_INTERFACE_NAMESPACE);
		
		if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT & DEBUG) & DEBUG) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}
	
	/**
	 * Must run after initView, so the clients and bridge are attached before the first load.
	 */
	private void initData() {
		mWebView.loadUrl(mUrl);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			goBack();
			break;
		case R.id.pre_page:
			goPrePage();
			break;
		case R.id.refresh:
			refresh();
			break;
			
		case R.id.sale_href_translate:
			translate();
			break;
		case R.id.sale_href_discount_tip:
			gotoAddDiscountPage();
			break;
		case R.id.sale_href_price_rl:
			showPriceDialog();
			break;	
			
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mWebView.resumeTimers();	//恢复所有层的mWebView的JS定时器
	}
	@Override
	protected void onPause() {
		super.onPause();
		mWebView.pauseTimers();		//停止所有层的mWebView的JS定时器
		// When closing, the page is replaced with a blank one and the WebView is removed from the
		// layout before onDestroy destroys it.
		if(isFinishing()) {
			mWebView.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Failures during teardown are printed and ignored, so super.onDestroy still runs.
		try {
			mWebView.stopLoading();
			mWebView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Back closes the whole screen rather than stepping through web history, which the
		// pre_page button does. Held-key repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			goBack();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		
		return consumed;
	}
	
	/**
	 * 注入JS
	 */
	private void injectJs() {
		// Underscores in the domain become dots, so "a_b" yields "a.b" in the script name. A null
		// mType gives an empty name.
		String js = String.format(INJECT_JS, mType!= null ? mType.replace("_", ".") : "", System.currentTimeMillis());
		mWebView.loadUrl(js);
	}

	private void goBack() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	
	private void goPrePage() {
		if(mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}
	
	private void refresh() {
		mPriceProgressBar.setVisibility(View.VISIBLE);
		mWebView.reload();
	}
	
	private void gotoAddDiscountPage() {
		// Opens only when the intent supplied a PriceRemindBean, the page has sent its data and
		// the price is no longer loading.
		if(mPriceRemindBean != null && mSaleHrefBean != null && mPriceProgressBar.getVisibility() != View.VISIBLE) {
			Intent intent = new Intent(this, MsgAddDiscountAct.class);
			intent.putExtra(PriceRemindBean.class.getName(), mPriceRemindBean);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	
	private void translate() {
		// A second tap while mIsTranslating is set only flashes the translated hint for 1.5 s.
		// Otherwise the page's translate() runs and the translating hint shows for 5 s.
		if(mIsTranslating) {	//已经翻译
			showAndDismissLate(mTranslatedView, 1500);
		} else {
			mIsTranslating = true;
			mWebView.loadUrl("javascript: translate();");
			showAndDismissLate(mTranslatingView, 5000);
		}
	}
	/**
	 * 显示一个View，并在一定的延迟后隐藏
	 * @param view
	 * @param delayMillis
	 */
	private void showAndDismissLate(final View view, long delayMillis) {
		// A view that is already visible is left alone, so repeated taps don't stack extra delayed
		// hides.
		if(view != null && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.GONE);
				}
			}, delayMillis);
		}
	}
	
	/**
	 * Runs on the main thread when the page signals it can translate. It clears the flag, so the
	 * next tap starts a new translation.
	 */
	public void turnOnTranslator(){
		if(mIsTranslating) mIsTranslating = false;
		mTranslateView.setEnabled(true);
	}
	
	/**
	 * Called with the bean parsed by WebInterface.setData. It stops the price spinner and
	 * re-colors the discount tip.
	 */
	public void setData(final SaleHrefBean obj) {
		mDiscountTipView.setTextColor(getResources().getColor(R.color.title_color));
		mPriceProgressBar.setVisibility(View.GONE);
		
		if(obj != null) {
			BigDecimal price =  parserPriceToNumber(obj.price, obj.currency, obj.trans_cost);
			
			// A non-null bean whose converted price is null or not positive leaves the placeholder
			// set by resetOnPageChanged in place.
			if(price != null && price.intValue() > 0) {
				setPrice(price);
			}
		} else {
			setPrice(null);
		}
	}
	
	/**
	 * A non-null price fills the formatted price string; null shows the default text with the
	 * price and discount tip greyed.
	 */
	private void setPrice(BigDecimal price) {
		if(price != null) {
			//价格
			mPriceTv.setText(getString(R.string.sale_href_price_discount, price));
			mPriceTv.setTextColor(getResources().getColor(R.color.title_color));
		} else {
			mPriceProgressBar.setVisibility(View.GONE);
			
			mPriceTv.setText(R.string.sale_href_price_discount_data_null);
			mPriceTv.setTextColor(Color.parseColor("#cdcdcd"));
			mPriceTv.setText(getString(R.string.sale_href_price_def));
			mDiscountTipView.setTextColor(Color.parseColor("#cdcdcd"));
		}
	}
	
	private void showPriceDialog() {
		// Requires a non-empty price other than "0" and a finished price load. The intent's
		// nowprice is scaled by 100 and truncated to an int, so "5" becomes "500".
		if(mPriceRemindBean != null && mSaleHrefBean != null && !TextUtils.isEmpty(mSaleHrefBean.price) && !mSaleHrefBean.price.equals("0") && mPriceProgressBar.getVisibility() != View.VISIBLE) {
			float currentPrice = Float.valueOf(mPriceRemindBean.nowprice) * 100;
			mPriceDialog = new SaleHrefPriceDialog(this, mItemId, mSaleHrefBean, "" + (int) currentPrice, mType);
			mPriceDialog.show();
		}
	}
	
	/**
	 * 页面重新设置(需要重新翻译)
	 */
	private void resetOnPageChanged() {
		// Also shows the price spinner again until the new page calls setData.
		setPrice(null);
		mTranslateView.setEnabled(false);
		mIsTranslating = false;
		mPriceProgressBar.setVisibility(View.VISIBLE);
	}
	
	// 与网页JS交互时，处理msg
	private static class MyHandler extends Handler{
		private SaleHrefAct context;
		MyHandler(SaleHrefAct context) {
			this.context = context;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TURN_ON_TRANSLATOR:
				context.turnOnTranslator();
				break;
			case MSG_SET_DATA:
				context.setData((SaleHrefBean) msg.obj);
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Converts a foreign price with the app's stored rate, adds the transfer cost and rounds to a
	 * whole number. If a USD rate were 6.5, price "10" with trans_cost "3" gives 10*6.5+3 = 68.
	 */
	public static BigDecimal parserPriceToNumber(String priceStr, String currency, String trans_cost) {
		BigDecimal val = null;
		try {
			float price = 0.0f;
			// An empty or "0" price skips conversion and returns 0 rather than null.
			boolean parse = !TextUtils.isEmpty(priceStr) && (!"0".equalsIgnoreCase(priceStr));
			if(parse) {
				float rate = 1f;
				// Any other currency keeps rate 1. A null currency, or a price or cost that isn't
				// numeric, throws inside the try, so the method returns null.
				if(currency.equals(CodeConst.currency_JPY)) {
					rate = AppUtils.getJPYRate();
				} else if(currency.equals(CodeConst.currency_EUR)) {
					rate = AppUtils.getEURRate();
				} else if(currency.equals(CodeConst.currency_USD)) {
					rate = AppUtils.getUSDRate();
				}
				price = Float.valueOf(priceStr) * rate + (TextUtils.isEmpty(trans_cost) ? 0 : Float.valueOf(trans_cost));
			}
			// Rounds half up to zero decimals, so 67.5 becomes 68.
			val = new BigDecimal(price).setScale(0, BigDecimal.ROUND_HALF_UP);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return val;
	}
	
	// JS 向 Android进行交互
    public class WebInterface {
        /**
         * The constructor takes the activity, but the methods below reach the activity's fields
         * through the inner-class link instead.
         */
        Context mContext;
        
        WebInterface(Context c) {
            mContext = c;
        }
        
        /**
         * 
         * @param data JSON，商品ID在asin字段中
         */
        @JavascriptInterface
        public void setItemID(String data) {
        	// Empty input keeps the current item id. JSON without an asin key clears it to the
        	// empty string.
        	if(!TextUtils.isEmpty(data)) {
        		JSONObject jo = JSON.parseObject(data);
        		mItemId = jo.containsKey("asin") ? jo.getString("asin") : "";
        	}
        }
        
        @JavascriptInterface
        public void setData(String data) {
        	if(!TextUtils.isEmpty(data)) {
        		// The field is assigned on the bridge thread, and the same bean is posted so the
        		// view updates happen on the main thread.
        		mSaleHrefBean = JsonManager.parserSaleHrefBean(data);
        		mHandler.obtainMessage(MSG_SET_DATA, mSaleHrefBean).sendToTarget();
        	}
        }
        
        @JavascriptInterface
        public void turnOnTranslator(String data) {
    			// The argument is ignored; only the signal matters.
    			mHandler.sendEmptyMessage(MSG_TURN_ON_TRANSLATOR);
        }
        
        @JavascriptInterface
        public void placeOrder(String data) {
			// do nothing
		}
    }
}
