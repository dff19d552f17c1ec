/*
 * Reports connectivity two ways: a yes/no from the active network, and a label string naming
 * mobile, Wi-Fi or none. Both methods query ConnectivityManager through the supplied Context on
 * each call and keep no state.
 */
package com.belvilio.mmutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {
	
	public final static String NETWORKINFO_MOBILE = "networkInfo_mobile";
	public final static String NETWORKINFO_WIFI   =  "networkInfo_wifi";
	public final static String NETWORKINFO_NO        = "networkInfo_no";
	
	/**
	 * Returns false when there is no active network (null info); otherwise the result is whatever
	 * isAvailable reports.
	 */
	public static boolean checkNetWorkStatus(Context context) {
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		
		if (info != null) {
			netSataus = info.isAvailable();
		}
		return netSataus;
	}
	
	//得到网络状态
	public static String CheckNetworkState(Context mContext){
		    ConnectivityManager manager = (ConnectivityManager) mContext
	                .getSystemService(Context.CONNECTIVITY_SERVICE); 
		
			 // getNetworkInfo returns null on devices without that network type, so each type is
			 // null-checked before its state is read.
			 NetworkInfo networkInfo_mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			 if (networkInfo_mobile != null) {  
				 NetworkInfo.State mobile = networkInfo_mobile.getState();
				 // CONNECTING counts as connected, and mobile is checked first, so a device with
				 // both mobile and Wi-Fi up gets NETWORKINFO_MOBILE.
				 if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
					 return NETWORKINFO_MOBILE;
				 }  
			}
			 
			 NetworkInfo networkInfo_wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(networkInfo_wifi != null){
				NetworkInfo.State wifi = networkInfo_wifi.getState();  
					if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {  
						return NETWORKINFO_WIFI;
					}  
			} 
			
			// Reached when neither type is connected or connecting, or neither type exists.
			return NETWORKINFO_NO;
	}
	
}
