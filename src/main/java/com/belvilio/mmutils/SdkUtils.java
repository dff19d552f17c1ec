/*
 * Answers whether the running platform is at least API level 11 (Honeycomb) or level 9
 * (Gingerbread), reading Build.VERSION.SDK_INT on each call.
 */
package com.belvilio.mmutils;

import android.os.Build;

public class SdkUtils {
	
	public static boolean canUseHoneycombApi(){
		if(Build.VERSION.SDK_INT >= 11){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean canUseGingerBreadApi(){
		if(Build.VERSION.SDK_INT >= 9){
			return true;
		}else{
			return false;
		}
	}
	
}
