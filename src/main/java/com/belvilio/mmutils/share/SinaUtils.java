/*
 * Wraps the Sina Weibo SDK to log in, log out, post text or image statuses and follow a user,
 * keeping the OAuth token and user details in the shared preferences from MMUtils under "sina_v2_"
 * keys. Login starts SSO authorization; AuthListener_V250 stores the token, calls the login
 * callback, then requests the user's profile, and SinaRequestListener_V250 saves that profile when
 * it arrives. loginAndsend, bind and loginAndCreateFriendship call isLogin first and, when it
 * fails, run their work from a wrapping LoginCallBack. Each operation saves its callback in a
 * field that the request listeners read later, so a second call of the same kind replaces the
 * callback that earlier results reach.
 */
package com.belvilio.mmutils.share;

import static com.belvilio.mmutils.MMUtils.editor;
import static com.belvilio.mmutils.MMUtils.sharedPreferences;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.belvilio.mmutils.BitmapUtils;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import org.json.JSONObject;

public class SinaUtils {

	/**
	 * Upper bound, 5 * 1024 * 1024 bytes, on the estimated decoded size of an image before send
	 * scales it down.
	 */
	public 	static final long SINA_FILE_SIZE_LIMIT = 5242880L;
	/**
	 * Static, so every instance shares it; it may be set lower, but send clamps any larger value
	 * back to SINA_FILE_SIZE_LIMIT.
	 */
	public 	static long fileSizeLimit = SINA_FILE_SIZE_LIMIT;
	private String appKey = "";
	private Context context;
	/**
	 * Login casts the context to Activity, so it must be one for authorization to start; the
	 * handler posts toasts and the logout request.
	 */
	public SinaUtils(Context ctx, Handler handler){
		this.context = ctx;
		this.handler = handler;
	}

//	Sina Handler
	private SsoHandler mSsoHandler;
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	
	/**
	 * Rebuilds a token from the stored values and lets the SDK judge it; before any login the
	 * defaults, an empty token and expiry 0, are what get checked.
	 */
	public boolean isLogin() {
		String token = sharedPreferences.getString("sina_v2_token", "");
		long expires = sharedPreferences.getLong("sina_v2_expires", 0);
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(token);
		accessToken.setExpiresTime(expires);
		return accessToken.isSessionValid();
	}

	public String getUid() {
		return sharedPreferences.getString("sina_v2_userid", "");
	}

	public String getUserName() {
		return sharedPreferences.getString("sina_v2_username", "");
	}
	
	public String getAccesstokenInfo() {
		return sharedPreferences.getString("sina_v2_accesstoken_info", "");
	}

	public String getUserInfo() {
		return sharedPreferences.getString("sina_v2_userinfo", "");
	}

	public void setUserName(String userName) {
		editor.putString("sina_v2_username", userName).commit();
	}

	public String getToken() {
		return sharedPreferences.getString("sina_v2_token", "");
	}

	/**
	 * Same check as isLogin, plus the stored uid; a null return is how every API method here
	 * detects that no valid login exists.
	 */
	public Oauth2AccessToken getAccessToken_V250() {
		String token = sharedPreferences.getString("sina_v2_token", "");
		long expires = sharedPreferences.getLong("sina_v2_expires", 0);
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(token);
		accessToken.setExpiresTime(expires);
		accessToken.setUid(getUid());
		if (accessToken.isSessionValid()) {
			return accessToken;
		}
		return null;
	}
	
