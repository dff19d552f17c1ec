/*
 * Shows a web page in a `WebView`, from a URL passed in the starting `Intent`. The URL is
 * rewritten through `CodeConst.getSaleHrefUrl` when a category extra is present. Toolbar buttons
 * drive the `WebView` history and reload. Page callbacks toggle the progress bar and switch the
 * back/forward icons on or off. A failed load is retried once, and lifecycle methods pause and
 * resume `WebView` timers and blank the page when the activity ends.
 */
package phone.com.belvilio.act;

import android.content.pm.PackageManager;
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

import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.lang.reflect.Method;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class InnerHrefAct extends CommonAct implements View.OnClickListener{


    private Handler handler = new Handler();
    /**
     * Extra key under which callers pass the address to open.
     */
    public static String Intent_Key_url  =  "Intent_Key_url";
    ProgressBar progressBar;
    private WebView entryContent;
    /**
     * 返回按钮
     */
    private View back_view;
    /**
     * 上一页
     */
    private View pre_page;
    /**
     * 上一页图片
     */
    private View pre_page_img;
    /**
     * 刷新
     */
    private View refresh;
    /**
     * 下一页
     */
    private View next_page;
    /**
     * 下一页图片
     */
    private View next_page_img;
    DisplayMetrics metric;
    private MyTextView title_text;
    private int screenW;
    private WebSettings webSettings;
    /**
     * Permits one automatic reload after a load error. It is set only in `onCreate`, so each
     * activity instance retries at most once.
     */
    boolean reLoadFlag = true;
    /**
     * After `onCreate`, holds the address actually loaded, which the error handler reloads.
     */
    private String url = "";
    private String category = "";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inner_href);
        url = getIntent().getStringExtra(Intent_Key_url);
        category = getIntent().getStringExtra(CodeConst.category_type);

        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenW = metric.widthPixels;
        entryContent = (WebView) findViewById(R.id.entry_content);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        back_view = findViewById(R.id.back_view);
        back_view.setOnClickListener(new View.OnClickListener(){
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
        next_page = findViewById(R.id.next_page);
        next_page.setOnClickListener(this);
        next_page_img = findViewById(R.id.next_page_img);
        title_text = (MyTextView) findViewById(R.id.title_text);


        webSettings = entryContent.getSettings();
        // Cache mode is chosen once, at creation. With network the default policy applies;
        // offline, cached copies are used even if stale.
        if(NetUtils.checkNetWorkStatus(CodeConst.context))
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        else
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK );
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);//  这个方法其实是设置是否允许overview即缩略模式的。
        webSettings.setUseWideViewPort(true);
        // 页面加载完成后再加载网络图片
        webSettings.setBlockNetworkImage(true);

        // If the package lookup fails, the user agent ends with "Quaberio/" and no version; with
        // version 2.1 it ends with " Quaberio/2.1".
        String versionName =  "";
        try {
            PackageManager pm = this.getPackageManager();
            versionName = pm.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        webSettings.setUserAgentString(webSettings.getUserAgentString()+ " Quaberio/" + versionName);

        entryContent.setWebChromeClient( new  WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title is replaced only by a non-empty page title, so otherwise the layout's
                // own title stays.
                if(!TextUtils.isEmpty(title)) title_text.setText(title);
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        entryContent.requestFocus();
        entryContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        entryContent.setVisibility(View.VISIBLE);

        // With a category the address is rewritten before loading; without one it is loaded as
        // given.
        if(!TextUtils.isEmpty(category)) this.url = CodeConst.getSaleHrefUrl(url,category);

        entryContent.loadUrl(url);
        reLoadFlag = true ;

        entryContent.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // 出错时只重新加载一次
                if (reLoadFlag) {
                    reLoadFlag = false;
                    // Reloads the starting address held in the field, not `failingUrl`, even when
                    // the error came from a later navigation.
                    entryContent.loadUrl(url);
                } else {
                    // After the single retry fails, only the progress bar is hidden; the error
                    // page stays.
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns network image loading back on once a page has finished, pairing with the
                // block set in `onCreate`.
                webSettings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // Icons are updated on both start and finish, since `canGoBack`/`canGoForward` may
                // change as a navigation commits.
                if (entryContent.canGoBack()) {
                    pre_page_img.setBackgroundResource(R.drawable.href_perpage_on);
                } else {
                    pre_page_img.setBackgroundResource(R.drawable.href_perpage_off);
                }

                if (entryContent.canGoForward()) {
                    next_page_img.setBackgroundResource(R.drawable.href_nextpage_on);
                } else {
                    next_page_img.setBackgroundResource(R.drawable.href_nextpage_off);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
                if (entryContent.canGoBack()) {
                    pre_page_img.setBackgroundResource(R.drawable.href_perpage_on);
                } else {
                    pre_page_img.setBackgroundResource(R.drawable.href_perpage_off);
                }

                if (entryContent.canGoForward()) {
                    next_page_img.setBackgroundResource(R.drawable.href_nextpage_on);
                } else {
                    next_page_img.setBackgroundResource(R.drawable.href_nextpage_off);
                }
            }
        });
        LayoutUtils.doResize(this, (ViewGroup)findViewById(R.id.container));
    }

    @Override
    public void onClick(View v) {
        // Compares view identity; `back_view` has its own listener and is not handled here.
        if (v == pre_page) {
            if (entryContent.canGoBack()) {
                entryContent.goBack();
            }
        } else if (v == next_page) {
            if (entryContent.canGoForward()) {
                // Moves forward in `WebView` history, then `onPageStarted`/`onPageFinished`
                // refresh the icons.
                entryContent.goForward();
            }
        } else if (v == refresh) {
            entryContent.reload();
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // Loads a blank page before `destroy` to stop the current page's content.
            entryContent.loadUrl("about:blank");
            if(entryContent != null){
                entryContent.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // `pauseTimers` pauses timers for all `WebView`s in the process, which is why it is paired
        // with `resumeTimers` in `onResume`.
        entryContent.pauseTimers();
        // When finishing, the page is blanked and the content view replaced, so the `WebView`
        // leaves the layout before `onDestroy`.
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
        boolean result = false;
        // The first back press closes the activity with the same slide as `back_view`, rather than
        // stepping back in `WebView` history. Repeated key events go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * Invokes a public no-argument `WebView` method by name through reflection. It does nothing
     * when `entryContent` is null, and any exception, such as no such method, is printed and
     * ignored.
     */
    private void callHiddenWebViewMethod(String name){
        if( entryContent!=null ){
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(entryContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
