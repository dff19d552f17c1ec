/*
 * Shows a web page in a WebView, taking its address and title from the "url" and "title" intent
 * extras, with a back control and a progress bar. onCreate configures the WebView, starts the load
 * and installs a client. The client shows the progress bar while a page loads and hides it when
 * the page finishes, and after the first load error it reloads the stored url once. The lifecycle
 * callbacks pause, resume and tear down the WebView, and the back key walks the WebView history
 * before closing the screen.
 */
package phone.com.belvilio.act;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.lang.reflect.Method;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class CommonHrefAct extends CommonAct
{

    private WebSettings webSettings;

    private WebView entryContent;

    /**
     * True until the first load error. The error handler clears it, so the page is reloaded at
     * most once, and a second error only hides the progress bar.
     */
    boolean reLoadFlag = true;

    String url = "";

    ProgressBar progressBar;

    DisplayMetrics metric;

    private int screenW;

    private View back_view;

    private MyTextView title_text;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.common_href);
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenW = metric.widthPixels;
        entryContent = findViewById(R.id.entry_content);
        progressBar = findViewById(R.id.progressbar);
        
        back_view = findViewById(R.id.back_view);
        back_view.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            	// Called right after finish so the closing screen uses the slide-out animation
            	// pair instead of the default transition.
            	CommonHrefAct.this.overridePendingTransition(R.anim.push_left_in,
            	        R.anim.push_right_out);
            }
        });
        
        title_text = findViewById(R.id.title_text);
        
        url = this.getIntent().getStringExtra("url");
        
        try
        {
            // A missing title extra gives null here; the try block keeps any exception from
            // setText out of onCreate.
            title_text.setText(this.getIntent().getStringExtra("title"));
        }
        catch (Exception e)
        {
            
        }
        
        
        
        webSettings = entryContent.getSettings();
        // With a network connection pages load normally. Without one, the cache is served first
        // and the network is tried only when nothing is cached.
        if (NetUtils.checkNetWorkStatus(CodeConst.context))
        {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        else
        {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Together with setUseWideViewPort, pages are laid out at their viewport width and zoomed
        // out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        entryContent.setWebChromeClient(new WebChromeClient());

        progressBar.setVisibility(View.VISIBLE);

        

        entryContent.requestFocus();
        entryContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); 
        entryContent.setVisibility(View.VISIBLE);

        entryContent.loadUrl(url);
        reLoadFlag = true;

        entryContent.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // retry the page once before giving up
                if (reLoadFlag)
                {
                    reLoadFlag = false;
                    // Reloads the url field rather than the failing url argument, so the retry
                    // always targets the page first requested.
                    entryContent.loadUrl(url);
                }
                else
                {
                    progressBar.setVisibility(View.GONE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                webSettings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
            
        });
        
        LayoutUtils.doResize(CommonHrefAct.this, (ViewGroup)findViewById(R.id.container));
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Loading a blank page, detaching the view from its parent and only then calling
            // destroy stops page activity before the WebView is released. No WebView call may
            // follow destroy.
            entryContent.loadUrl("about:blank");
            ViewGroup parent = (ViewGroup) entryContent.getParent();
            if (parent != null)
            {
                parent.removeView(entryContent);
            }
            entryContent.destroy();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // Before Honeycomb, WebView.onPause is not public API, so timers are paused directly
            // and onPause is reached through reflection. pauseTimers applies to every WebView in
            // the process, not just this one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                entryContent.pauseTimers();
                callHiddenWebViewMethod("onPause");
            }
            else
            {
                entryContent.onPause();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            {
                // Mirrors onPause: the timers are resumed and onResume is invoked by reflection on
                // older platforms.
                entryContent.resumeTimers();
                callHiddenWebViewMethod("onResume");

            }
            else
            {
                entryContent.onResume();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag;
        // Only the first event of a held back key is handled, so holding the key does not pop
        // several history entries or close the screen at once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (entryContent.canGoBack())
            {
                entryContent.goBack();
            }
            else
            {
                finish();
            	CommonHrefAct.this.overridePendingTransition(R.anim.push_left_in,
            	        R.anim.push_right_out);
            }
            flag = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    // invokes a WebView method by reflection, for platform versions where it is not public
    private void callHiddenWebViewMethod(String name)
    {
        // Does nothing once the WebView reference is null. Any lookup or invocation failure is
        // printed and ignored, so the lifecycle callback that called it still completes.
        if (entryContent != null)
        {
            try
            {
                Method method = WebView.class.getMethod(name);
                method.invoke(entryContent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
