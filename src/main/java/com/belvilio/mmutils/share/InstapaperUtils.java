/*
 * Authenticates against Instapaper and saves links to it by building GET URLs with the credentials
 * as query parameters, then matching the response string from HttpUtil.request against fixed
 * status codes. The username and password are kept in MMUtils preferences under
 * instapaper_username and instapaper_password. login writes them on success, send deletes them on
 * a 403, and logout deletes them unconditionally.
 */
package com.belvilio.mmutils.share;

import android.content.Context;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyLog;

import java.net.URLEncoder;

public class InstapaperUtils {
	private static final String AUTH_RESULT_CODE_OK = "200";
	private static final String AUTH_RESULT_CODE_INVALIDE = "403";
	private static final String AUTH_RESULT_CODE_SERVICE_ERROR = "500";
	
	private static final String ADD_RESULT_CODE_SUCCESS = "201";
	private static final String ADD_RESULT_CODE_BAD_REQUEST = "400";
	private static final String ADD_RESULT_CODE_INVALID = "403";
	private static final String ADD_RESULT_CODE_SERVICE_ERROR = "500";	
	
	/**
	 * String.valueOf turns a null username or password into the text "null" before encoding. Only
	 * a response equal to "200" returns true and stores the credentials; "403", "500" and any
	 * other text all return false without touching preferences.
	 */
	public static boolean login(Context ctx, String username, String password) {
		String url_authenticate = "https://www.instapaper.com/api/authenticate?username=" + URLEncoder.encode(String.valueOf(username))
								   + "&password=" + URLEncoder.encode(String.valueOf(password));
		String result = HttpUtil.request(url_authenticate);
		MyLog.i("InstapaperUtils Login result:" + result) ;
		
		boolean success = false;
		if (AUTH_RESULT_CODE_OK.equals(result)) {
			success = true;
			MMUtils.editor.putString("instapaper_username", username);
			MMUtils.editor.putString("instapaper_password", password);
			MMUtils.editor.commit();
		} else if (AUTH_RESULT_CODE_INVALIDE.equals(result)) {
			success = false;
		} else if (AUTH_RESULT_CODE_SERVICE_ERROR.equals(result)) {
			success = false;
		}		
		return success;
	}
	
	public static boolean send(Context ctx, String username, String password, String url, String title) {
		String request_url = "https://www.instapaper.com/api/add?username=" + URLEncoder.encode(String.valueOf(username))
							   + "&password=" + URLEncoder.encode(String.valueOf(password))
							   + "&url=" + URLEncoder.encode(url) + "&title=" + URLEncoder.encode(title);
		String result = HttpUtil.request(request_url);
		MyLog.i("InstapaperUtils send result:" + result) ;
		
		boolean success = false;
		// Only "201" counts as added. On "403" the stored credentials are dropped, so later code
		// reading preferences sees no saved login.
		if (ADD_RESULT_CODE_SUCCESS.equals(result)) {
			success = true;
		} else if (ADD_RESULT_CODE_BAD_REQUEST.equals(result)) {
			success = false;
		} else if (ADD_RESULT_CODE_INVALID.equals(result)) {
			success = false;				
			MMUtils.editor.remove("instapaper_username").remove("instapaper_password").commit();
		} else if (ADD_RESULT_CODE_SERVICE_ERROR.equals(result)) {
			success = false;
		}
		return success;
	}
	
	public static boolean logout(Context ctx) {		
		MMUtils.editor.remove("instapaper_username").remove("instapaper_password").commit();
		return true;
	}	
}