	/**
	 * Fields written by Login and read later by the auth and request listeners, which have no
	 * other link to the caller.
	 */
	Handler handler;
	LoginCallBack loginCallback;
	GetUserCallBack getUserCallback;
	/**
	 * The outcome arrives asynchronously in AuthListener_V250; only an exception while starting,
	 * such as a context that is not an Activity, calls LoginFailed here.
	 */
	public void Login(String consumerKey, String consumersecret, 
			String redirectUrl, LoginCallBack loginCallback, GetUserCallBack getUserCallback){
		try{
			appKey = consumerKey;
			this.loginCallback = loginCallback;
			this.getUserCallback = getUserCallback;
			AuthInfo mWeiboAuth = new AuthInfo(context, consumerKey, redirectUrl, "all");
		    mSsoHandler = new SsoHandler((Activity) context, mWeiboAuth);
		    mSsoHandler.authorize(new AuthListener_V250());
		}
		catch(Exception e){
			if (loginCallback!=null) loginCallback.LoginFailed();
		}
	}
	public void logout() {
		// The token is read before the preference keys are removed, because getAccessToken_V250
		// returns null once they are gone.
		final Oauth2AccessToken mAccessToken = getAccessToken_V250();
		if (mAccessToken!=null){
			handler.post(new Runnable() {
				@Override
				public void run() {
					new LogoutAPI(context, appKey, mAccessToken).logout(null);
				}
			});
		}
		// Local data is cleared at once, whether or not the posted server logout has run or
		// succeeded.
		editor.remove("sina_v2_expires").remove("sina_v2_token")
				.remove("sina_v2_username").remove("sina_v2_userid")
				.remove("sina_v2_userinfo")
				.remove("sina_v2_accesstoken_info")
				.commit();
		// Clearing WebView cookies keeps the next web authorization from reusing the previous
		// account's session.
		CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
	}
	
	
	SendCallBack sendCallback;
	public void send(String content, String filePath, SendCallBack sendCallback){
		this.sendCallback = sendCallback;
		try{
			Oauth2AccessToken mAccessToken = getAccessToken_V250();
			if(mAccessToken!=null){
				// Clamp first, so a caller-raised limit cannot let oversized images through.
				if (fileSizeLimit > SINA_FILE_SIZE_LIMIT) {
					fileSizeLimit = SINA_FILE_SIZE_LIMIT;
				}
				//send image to sina weibo api
				StatusesAPI mStatusesAPI = new StatusesAPI(context, appKey, mAccessToken);
				// decodeFile returns null for an unreadable path, and the resulting exception on
				// the next line ends in SendFailed.
				Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
				int pixelCount = srcBitmap.getWidth() * srcBitmap.getHeight();
				int bytesPerPixel = BitmapUtils.getBytesPerPixel(srcBitmap.getConfig());
				// An in-memory size, not the file size; e.g. 4000x3000 at 4 bytes per pixel gives
				// 48,000,000 bytes.
				int byteCount = pixelCount * bytesPerPixel;
				
				if(byteCount > fileSizeLimit) {
					// scale both sides down so the decoded size fits the limit
					int ratio = (int) Math.ceil(Math.sqrt(((double)byteCount) / fileSizeLimit));
					Bitmap desBitmap = Bitmap.createScaledBitmap(srcBitmap, srcBitmap.getWidth() / ratio, srcBitmap.getHeight() / ratio, true);
					// The source is recycled only after the scaled copy exists, and only the copy
					// is uploaded.
					if (srcBitmap != null)
						srcBitmap.recycle();
					// TYPE_UPDATE makes the listener report to the sendCallback stored above.
					mStatusesAPI.upload(content, desBitmap, "", "", new SinaRequestListener_V250(SinaRequestListener_V250.TYPE_UPDATE)); 
				} else {
					mStatusesAPI.upload(content, srcBitmap, "", "", new SinaRequestListener_V250(SinaRequestListener_V250.TYPE_UPDATE)); 
				}
			}
			else{
				if (this.sendCallback!=null) this.sendCallback.SendFailed();
			}
		}
		catch(Exception e){
			Log.e("error", e.getMessage()+"");
			if (this.sendCallback!=null) this.sendCallback.SendFailed();
		}
	}
	
