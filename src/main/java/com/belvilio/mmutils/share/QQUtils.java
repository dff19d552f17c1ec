/*
 * Wraps the Tencent QQ SDK for login, profile lookup and sharing to QQ friends or Qzone,
 * persisting the session in MMUtils preferences under qq_* keys. The SDK instance is created
 * lazily inside isLogin, so login and every share call depend on isLogin (called directly or
 * through login) having run with a non-empty appId. SDK results come back through MyUiListener,
 * whose type picks which LoginCallBack or SendCallBack method fires. The host activity must pass
 * its onActivityResult data to handleActivityResult so the SDK can process results. Login and
 * sharing cast the stored Context to Activity, so an Activity must be supplied.
 */
package com.belvilio.mmutils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyLog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQUtils {
	/**
	 * Null until isLogin is called with a non-empty appId, and reset to null by logout; every
	 * share method checks it first.
	 */
	Tencent mTencent;
	Context ctx;
	
	public QQUtils(Context ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * Returns false when no SDK instance exists; otherwise the SDK decides whether the result was
	 * its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mTencent == null) {
			return false;
		}
		return mTencent.onActivityResult(requestCode, resultCode, intent);
	}
	 
	/**
	 * isLogin runs first and creates the SDK instance as a side effect. With a null or empty appId
	 * it returns false and leaves mTencent null, so neither the SDK login nor any callback
	 * happens.
	 */
	public void login(String appId, final LoginCallBack loginCallBack){
		if (isLogin(appId)) {
			if (loginCallBack != null) {
				loginCallBack.alreadyLogin();
			}
		} else { 
			if (mTencent != null && !mTencent.isSessionValid())
				mTencent.login((Activity) ctx, "all", new MyUiListener(MyUiListener.TYPE_LOGIN, loginCallBack));
			}
	}
	
	public void logout(){
		if (mTencent != null) {
			mTencent.logout(ctx);			
		}
		// Clearing the reference makes the next isLogin create a fresh SDK instance; the removals
		// below cover every qq_* key this class writes, including the profile values.
		mTencent = null;
		
		MMUtils.editor.remove("qq_access_token").remove("qq_expires_in").remove("qq_openid").remove("qq_username")
		 .remove("qq_weibo_name").remove("qq_userinfo").commit();
	}
	
	public boolean isLogin(String appId) { 
		if (appId == null || "".equals(appId))
			return false;
		
		if (mTencent == null) {				
			mTencent = Tencent.createInstance(appId, ctx.getApplicationContext());
		}
		
		String accessToken = MMUtils.sharedPreferences.getString("qq_access_token", "");
		String expiresIn = MMUtils.sharedPreferences.getString("qq_expires_in", "");
		String openId = MMUtils.sharedPreferences.getString("qq_openid", "");	
		
		// If any of the three stored values is missing there is no saved session, and the SDK is
		// logged out so its own state matches.
		if ("".equals(openId) || "".equals(accessToken) || "".equals(expiresIn)) {
			if (mTencent != null) {
				mTencent.logout(ctx);
			}
			return false;			
		}
		
		// stored value is an absolute expiry time in milliseconds; the SDK wants remaining seconds
		long time = System.currentTimeMillis();
		// For example, a stored expiry of 1,000,060,000 with a current time of 1,000,000,000 gives
		// 60,000 / 1000 = 60 seconds. A past expiry gives a negative value and nothing is set on
		// the SDK, so the check below rests on whatever session the SDK already holds.
		long expiredTime = (Long.parseLong(expiresIn) - time) / 1000;	
		if (expiredTime >= 0) {			
			mTencent.setOpenId(openId);
			mTencent.setAccessToken(accessToken, String.valueOf(expiredTime));
		}

		if (mTencent != null && mTencent.isSessionValid() && mTencent.getOpenId()!=null) {			
			return true;
		}
	
		return false;
	}
 
	/**
	 * A missing SDK instance reports failure at once. A null or empty image still puts an empty
	 * imageUrl list in the bundle rather than omitting the key.
	 */
	public void sendQQZone(String title, String targetUrl, String comment, String imageline, final SendCallBack sendCallBack){ //分享到QQ空间
		if (mTencent == null) {
			if (sendCallBack != null)
				sendCallBack.sendFailed();
			return;
		}

		Bundle parmas = new Bundle(); 
		parmas.putInt("req_type", 1); 
		parmas.putString("title", title); 
		parmas.putString("targetUrl", targetUrl); 
		parmas.putString("summary", comment); 
		ArrayList<String> imageUrl = new ArrayList<String>();
		if (imageline != null && !"".equals(imageline)) {
			imageUrl.add(imageline);
		}
		parmas.putStringArrayList("imageUrl", imageUrl);
		
		mTencent.shareToQzone((Activity) ctx, parmas, new MyUiListener(MyUiListener.TYPE_SHARE_QZONE, sendCallBack)); 
	}
	
	/**
	 * Unlike the Qzone variant, the image key is left out entirely when coverUrl is null or empty.
	 */
	public void sendQQFriend(String targetUrl, String title, String coverUrl, String summary, final SendCallBack sendCallBack){
		 if (mTencent == null) {
			 if (sendCallBack != null)
				 sendCallBack.sendFailed();
			 return;
		 }
		 Bundle params = new Bundle();
		 params.putInt("req_type", 1); 
		 params.putString("title", title);
		 params.putString("summary", summary);
		 params.putString("targetUrl", targetUrl);
		 if (coverUrl != null && !"".equals(coverUrl)) {
			 params.putString("imageUrl", coverUrl);
		 }
		 mTencent.shareToQQ((Activity) ctx, params, new MyUiListener(MyUiListener.TYPE_SHARE_QQFRIEND, sendCallBack)); 
	}
	
	/**
	 * Shares a local image file. An empty path fails before the SDK instance is checked, so both
	 * cases end in sendFailed.
	 */
	public void sendQQFriend(String image_local_url, final SendCallBack sendCallBack){
		if (image_local_url == null || "".equals(image_local_url)) {
			if (sendCallBack != null)
				sendCallBack.sendFailed();
		} else {
			Bundle params = new Bundle();
			params.putInt("req_type", 5);
			params.putString("imageLocalUrl", image_local_url);
			if (mTencent == null) {
				if (sendCallBack != null)
					sendCallBack.sendFailed();
				return;
			}
			mTencent.shareToQQ((Activity) ctx, params, new MyUiListener(MyUiListener.TYPE_SHARE_QQFRIEND, sendCallBack));
		}
	}
	
	/**
	 * Always returns an empty string; nothing in this class stores a uid.
	 */
	public String getUid(){
		String uid = "";
		return uid;
	}
	
	public String getWeiboName(){
		return MMUtils.sharedPreferences.getString("qq_weibo_name", null);
	}
	
	/**
	 * Defaults to an empty string, whereas the other getters return null for a missing key.
	 */
	public String getUserInfo(){
		return MMUtils.sharedPreferences.getString("qq_userinfo", "");
	}
	
	public String getUserName(){ 
		return MMUtils.sharedPreferences.getString("qq_username", null);
	}
	
	public String getAccessToken(){
		return MMUtils.sharedPreferences.getString("qq_access_token", null);
	}
	
	/**
	 * Returns the absolute expiry time in milliseconds as stored by MyUiListener, not the seconds
	 * value the SDK reported.
	 */
	public String getExpiresIn(){
		return MMUtils.sharedPreferences.getString("qq_expires_in", null);
	}
	
	public String getOpenId(){
		return MMUtils.sharedPreferences.getString("qq_openid", null);
	}
	
	/**
	 * Routes one SDK request's outcome by type. Each instance holds only the callback its
	 * constructor took, leaving the other callback field null.
	 */
	class MyUiListener implements IUiListener{
		public static final int TYPE_SHARE_QZONE = 0;
		public static final int TYPE_SHARE_QQFRIEND = 1;
		public static final int TYPE_LOGIN = 2;
		public static final int TYPE_GET_QQ_NAME = 3;
		
		int type;
		SendCallBack sendCallBack;
		LoginCallBack loginCallBack;
		
		public MyUiListener(int type, LoginCallBack loginCallBack) {
			this.type = type;
			this.loginCallBack = loginCallBack;
		}
		
		public MyUiListener(int type, SendCallBack sendCallBack) {
			this.type = type;
			this.sendCallBack = sendCallBack;
		}
		
		@Override
		public void onComplete(Object value) {
			MyLog.i("QQ login onComplete" + (TYPE_LOGIN == this.type ? "" : value.toString()));
			if (TYPE_LOGIN == this.type) {				
				try { 
					String expiresIn = ((JSONObject) value).getString("expires_in");
					String accessToken = ((JSONObject) value).getString("access_token");
					String openId = ((JSONObject) value).getString("openid");

					// expires_in arrives as seconds and is stored as an absolute millisecond time:
					// "7776000" becomes now + 7,776,000,000. A missing key or failed cast is only
					// printed, and the session check below still runs.
					MMUtils.editor.putString("qq_expires_in", String.valueOf(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000))
							   .putString("qq_openid", openId).putString("qq_access_token", accessToken).commit();					
				} catch (Exception e ) {
					e.printStackTrace();
				}
				
				// On a valid session, success is reported first and then a profile request starts
				// with a TYPE_GET_QQ_NAME listener carrying the same loginCallBack. This means
				// getUserInfoSuccess or getUserInfoFailed follows loginSuccess.
				if (mTencent.isSessionValid()&& mTencent.getOpenId() != null) {					
					if (loginCallBack != null) {
						loginCallBack.loginSuccess();
					}
					
					UserInfo user = new UserInfo(ctx, mTencent.getQQToken()); 
					user.getUserInfo(new MyUiListener(TYPE_GET_QQ_NAME, loginCallBack));			
				} else {
					if (loginCallBack != null) {
						loginCallBack.getLoginResultFailed();
					}
				}
	    	} else if (TYPE_GET_QQ_NAME == this.type) {		
				try {
					// The raw profile is saved before the nickname is read, so a response without
					// nickname still leaves qq_userinfo written while reporting getUserInfoFailed.
					MMUtils.sharedPreferences.edit().putString("qq_userinfo", value.toString()).commit();
					String name = ((JSONObject) value).getString("nickname");					
					MMUtils.sharedPreferences.edit().putString("qq_username", name).commit();
					if (loginCallBack != null) {						
						loginCallBack.getUserInfoSuccess();
					}					
				} catch (Exception e) {
					e.printStackTrace();
					if (loginCallBack != null) {						
						loginCallBack.getUserInfoFailed();
					}
				}
	    	} else if (TYPE_SHARE_QZONE == this.type) {
				if (sendCallBack != null) {
					sendCallBack.sendSuccess();
				}	    		
	    	} else if (TYPE_SHARE_QQFRIEND == this.type) { 
	    		if (sendCallBack != null) {
	    			sendCallBack.sendSuccess();
	    		}	    		
	    	}
		}
		
		@Override
		public void onCancel() {
			doError();
		}

		@Override
		public void onError(UiError arg0) {
			doError();
		}
		
		/**
		 * Cancel and error are handled the same way, with each type mapped to its failure
		 * callback. Login reports loginFailed here, not getLoginResultFailed.
		 */
		private void doError() {
	    	if (TYPE_SHARE_QZONE == this.type) {
	    		if (sendCallBack != null) {
					sendCallBack.sendFailed();
		    	}
	    	} else if (TYPE_GET_QQ_NAME == this.type) {
	    		if (loginCallBack != null) {
					loginCallBack.getUserInfoFailed();
				}
	    	} else if (TYPE_LOGIN == this.type) {
	    		if (loginCallBack != null) {
					loginCallBack.loginFailed();
				}
	    	} else if (TYPE_SHARE_QQFRIEND == this.type) {
	    		if (sendCallBack != null) {
					sendCallBack.sendFailed();
				}
	    	}
		}
	};
	
	/**
	 * getWeiboInfoSuccess and getWeiboInfoFailed are never invoked by this class.
	 */
	public interface LoginCallBack {
		public void alreadyLogin();
		public void loginSuccess();
		public void loginFailed();
		public void getUserInfoSuccess();
		public void getLoginResultFailed();
		public void getUserInfoFailed();
		public void getWeiboInfoSuccess();
		public void getWeiboInfoFailed();
	}
	
	/**
	 * Leaves loginSuccess abstract, so subclasses must implement it. As a non-static inner class
	 * it can only be instantiated through an enclosing QQUtils instance.
	 */
	public abstract class LoginCallBackAdapter implements LoginCallBack {
		@Override
		public void alreadyLogin() {
			
		}

		@Override
		public void getLoginResultFailed() {
			
		}

		@Override
		public void loginFailed() {			
			
		}

		@Override
		public void getWeiboInfoSuccess() {
			
		}

		@Override
		public void getWeiboInfoFailed() {
			
		}

		@Override
		public void getUserInfoSuccess() {
			
		}

		@Override
		public void getUserInfoFailed() {
			
		}
		
	}
	
	public interface SendCallBack {
		void sendSuccess();
		void sendFailed();
	}
}
