/*
 * Shows a dialog that loads the authorization page at url in a WebView and checks each page start
 * against the redirect url. When a page start matches, the text after the code parameter goes to
 * the listener's onComplete and the dialog closes. onCreate builds a progress spinner, then the
 * WebView and its framed container, then the close button, which must come last because it is
 * added to that container. The spinner shows on each page start and is dismissed when the page
 * finishes. The WebView stays invisible until its first page finishes. Back, the close button and
 * load errors end the flow through onCancel or onError, while SSL errors only cancel the load.
 */
package com.belvilio.mmutils.share.douban;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.belvilio.mmutils.MyLog;

import java.io.IOException;
import java.io.InputStream;

import utils.com.mediapad.R;

/**
 * 豆瓣授权Dialog
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class OAuthDoubanDialog extends Dialog {

	private static final String TAG = "Douban-WebView";
	private RelativeLayout webViewContainer;
	private RelativeLayout mContent;
	private DoubanAuthListener mListener;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private String mUrl;
	private String mRedirectUrl;
	private ImageView mBtnClose;
	private int screenWidth;
	private int screenHeight;
	static FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	@SuppressWarnings("unused")
	private static int left_margin = (int) 0;
	@SuppressWarnings("unused")
	private static int top_margin = (int) 0;
	@SuppressWarnings("unused")
	private static int right_margin = (int) 0;
	@SuppressWarnings("unused")
	private static int bottom_margin = (int) 0;

	// Only stores the arguments, since the views are built in onCreate, so the page starts loading
	// when the dialog is first shown; redirectUrl is later matched as a prefix of each started
	// url.
	public OAuthDoubanDialog(Context context, String url, String redirectUrl,
			DoubanAuthListener listener) {
		super(context, R.style.DoubanContentOverlay);
		mUrl = url;
		mRedirectUrl = redirectUrl;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建加载提示框
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		// Every key event delivered to the spinner while it is showing runs onBack and cancels the
		// whole authorization; returning false lets default key handling go on.
		mSpinner.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				onBack();
				return false;
			}
		});
		// 授权对话框无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 窗口背景色透明
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL,0);
		// 获取屏幕宽度
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		// 获取屏幕高度
		  screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		// 显示网页授权对话框
		mContent = new RelativeLayout(getContext());

		// setUpWebView must run first because it creates webViewContainer, which setUpCloseBtn
		// adds its button to, and it puts that container into mContent before addContentView
		// attaches mContent.
		setUpWebView();
		setUpCloseBtn();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addContentView(mContent, lp);

	}

	// 返回键处理：关闭加载框和网页，通知取消
	protected void onBack() {
		// Errors from dismissing the spinner or destroying the WebView are swallowed, so the
		// listener is still told and the dialog still closes; after this the WebView is destroyed
		// and cannot be reused.
		try {
			mSpinner.dismiss();
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.destroy();
			}
		} catch (Exception e) {
		}
		mListener.onCancel();
		OAuthDoubanDialog.this.dismiss();
	}

	// 显示引导授权的web页面
	@SuppressWarnings("deprecation")
	private void setUpWebView() {
		
		// 创建webView层
		webViewContainer = new RelativeLayout(getContext());
		// 创建webView对象
		mWebView = new WebView(getContext());
		// 不显示滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// 启用网页的js支持
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 关联网页WebViewClient
		mWebView.setWebViewClient(new WeiboWebViewClient());
		// 加载网页
		mWebView.loadUrl(mUrl);
		// 调整大小
		mWebView.setLayoutParams(FILL);
		// 不显示
		mWebView.setVisibility(View.INVISIBLE);
		
		LayoutParams mWebViewLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// lp holds the WebView's margins inside its framed container; they stay 0 unless the asset
		// image opens, and then each side gets 10dp, for example 20 px at density 2.0.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mContent.setBackgroundColor(Color.TRANSPARENT);
		InputStream is = null;
		AssetManager asseets = getContext().getAssets();

		try {
			// assets 目录下的 douban_dialog_bg.9.png 为9patch格式图片，缺失时使用资源中的背景
			is = asseets.open("douban_dialog_bg.9.png");
			DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
			float dens = dm.density;
			lp.leftMargin = (int) (10.0f * dens);
			lp.topMargin = (int) (10.0f * dens);
			lp.rightMargin = (int) (10.0f * dens);
			lp.bottomMargin = (int) (10.0f * dens);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// With no asset stream, the frame comes from the drawable resource; otherwise the
			// decoded bitmap's nine-patch chunk makes it stretch. Exceptions are only printed,
			// which leaves the container without this background.
			if (null == is) {
				webViewContainer.setBackgroundResource(R.drawable.douban_dialog_bg);
			} else {
				Bitmap bag = BitmapFactory.decodeStream(is);
				NinePatchDrawable npd = new NinePatchDrawable(bag,
						bag.getNinePatchChunk(), new Rect(), null);
				webViewContainer.setBackgroundDrawable(npd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The stream is closed here whether decoding worked or not; a failure to close is only
			// printed.
			try {
				if (null != is) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 添加webView到对话框内容
		webViewContainer.addView(mWebView, lp);
		webViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		Resources resources = getContext().getResources();
		mWebViewLP.leftMargin = resources.getDimensionPixelSize(R.dimen.douban_dialog_left_margin);
		mWebViewLP.rightMargin = resources.getDimensionPixelSize(R.dimen.douban_dialog_right_margin);
		mWebViewLP.topMargin = resources.getDimensionPixelSize(R.dimen.douban_dialog_top_margin);
		mWebViewLP.bottomMargin = resources.getDimensionPixelSize(R.dimen.douban_dialog_bottom_margin);
		
		// The container fills the width and takes half the screen height, for example 640 px on a
		// 1280 px tall display, with integer division dropping any remainder.
		RelativeLayout.LayoutParams mWebViewContainerLP = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (screenHeight / 2));
		mContent.addView(webViewContainer, mWebViewContainerLP);

	}

	// 设置授权对话框的关闭按钮
	private void setUpCloseBtn() {
		// 创建授权对话框关闭按钮
		mBtnClose = new ImageView(getContext());
		// 设置图标点击监听
		mBtnClose.setClickable(true);
		// The close button reports onCancel just like back, but it neither stops nor destroys the
		// WebView.
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				mListener.onCancel();
				OAuthDoubanDialog.this.dismiss();
			}
		});
		mBtnClose.setImageResource(R.drawable.douban_close_selector);
		RelativeLayout.LayoutParams closeBtnRL = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pins the button to the container's top-right corner with no margin, so it sits over the
		// WebView's corner.
		closeBtnRL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeBtnRL.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeBtnRL.topMargin = 0;
		closeBtnRL.rightMargin = 0;
		webViewContainer.addView(mBtnClose, closeBtnRL);

	}

	// 网页授权的webView设置，注意的是一定要关联WebViewClient
	private class WeiboWebViewClient extends WebViewClient {
		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning the default keeps the WebView loading every url itself, so redirects still
			// reach onPageStarted, where they are handled.
			MyLog.d("Douban-WebView Redirect URL: " + url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error reported here ends the authorization with onError and closes the
			// dialog.
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onError();
			OAuthDoubanDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			MyLog.d("Douban-WebView onPageStarted URL: " + url);
			// url被重定向到回调地址
			if (url.startsWith(mRedirectUrl)) {

				handleRedirectUrl(view, url);
				view.stopLoading();
				OAuthDoubanDialog.this.dismiss();

			} else {
				super.onPageStarted(view, url, favicon);
				// The spinner shows on every non-redirect page start, including later pages inside
				// the flow.
				mSpinner.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			MyLog.d("Douban-WebView onPageFinished URL: " + url);

			super.onPageFinished(view, url);
			if (mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
			// The WebView is revealed on the first finished page, so it is not visible while the
			// first page loads.
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling refuses any page with a certificate error; no listener method is called
			// here and the dialog stays open.
			handler.cancel();
		}
	}

	// Passes on everything after the first "?code=", or failing that "&code=". Both markers are
	// six characters, so the same length works for either; for example, "...?code=abc&state=1"
	// yields "abc&state=1". With neither marker, "?error=" leads to onError, and any other url
	// makes no listener call.
	private void handleRedirectUrl(WebView view, String url) {
		if (url.contains("?code=")) {
			mListener.onComplete(url.substring(url.indexOf("?code=")
					+ "?code=".length()));
		} else if (url.contains("&code=")) {
			mListener.onComplete(url.substring(url.indexOf("&code=")
					+ "?code=".length()));
		} else {
			if (url.contains("?error=")) {
				mListener.onError();
			}
		}
	}

}