	/**
	 * Text-only status; the reply reaches sendCallback through the same TYPE_UPDATE listener as
	 * image posts.
	 */
	public void send(String content, SendCallBack sendCallback){
		this.sendCallback = sendCallback;
		try{
			Oauth2AccessToken mAccessToken = getAccessToken_V250();
			if(mAccessToken!=null){
				StatusesAPI mStatusesAPI = new StatusesAPI(context, appKey, mAccessToken);
				mStatusesAPI.update(content, "", "",new SinaRequestListener_V250(SinaRequestListener_V250.TYPE_UPDATE));
			}
			else{
				if (this.sendCallback!=null) this.sendCallback.SendFailed();
			}
		}
		catch(Exception e){
			Log.e("error", e.getMessage()+"");
			if (this.sendCallback!=null) this.sendCallback.SendFailed();
		}
	}
	public void loginAndsend(String consumerKey, String consumersecret, 
			String redirectUrl, final String content, final LoginCallBack loginCallback, final SendCallBack sendCallback){
		appKey = consumerKey;
		// An empty filePath makes the full overload choose the text-only send.
		loginAndsend(consumerKey,consumersecret,redirectUrl, content,"", loginCallback, sendCallback);
	}
	public void loginAndsend(String consumerKey, String consumersecret, 
			String redirectUrl, final String content, final String filePath, final LoginCallBack loginCallback, final SendCallBack sendCallback){
		appKey = consumerKey;
		// A valid stored token skips authorization; a null or empty filePath selects the text-only
		// post.
		if (isLogin()) {
			if (filePath!=null && !"".equals(filePath)){
				send(content, filePath, sendCallback);
			}
			else{
				send(content, sendCallback);
			}
		} else {
			// Passing null as the user callback means the profile request after login reports to
			// no one; the wrapper replaces any login callback saved earlier.
			Login(consumerKey, consumersecret, redirectUrl, new LoginCallBack() {
				@Override
				public void LoginSuccess(String id, String token, String expires) {
					if (loginCallback!=null) loginCallback.LoginSuccess(id, token, expires);
					if (filePath!=null && !"".equals(filePath)){
						send(content, filePath, sendCallback);
					}
					else{
						send(content, sendCallback);
					}
				}
				@Override
				public void LoginFailed() {
					if (loginCallback!=null) loginCallback.LoginFailed();
				}
				@Override
				public void OnDismiss() {
					if (loginCallback!=null) loginCallback.OnDismiss();
				}
			}, null);
		}
	}
	/**
	 * Success is reported once authorization stores the token, without waiting for the profile
	 * request.
	 */
	public void bind(String consumerKey, String consumersecret, 
			String redirectUrl, final BindCallBack bindCallback){
		appKey = consumerKey;
		if (isLogin()) {
			if (bindCallback!=null) bindCallback.alreadyBinded();
		} else {
			Login(consumerKey, consumersecret, redirectUrl, new LoginCallBack() {
				@Override
				public void LoginSuccess(String id, String token, String expires) {
					if (bindCallback!=null) bindCallback.bindSuccess();
				}

				@Override
				public void LoginFailed() {
					if (bindCallback!=null) bindCallback.bindFailed();
				}

				@Override
				public void OnDismiss() {
					if (bindCallback!=null) bindCallback.OnDismiss();
				}
			}, null);
		}
	}
	
	public void unbind(){
		logout();
	}
	FriendshipsCallBack friendshipsCallBack;
	/**
	 * Login failure maps to createFailed; dismissal is ignored, so the callback hears nothing in
	 * that case.
	 */
	public void loginAndCreateFriendship(String consumerKey, String consumersecret, 
			String redirectUrl, final FriendshipsCallBack callback, final long uid){
		appKey = consumerKey;
		if (isLogin()) {
			createFriendship(callback, uid);
		} else {
			Login(consumerKey, consumersecret, redirectUrl, new LoginCallBack() {
				@Override
				public void LoginSuccess(String id, String token, String expires) {
					createFriendship(callback, uid);
				}

				@Override
				public void LoginFailed(){
					if (callback!=null) callback.createFailed();
				}
				
				@Override
				public void OnDismiss(){
				}
			}, null);
		}
	}
	/**
	 * The request runs on a new thread, so a missing token or an exception calls createFailed from
	 * that thread, not the caller's.
	 */
	public void createFriendship(FriendshipsCallBack callback, final long uid){
		this.friendshipsCallBack = callback;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Oauth2AccessToken mAccessToken = getAccessToken_V250();
					if(mAccessToken!=null){
						FriendshipsAPI api = new FriendshipsAPI(context,appKey,mAccessToken);
						api.create(uid, "", new SinaRequestListener_V250(SinaRequestListener_V250.TYPE_FRIENDSHIPS));
					}
					else{
						if (friendshipsCallBack!=null) friendshipsCallBack.createFailed();
					}
				}
				catch(Exception e){
					Log.e("error", e.getMessage()+"");
					if (friendshipsCallBack!=null) friendshipsCallBack.createFailed();
				}	
			}
		});
		thread.start();
	}
