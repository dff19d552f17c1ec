/*
 * Keeps per-URL download records in MMUtils' image SharedPreferences under url+"_time",
 * "_isComplete" and "_udid", written by HttpUtil when a download starts and finishes.
 */
package com.belvilio.mmutils;

public class ImageStoreUtils {
	/**
	 * 4 × 30 × 1000 = 120 000 ms; a URL with no record reads time 0 and counts as timed out.
	 */
	private static final int Time_Out_Limit = 4*30*1000;
	
	public static void saveImage(String urlPath,boolean isComplete,long udid){
		MMUtils.editor_image.putLong(urlPath+"_time", System.currentTimeMillis());
		MMUtils.editor_image.putBoolean(urlPath+"_isComplete", isComplete);
		MMUtils.editor_image.putLong(urlPath+"_udid", udid);
		MMUtils.editor_image.commit();
	}
	
	public static boolean isTimeOut(String urlPath,boolean isFull){
		boolean isTimeOut=false;
		boolean isComplete=false;
		isComplete=MMUtils.sharedPreferences_image.getBoolean(urlPath+"_isComplete", false);
		if(!isComplete){
			long saveTime=MMUtils.sharedPreferences_image.getLong(urlPath+"_time", 0);
			if(System.currentTimeMillis()-saveTime>Time_Out_Limit)
				isTimeOut=true;
		}
		return isTimeOut;
	}
	
	public static boolean isComplete(String urlPath){
		return MMUtils.sharedPreferences_image.getBoolean(urlPath+"_isComplete", false);
	}
	
	public static boolean isAlive(String urlPath,long udid){
		// Defaulting to the caller's id makes a URL with no stored id count as alive.
		long tempUdid=MMUtils.sharedPreferences_image.getLong(urlPath+"_udid", udid);
		return udid==tempUdid;
	}
}
