/*
 * Exercises the library's share and sign-in helpers for WeChat, QQ, Sina Weibo and Douban under
 * Robolectric. No service app is installed unless a test installs one. Each helper reports through
 * callbacks. The tests turn each callback into a short string in events, then assert on the order
 * of those strings or wait for one with saw when the answer comes from the network. Where a helper
 * keeps its SDK object or listener private, a test swaps in or builds its own through reflection.
 * Tokens and expiries live in MMUtils's shared preferences, which some tests write directly.
 */
package com.belvilio.mmutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.belvilio.mmutils.share.QQUtils;
import com.belvilio.mmutils.share.SinaUtils;
import com.belvilio.mmutils.share.WeixinUtils;
import com.belvilio.mmutils.share.douban.DoubanAccessToken;
import com.belvilio.mmutils.share.douban.DoubanUtils;
import com.belvilio.mmutils.share.douban.OAuthDoubanDialog;
import com.belvilio.mmutils.share.wechat.WeixinAccessTokenBean;
import com.belvilio.mmutils.share.wechat.WeixinOauthUtils;
import com.quaberio.quaberio.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.constant.CodeConst;

/**
 * The library's WeChat, QQ, Sina Weibo and Douban share and sign-in helpers. The SDKs are the
 * stand-ins of stubs/ (a phone without those apps); the OAuth hosts are the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {

	private Application app;
	private Activity activity;
	/**
	 * Callback names in arrival order; event and saw lock the list, because callbacks may arrive
	 * on other threads.
	 */
	private final List<String> events = new ArrayList<String>();
	/**
	 * WEIXIN_APP_ID is a mutable static that wxEntry overwrites; setUp saves it here and tearDown
	 * puts it back.
	 */
	private String weixinAppId;

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A plain, fully set-up Activity for the helpers that need an Activity rather than the
		// Application.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		weixinAppId = CodeConst.WEIXIN_APP_ID;
	}

	@After
	public void tearDown() {
		CodeConst.WEIXIN_APP_ID = weixinAppId;
	}

	private void event(String e) {
		synchronized (events) {
			events.add(e);
		}
	}

	private boolean saw(final String e) {
		// Waits up to 10000 ms for e to appear, locking the list on each check; gives false if it
		// never does.
		return Screens.waitUntil(() -> {
			synchronized (events) {
				return events.contains(e);
			}
		}, 10000);
	}

	// ---------------------------------------------------------------- job 10: WeChat

	private WeixinUtils.Callback weixinCallback() {
		// Maps the three WeChat send outcomes to "sent", "failed" and "notSupported".
		return new WeixinUtils.Callback() {
			@Override
			public void sendSuccess() {
				event("sent");
			}

			@Override
			public void sendFailed() {
				event("failed");
			}

			@Override
			public void notSupported() {
				event("notSupported");
			}
		};
	}

	/** An IWXAPI as a phone with WeChat of the given API level answers; it keeps what was sent. */
	static final class RecordingWeixin implements IWXAPI {
		/**
		 * Every request given to sendReq, in order; sendReq always reports success.
		 */
		final List<BaseReq> sent = new ArrayList<BaseReq>();
		/**
		 * Returned unchanged by getWXAppSupportAPI, so a test chooses which client level the
		 * helper sees.
		 */
		final int supportApi;

		RecordingWeixin(int supportApi) {
			this.supportApi = supportApi;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			sent.add(req);
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return supportApi;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}
	}

	@Test
	public void weixinWithoutTheAppFailsAndMomentsNeedANewerClient() {
		// With no WeChat package installed, sendWeixinWebpage reports failed.
		assertFalse(WeixinUtils.isWeixinInstalled(app));
		WeixinUtils weixin = new WeixinUtils(app, "wx-test");
		weixin.sendWeixinWebpage(WeixinUtils.TYPE_FRIEND, "t", "d", null, "http://we.bargainhub.example/article/1", weixinCallback());
		assertEquals("failed", events.get(0));

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// Installing a package named com.tencent.mm is enough for isWeixinInstalled to answer
		// true.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		assertTrue(WeixinUtils.isWeixinInstalled(app));

		// These two levels straddle what moments need: 0x21020000 gets notSupported and nothing is
		// sent, while 0x21020001 below is accepted.
		RecordingWeixin old = new RecordingWeixin(0x21020000);
		// The helper's private api field is replaced, so requests go to the recorder instead of
		// the SDK.
		ReflectionHelpers.setField(weixin, "api", old);
		weixin.sendWeixinWebpage(WeixinUtils.TYPE_MOMENT, "t", "d", null, "http://x", weixinCallback());
		assertEquals("notSupported", events.get(1));
		assertTrue(old.sent.isEmpty());

		RecordingWeixin newer = new RecordingWeixin(0x21020001);
		ReflectionHelpers.setField(weixin, "api", newer);
		// At 4 bytes per ARGB_8888 pixel this is 400 * 400 * 4 = 640000 bytes, large enough that
		// the thumbnail is scaled down; 400 / 5 gives the 80-pixel sides asserted below.
		Bitmap big = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		weixin.sendWeixinWebpage(WeixinUtils.TYPE_MOMENT, "t", "d", big, "http://x", weixinCallback());
		assertEquals("sent", events.get(2));
		SendMessageToWX.Req req = (SendMessageToWX.Req) newer.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("http://x", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Bitmap thumb = ReflectionHelpers.getField(req.message, "thumbImage");
		assertEquals("640000 bytes shrink by k=5", 80, thumb.getWidth());
		assertEquals(80, thumb.getHeight());
		assertFalse("the caller's bitmap is kept", big.isRecycled());

		// login sends a SendAuth request through the same api, so it is the recorder's second
		// entry.
		weixin.login();
		SendAuth.Req auth = (SendAuth.Req) newer.sent.get(1);
		assertEquals("snsapi_userinfo", auth.scope);
		assertEquals("belvilio_wechat_state", auth.state);
	}

	private WXEntryActivity wxEntry() {
		// The static app id is set before each activity is built; every case uses a fresh activity
		// because onResp finishes it.
		CodeConst.WEIXIN_APP_ID = "wx-test";
		return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
	}

	@Test
	public void wechatLoginHandsTheCodeToTheAppOrFails() {
		WXEntryActivity ok = wxEntry();
		assertFalse(ok.isFinishing());
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = 0;
		resp.token = "abc";
		// errCode 0 with a non-empty token: the code goes out as a broadcast limited to the app's
		// package, and the activity finishes.
		ok.onResp(resp);
		// The last broadcast sent so far is the login one.
		Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(WeixinOauthUtils.ACTION_WECHAT_LOGIN_CODE_GOTTEN, sent.getAction());
		assertEquals("abc", sent.getStringExtra(WeixinOauthUtils.DATA_WECHAT_LOGIN_CODE));
		assertEquals("com.quaberio.quaberio", sent.getPackage());
		assertTrue(ok.isFinishing());

		// Counted before the failing cases, so the last check can prove those cases broadcast
		// nothing.
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		WXEntryActivity cancelled = wxEntry();
		// A non-zero errCode gives the failure toast and still finishes the activity.
		resp.errCode = -2;
		cancelled.onResp(resp);
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(cancelled.isFinishing());

		WXEntryActivity empty = wxEntry();
		resp.errCode = 0;
		resp.token = "";
		// Cleared so that the toast checked next can only come from this response, not from the
		// one before.
		ShadowToast.reset();
		empty.onResp(resp);
		assertEquals("微信登录失败", ShadowToast.getTextOfLatestToast());
		assertEquals("no code, no broadcast", broadcasts, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void weixinAccessTokenIsFetchedAndRefreshed() {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		// The callback stores either the bean or the string "fail", so any non-null value means
		// the request has answered.
		WeixinOauthUtils.CallBack callback = new WeixinOauthUtils.CallBack() {
			@Override
			public void success(WeixinAccessTokenBean bean) {
				result.set(bean);
			}

			@Override
			public void fail() {
				result.set("fail");
			}
		};
		WeixinOauthUtils.getAccessToken("wx-test", "secret", "code-1", callback);
		assertTrue(Screens.waitUntil(() -> result.get() != null, 10000));
		WeixinAccessTokenBean bean = (WeixinAccessTokenBean) result.get();
		// Every field of the parsed bean must be present and non-empty.
		for (String field : new String[] {bean.access_token, bean.expires_in, bean.refresh_token, bean.openid, bean.scope, bean.unionid}) {
			assertTrue(field != null && field.length() > 0);
		}

		// Cleared before each request, so the next wait sees only that request's answer.
		result.set(null);
		WeixinOauthUtils.getRefreshAccessToken("wx-test", bean.refresh_token, callback);
		assertTrue(Screens.waitUntil(() -> result.get() != null, 10000));
		assertTrue(result.get() instanceof WeixinAccessTokenBean);

		result.set(null);
		WeixinOauthUtils.getAccessToken("wx-test", "", "code-1", callback);
		assertTrue(Screens.waitUntil(() -> result.get() != null, 10000));
		assertEquals("an errcode answer fails", "fail", result.get());
	}

	// ---------------------------------------------------------------- job 11: QQ

	private QQUtils.LoginCallBack qqLogin() {
		// Maps each login callback to an event; the two weibo-info callbacks record nothing.
		return new QQUtils.LoginCallBack() {
			public void alreadyLogin() { event("alreadyLogin"); }
			public void loginSuccess() { event("loginSuccess"); }
			public void loginFailed() { event("loginFailed"); }
			public void getUserInfoSuccess() { event("userInfo"); }
			public void getLoginResultFailed() { event("loginResultFailed"); }
			public void getUserInfoFailed() { event("userInfoFailed"); }
			public void getWeiboInfoSuccess() { }
			public void getWeiboInfoFailed() { }
		};
	}

	private QQUtils.SendCallBack qqSend() {
		return new QQUtils.SendCallBack() {
			public void sendSuccess() { event("sent"); }
			public void sendFailed() { event("failed"); }
		};
	}

	@Test
	public void qqLoginStoresAnAbsoluteExpiryAndIsLoginReadsIt() throws Exception {
		QQUtils qq = new QQUtils(activity);
		assertFalse("no app id", qq.isLogin(""));
		assertFalse("nothing stored", qq.isLogin("qq-app"));

		// the SDK's answer to a login, as QQUtils's own listener takes it
		IUiListener listener = (IUiListener) ReflectionHelpers.callConstructor(
				Class.forName("com.belvilio.mmutils.share.QQUtils$MyUiListener"),
				ClassParameter.from(QQUtils.class, qq), ClassParameter.from(int.class, 2),
				ClassParameter.from(QQUtils.LoginCallBack.class, qqLogin()));
		// The expiry is stored as an absolute time in milliseconds: 7776000 seconds times 1000 is
		// 7776000000 ms, added to the clock, so it must lie between before and now, each plus that
		// span.
		long before = System.currentTimeMillis();
		listener.onComplete(new JSONObject("{\"expires_in\":\"7776000\",\"access_token\":\"t\",\"openid\":\"o\"}"));
		long expires = Long.parseLong(qq.getExpiresIn());
		assertTrue(expires >= before + 7776000000L && expires <= System.currentTimeMillis() + 7776000000L);
		assertEquals("t", qq.getAccessToken());
		assertEquals("o", qq.getOpenId());
		assertTrue(qq.isLogin("qq-app"));
		// With a stored, unexpired token, login reports alreadyLogin.
		qq.login("qq-app", qqLogin());
		assertEquals("alreadyLogin", events.get(events.size() - 1));

		// An expiry one second in the past, written straight into the preferences, means a new
		// QQUtils finds no session.
		MMUtils.editor.putString("qq_expires_in", String.valueOf(System.currentTimeMillis() - 1000)).commit();
		assertFalse("expired", new QQUtils(activity).isLogin("qq-app"));

		// logout clears the token, so isLogin is false again.
		qq.logout();
		assertNull(qq.getAccessToken());
		assertFalse(qq.isLogin("qq-app"));

		qq.sendQQFriend("", qqSend());
		assertEquals("no image: failed without a request", "failed", events.get(events.size() - 1));
	}

	// ---------------------------------------------------------------- job 12: Sina Weibo

	private SinaUtils.SendCallBack sinaSend() {
		return new SinaUtils.SendCallBack() {
			public void SendSuccess() { event("sent"); }
			public void SendFailed() { event("failed"); }
		};
	}

	private SinaUtils.LoginCallBack sinaLogin() {
		return new SinaUtils.LoginCallBack() {
			public void LoginSuccess(String id, String token, String expires) { event("loginSuccess"); }
			public void LoginFailed() { event("loginFailed"); }
			public void OnDismiss() { event("dismiss"); }
		};
	}

	@Test
	public void sinaSessionComesFromTheStoredTokenAndItsExpiry() {
		// A fresh helper with nothing stored is logged out, so send reports failed.
		SinaUtils sina = new SinaUtils(activity, new Handler(Looper.getMainLooper()));
		assertFalse(sina.isLogin());
		sina.send("hello", sinaSend());
		assertEquals("no token: nothing is posted", "failed", events.get(0));

		// A session is read from three preference keys: the token, its expiry in milliseconds and
		// the user id. With an expiry an hour ahead (3600000 ms), isLogin is true.
		MMUtils.editor.putString("sina_v2_token", "t").putLong("sina_v2_expires", System.currentTimeMillis() + 3600000L)
				.putString("sina_v2_userid", "42").commit();
		assertTrue(sina.isLogin());
		assertEquals("42", sina.getAccessToken_V250().getUid());

		// An expiry one second in the past ends the session, and getAccessToken_V250 then returns
		// null.
		MMUtils.editor.putLong("sina_v2_expires", System.currentTimeMillis() - 1000).commit();
		assertFalse("expired", sina.isLogin());
		assertNull(sina.getAccessToken_V250());

		// The expiry is made valid again, so logout alone ends the session; after it, getUid gives
		// the empty string rather than null.
		MMUtils.editor.putLong("sina_v2_expires", System.currentTimeMillis() + 3600000L).commit();
		sina.logout();
		assertFalse(sina.isLogin());
		assertEquals("", sina.getUid());
	}

	@Test
	public void sinaLoginNeedsAnActivityAndAnUnreviewedAppIsToldSo() throws Exception {
		// Given the Application instead of an Activity, Login reports loginFailed at once.
		new SinaUtils(app, null).Login("key", "secret", "http://x/cb", sinaLogin(), null);
		assertEquals("not an Activity", "loginFailed", events.get(0));
		SinaUtils sina = new SinaUtils(activity, new Handler(Looper.getMainLooper()));
		sina.Login("key", "secret", "http://x/cb", sinaLogin(), null);
		// With an Activity, Login creates an SSO handler.
		assertNotNull(sina.getSsoHandler());

		sina.send("hello", sinaSend()); // sets the send callback; no token, fails
		// The private inner request listener is built through reflection with the helper and 0,
		// then handed an error answer carrying code 21321.
		RequestListener update = (RequestListener) ReflectionHelpers.callConstructor(
				Class.forName("com.belvilio.mmutils.share.SinaUtils$SinaRequestListener_V250"),
				ClassParameter.from(SinaUtils.class, sina), ClassParameter.from(int.class, 0));
		update.onWeiboException(new WeiboException("{\"error_code\":21321,\"error\":\"applications over the unaudited use restrictions!\"}"));
		// The listener's toast and callback go through the main looper, so it is run until idle
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("应用未通过审核", ShadowToast.getTextOfLatestToast());
		assertEquals("failed", events.get(events.size() - 1));
	}

	// ---------------------------------------------------------------- job 13: Douban

	private DoubanUtils.LoginCallback doubanLogin() {
		return new DoubanUtils.LoginCallback() {
			public void loginSuccess(DoubanAccessToken token) { event("loginSuccess"); }
			public void loginFailed() { event("loginFailed"); }
		};
	}

	private DoubanUtils.SendCallback doubanSend() {
		return new DoubanUtils.SendCallback() {
			public void sendSuccess() { event("sent"); }
			public void sendFailed() { event("failed"); }
		};
	}

	/**
	 * Depth-first search of a view tree for the first view of the given type, checking the view
	 * itself first; null if there is none.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private WebView doubanDialog(String redirect) {
		// Starts Douban login, checks that the dialog shown is the OAuth dialog, and returns its
		// WebView so a test can drive its page events.
		DoubanUtils.Login(activity, "db-client", "db-secret", redirect, doubanLogin());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OAuthDoubanDialog);
		return find(dialog.getWindow().getDecorView(), WebView.class);
	}

	@Test
	public void doubanLoginExchangesTheRedirectCodeAndThenPosts() {
		// Before any login, sendWeb reports failed.
		assertFalse(DoubanUtils.isLogin());
		DoubanUtils.sendWeb("quaberio", "text", "t", "http://x", "d", "", doubanSend());
		assertTrue("not logged in", saw("failed"));

		String redirect = "http://www.app.example/douban/callback";
		WebView web = doubanDialog(redirect);
		// The dialog loads the authorize URL with the client id, the percent-encoded redirect URI
		// and response_type=code.
		assertEquals("https://www.douban.com/service/auth2/auth?client_id=db-client&redirect_uri="
				+ "http%3A%2F%2Fwww.app.example%2Fdouban%2Fcallback&response_type=code", shadowOf(web).getLastLoadedUrl());
		// Starting to load the redirect URI with a code query closes the dialog; the exchange of
		// that code answers asynchronously, so saw waits for loginSuccess.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect + "?code=c123", null);
		assertFalse("the redirect closes the dialog", ShadowDialog.getLatestDialog().isShowing());
		assertTrue(saw("loginSuccess"));
		assertTrue(DoubanUtils.isLogin());

		DoubanUtils.sendWeb("quaberio", "text", "t", "http://x", "d", "", doubanSend());
		assertTrue("the stand-in status answer names the user", saw("sent"));

		// logout clears the stored session.
		DoubanUtils.logout();
		assertFalse(DoubanUtils.isLogin());
	}

	@Test
	public void doubanLoginFailsOnADeniedOrClosedDialog() {
		String redirect = "http://www.app.example/douban/callback";
		WebView web = doubanDialog(redirect);
		// A redirect that carries an error parameter instead of a code fails the login.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect + "?error=access_denied", null);
		assertEquals("loginFailed", events.get(0));

		doubanDialog(redirect);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The first ImageView in the dialog acts as its close control: clicking it fails the login
		// and dismisses the dialog.
		find(dialog.getWindow().getDecorView(), ImageView.class).performClick();
		assertEquals("loginFailed", events.get(1));
		assertFalse(dialog.isShowing());
		assertFalse(DoubanUtils.isLogin());
	}

	@Test
	public void doubanTokenNeedsEveryFieldAndAddsSecondsToMilliseconds() {
		// expires_in is in seconds and the token holds an absolute time in ms, so 3600 becomes now
		// plus 3600000.
		long before = System.currentTimeMillis();
		DoubanAccessToken token = DoubanUtils.parseResult(
				"{\"access_token\":\"a\",\"douban_user_id\":\"1\",\"refresh_token\":\"r\",\"expires_in\":3600}");
		assertTrue(token.getExpires() >= before + 3600000 && token.getExpires() <= System.currentTimeMillis() + 3600000);
		// With refresh_token missing, or with text that is not JSON, parseResult gives null.
		assertNull(DoubanUtils.parseResult("{\"access_token\":\"a\",\"douban_user_id\":\"1\",\"expires_in\":3600}"));
		assertNull(DoubanUtils.parseResult("not json"));
		// Saving and then restoring gives back the same access token.
		DoubanUtils.saveDoubanAccessToken(token);
		assertEquals("a", DoubanUtils.restoreDoubanAccessToken().getAccess_token());
	}
}