//	--------------------------------Callback------------------------------------------------------
	
	class AuthListener_V250 implements WeiboAuthListener {
		
		/**
		 * On a valid session: store the raw fields and the token, notify the caller, clear
		 * cookies, then fetch the profile.
		 */
		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values); 
			if (mAccessToken.isSessionValid()) {
				 String userName = "";
				 // Failure while building the JSON is only logged; the token is still saved below.
				 try{
					userName = values.getString("userName");
					JSONObject jo = new JSONObject();
					jo.put("uid", values.getString("uid"));
					jo.put("expires_in", values.getString("expires_in"));
					jo.put("refresh_token", values.getString("refresh_token"));
					jo.put("remind_in", values.getString("remind_in"));
					jo.put("access_token", values.getString("access_token"));
					editor.putString("sina_v2_accesstoken_info", jo.toString()).commit();
				 } catch (Exception e) {
					e.printStackTrace();
				 }
				editor.putString("sina_v2_token", mAccessToken.getToken())
				.putString("sina_v2_username", userName)
				.putLong("sina_v2_expires", mAccessToken.getExpiresTime())
				.putString("sina_v2_userid", mAccessToken.getUid())
				.commit();
				// LoginSuccess fires before the profile request, so the stored username may be
				// empty until the TYPE_USER response overwrites it.
				if (loginCallback != null) {
					loginCallback.LoginSuccess(mAccessToken.getUid(), mAccessToken.getToken(), mAccessToken.getExpiresTime()+"");
				}
				CookieSyncManager.createInstance(context
						.getApplicationContext());
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();

				UsersAPI usersApi = new UsersAPI(context, appKey, mAccessToken);
				usersApi.show(Long.parseLong(mAccessToken.getUid()),
						new SinaRequestListener_V250(SinaRequestListener_V250.TYPE_USER));
			}  else {
				// An invalid session shows the returned code in a toast on the handler's thread
				// and reports LoginFailed.
				final String code = values.getString("code");
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "应用签名不正确 code：" + code, Toast.LENGTH_SHORT).show();
					}
				});
				if (loginCallback != null) loginCallback.LoginFailed();
			}
		}
	
		/**
		 * Cancelling is reported as LoginFailed, not OnDismiss.
		 */
		public void onCancel() {
			doError(null);
		}
	
		public void onWeiboException(WeiboException exception) {
			doError(exception);
		}
		
		public void doError(Exception ex) {
			if (loginCallback != null) loginCallback.LoginFailed();
		}
	}
	
	/**
	 * One listener class serves three request kinds; type picks which stored callback receives the
	 * result.
	 */
	class SinaRequestListener_V250 implements RequestListener {
		public static final int TYPE_UPDATE = 0;
		public static final int TYPE_USER = 1;
		public static final int TYPE_FRIENDSHIPS = 2;
		
		private int type = TYPE_UPDATE;
		
		public SinaRequestListener_V250(int type){
			this.type = type;
		}

		@Override
		public void onComplete(String response) {
			if (type == TYPE_UPDATE) {
				if (sendCallback != null) sendCallback.SendSuccess();
			} else if (TYPE_USER == type) {
				try {
					JSONObject jsonObj = new JSONObject(response);
					// The raw response is saved before screen_name is read, so a reply without it
					// keeps the user info but reports GetUserFailed.
					editor.putString("sina_v2_userinfo", response).commit();
					String screen_name = jsonObj.getString("screen_name");
					editor.putString("sina_v2_username", screen_name).commit();
					if (getUserCallback != null) getUserCallback.GetUserSuccess();
				} catch (Exception e) {
					e.printStackTrace();
					if (getUserCallback != null) getUserCallback.GetUserFailed();
				}
			} else if (TYPE_FRIENDSHIPS == type){
				if (friendshipsCallBack != null) friendshipsCallBack.createSuccess();
			}
		}

		/**
		 * The exception message is parsed as JSON; only error_code 21321 shows a toast, and any
		 * parse failure, including a null message, is ignored.
		 */
		public void doError(Exception e) {
			try{
				if (handler!=null && new JSONObject(e.getMessage()).getInt("error_code")==21321){
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "应用未通过审核", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			catch(Exception ee){
				
			}
			// The failure reaches the callback for this request's type whether or not a toast was
			// shown.
			if (type == TYPE_UPDATE) {
				if (sendCallback != null) sendCallback.SendFailed();
			} else if (TYPE_USER == type) {
				if (getUserCallback != null) getUserCallback.GetUserFailed();
			} else if (TYPE_FRIENDSHIPS == type){
				if (friendshipsCallBack != null) friendshipsCallBack.createFailed();
			}
		}

		@Override
		public void onWeiboException(WeiboException exception) {
			doError(exception);
		}
	}
	
	public interface LoginCallBack {
		public void LoginSuccess(String id, String token, String expires);
		public void LoginFailed();
		public void OnDismiss();
	}
	
	/**
	 * An inner class, not static, so creating one needs a SinaUtils instance; only LoginSuccess
	 * must be implemented.
	 */
	public abstract class LoginCallBackAdapter implements LoginCallBack {
		@Override
		public void LoginFailed() {
		}
		@Override
		public void OnDismiss() {
		}
	}
	
	public interface BindCallBack {
		public void alreadyBinded();
		public void bindSuccess();
		public void bindFailed();
		public void OnDismiss();
	}
	
	public interface FriendshipsCallBack {
		public void createSuccess();
		public void createFailed();
	}

	
	public interface SendCallBack {
		public void SendSuccess();
		public void SendFailed();
	}
	
	public interface GetUserCallBack {
		public void GetUserSuccess();
		public void GetUserFailed();
	}
	
	/**
	 * Returns the handler from the latest Login call, or null if Login has not run.
	 */
	public SsoHandler getSsoHandler(){
		return mSsoHandler;
	}
}
