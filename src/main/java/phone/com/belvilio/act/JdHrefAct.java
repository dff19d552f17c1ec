/*
 * Shows a web page for an item in an embedded WebView, with back, forward and refresh buttons and
 * a title taken from the page. onCreate configures the WebView settings and clients, then a
 * background thread looks up the page address for the item id in the JSON cache, falls back to an
 * HTTP request, and loads the result on the UI thread. The WebViewClient keeps the progress bar
 * and the back/forward icons in step with the history, and it retries the stored address once
 * after a load error. Lifecycle callbacks pause and resume WebView timers and blank and destroy
 * the view when the screen goes away.
 */
package phone.com.belvilio.act;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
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

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.lang.reflect.Method;

import phone.com.belvilio.bean.ChshopInfo;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class JdHrefAct extends CommonAct implements View.OnClickListener{
	
	/**
	 * Extra keys read in onCreate. The item id builds the cache and request key through
	 * CodeConst.getJdUrl. The passed url is only the retry target until the background lookup
	 * replaces it.
	 */
	public static String Intent_Key_itemid="Intent_Key_itemid";
	public static String Intent_Key_url="Intent_Key_url";

	private View back_view;
	private View pre_page;
	private View pre_page_img;
	private View refresh;
	private View next_page;
	private View next_page_img;
	private MyTextView title_text;
	private int screenW;
	private WebView entryContent;
	private Handler handler = new Handler();
	ProgressBar progressBar;
	private WebSettings webSettings;
	DisplayMetrics metric;
	/**
	 * Holds the intent address at first and is overwritten by the background thread.
	 * onReceivedError reloads this field, not the failing address.
	 */
	private String url = "";
	private String itemid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jd_href);
		
		itemid = getIntent().getStringExtra(Intent_Key_itemid);
		url = getIntent().getStringExtra(Intent_Key_url);
		
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenW = metric.widthPixels;
		
		entryContent = (WebView) this.findViewById(R.id.entry_content);
		
		progressBar = (ProgressBar) this.findViewById(R.id.progressbar);
		
		back_view = this.findViewById(R.id.back_view);
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		
		pre_page = this.findViewById(R.id.pre_page);
		pre_page.setOnClickListener(this);
		pre_page_img = this.findViewById(R.id.pre_page_img);
		
		refresh = this.findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		
		next_page = this.findViewById(R.id.next_page);
		next_page.setOnClickListener(this);
		next_page_img = this.findViewById(R.id.next_page_img);
		
		title_text = (MyTextView) this.findViewById(R.id.title_text);
		
		webSettings = entryContent.getSettings();
		
		// When offline, LOAD_CACHE_ELSE_NETWORK serves cached copies even if they are expired, and
		// goes to the network only when nothing is cached.
		if(NetUtils.checkNetWorkStatus(CodeConst.context)){
			// has network
			//cache for browser
			webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		}else{
			// no network
			webSettings.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webSettings.setJavaScriptEnabled(true);
		
		//can use the DOM storage API
		webSettings.setDomStorageEnabled(true);
		
		//can use the Database API 
		webSettings.setDatabaseEnabled(true);
		
		webSettings.setLoadWithOverviewMode(true);
		// Lays the page out at its own viewport width and then zooms it out to fit the screen
		// width.
		webSettings.setUseWideViewPort(true);
		
		//only download image when page download complete
		webSettings.setBlockNetworkImage(true);
		
		//identify as WeChat in the user agent
		webSettings.setUserAgentString(webSettings.getUserAgentString() + " MicroMessenger/6.2.2");

		entryContent.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Empty titles are skipped, so the last title shown stays in place.
				if(!TextUtils.isEmpty(title)){
					title_text.setText(title);
				}
			}
		});
		
		progressBar.setVisibility(View.VISIBLE);
		// 触摸焦点起作用
		entryContent.requestFocus();
		// 滚动条显示在外侧并覆盖内容
		entryContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		entryContent.setVisibility(View.VISIBLE);
		// Armed before the client is installed. Nothing sets it back to true, so at most one retry
		// happens per activity instance.
		reLoadFlag = true;
		entryContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation inside
				// the screen and adds it to the history that the back and forward buttons walk.
				entryContent.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The first error reloads the url field. Any later error only hides the progress
				// bar, so a failed page does not leave a spinner running.
				if(reLoadFlag){
					reLoadFlag = false;
					entryContent.loadUrl(url);
				}else{
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Lifting the image block here lets the deferred images download. It is never
				// turned back on, so later pages fetch images while they load.
				webSettings.setBlockNetworkImage(false);
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// The same checks also run in onPageStarted, so the icons follow the history as
				// soon as a navigation begins and again once it completes.
				if(entryContent.canGoBack()) {
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_on);
				}else{
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_off);
				}
				if(entryContent.canGoForward()){
					next_page_img.setBackgroundResource(R.drawable.href_nextpage_on);	
				}else{
					next_page_img.setBackgroundResource(R.drawable.href_nextpage_off);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
				if(entryContent.canGoBack()) {
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_on);
				}else{
					pre_page_img.setBackgroundResource(R.drawable.href_perpage_off);
				}
				if(entryContent.canGoForward()){
					next_page_img.setBackgroundResource(R.drawable.href_nextpage_on);	
				}else{
					next_page_img.setBackgroundResource(R.drawable.href_nextpage_off);
				}
			}
		});
		
		// The cache is read under MMUtils.writeLock, and the DAO is opened and closed inside the
		// lock. The network is tried when the cache gives no parsed url. If both give none,
		// nothing is loaded.
		new Thread(new Runnable(){
			@Override
			public void run() {
				String jsonString = "";
				synchronized(MMUtils.writeLock){
					JsonCacheDao jcDao = new JsonCacheDao(CodeConst.context, true);
					jsonString = jcDao.getJSONContentString(CodeConst.getJdUrl(itemid));
					jcDao.close();
				}
				
				ChshopInfo ci = JsonManager.getChshopInfo(jsonString);
				if(ci==null || TextUtils.isEmpty(ci.url)){
					jsonString = HttpUtil.doGet(CodeConst.getJdUrl(itemid));
					ci = JsonManager.getChshopInfo(jsonString);
				}
				if(ci!=null && !TextUtils.isEmpty(ci.url)){
					// The field is written on the worker thread before posting, and the UI
					// Runnable reads it back from the field.
					url = ci.url;
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							entryContent.loadUrl(url);							
						}
					});
				}
			}
		}).start();
		
		LayoutUtils.doResize(this, (ViewGroup)this.findViewById(R.id.container));
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against those registered in onCreate, and each button acts
		// only when the history allows it.
		if(v==pre_page){
			if(entryContent.canGoBack()) {
				entryContent.goBack();
			}
		}else if(v==next_page){
			if(entryContent.canGoForward()){
				entryContent.goForward();
			}
		}else if(v==refresh){
			entryContent.reload();
		}
	}
	/**
	 * Read and cleared by the anonymous WebViewClient in onCreate.
	 */
	boolean reLoadFlag = true;

	@Override
    protected void onDestroy() {
        try {
            // Replaces the current page before destroying the view. Exceptions are only printed,
            // so super.onDestroy still runs.
            entryContent.loadUrl("about:blank");
            entryContent.destroy();
	    } catch (Exception e) {
            e.printStackTrace();
	    }
		super.onDestroy();
    }

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers applies to every WebView in the process, which is why onResume must undo it.
		entryContent.pauseTimers();
		  // When finishing, the page is blanked and the content view is swapped for an empty
		  // FrameLayout, which detaches the WebView before onDestroy destroys it.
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
			boolean flag=false;
			// A repeat count of 0 makes a held back key act only once. It uses the same exit
			// animation as back_view.
			if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				flag = true;
			}else{
				flag = super.onKeyDown(keyCode, event);
			}
	        return flag;
		}

	/**
	 * Looks up a public no-argument WebView method by name through reflection and invokes it on
	 * entryContent. Lookup or invocation failures are only printed.
	 */
	private void callHiddenWebViewMethod(String name){
		if(entryContent != null){
			Class<WebView> c = WebView.class;
			try {
				Method m = c.getMethod(name);
				m.invoke(entryContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
