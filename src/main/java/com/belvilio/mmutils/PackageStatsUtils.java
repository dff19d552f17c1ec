/*
 * Asks the system for one package's storage statistics and hands its cache size to a Callback. The
 * constructor checks GET_PACKAGE_SIZE, stores its arguments and immediately starts the query, so
 * creating an object is what triggers the request. The answer arrives later through
 * PkgSizeObserver. formatFileSize separately turns a byte count into short text with a binary
 * unit.
 */
package com.belvilio.mmutils;

import android.Manifest;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;

public class PackageStatsUtils {
	private static final String ATTR_PACKAGE_STATS = "PackageStats";
	
	private Callback callback;
	private Context context;
	private String packageName;
	/**
	 * Throws RuntimeException before any field is set when the permission is granted neither to
	 * the caller nor to this app.
	 */
	public PackageStatsUtils(Context context,Callback callback, String packageName) {
		if (context.checkCallingOrSelfPermission(Manifest.permission.GET_PACKAGE_SIZE) != PackageManager.PERMISSION_GRANTED) { 
			throw new RuntimeException("Manifest.permission.GET_PACKAGE_SIZE not be granted");
		}
			this.context = context;
		this.callback = callback;
		this.packageName = packageName;
		// Runs inside the constructor, so the query can complete and call the callback right after
		// construction.
		getPackageInfo(this.packageName);
	}
	
	/**
	 * getPackageSizeInfo is looked up by name through reflection with a String and
	 * IPackageStatsObserver signature; if the lookup or the invoke throws, the error is printed
	 * and the callback is never called.
	 */
	public void getPackageInfo(String packageName) {
		PackageManager pm = context.getPackageManager();
		Method getPackageSizeInfo = null;

		try {
			getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo",
					String.class, IPackageStatsObserver.class);

			getPackageSizeInfo.invoke(pm, packageName, new PkgSizeObserver());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {

			// Only a successful result with a non-null callback is forwarded, so a failure
			// produces no call at all.
			if (succeeded && PackageStatsUtils.this.callback != null) {
				PackageStatsUtils.this.callback.OnCacheSize(pStats.cacheSize);
			}
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PackageStats newPs = msg.getData().getParcelable("PackageStats");
				break;

			default:

			}
		}

	};
	
	
	
	
	/*
	 * Turn the long value into a string 
	 */
	public static String formatFileSize(long filesize) {
		// Divides by the largest unit the value reaches and keeps two decimals by padding with
		// zeros and cutting two places after the point. For 1536 this gives 1.5, then "1.5" with
		// the point at index 1, then "1.5000", cut to "1.50", and the result "1.50KB". Values
		// below 1024, including negatives, come back as whole bytes, such as "500B".
		float intDivisor = 1;
		String strFileSize = Long.toString(filesize);

		if (filesize >= 1024 * 1024 * 1024) { //大于1GB，后面保留两位的小数点！！！
			intDivisor = 1024 * 1024 * 1024;
			strFileSize = Float.toString(filesize / (float) intDivisor);
			int sub_string = strFileSize.indexOf(".");
			strFileSize = strFileSize + "000";
			strFileSize = strFileSize.substring(0, sub_string + 3);
			strFileSize = strFileSize + "GB";
		} else if (filesize >= 1024 * 1024) { //大于1MB，后面保留两位的小数点！！！
			intDivisor = 1024 * 1024;
			strFileSize = Float.toString(filesize / (float) intDivisor);
			int sub_string = strFileSize.indexOf(".");
			strFileSize = strFileSize + "000";
			strFileSize = strFileSize.substring(0, sub_string + 3);
			strFileSize = strFileSize + "MB";
		} else if (filesize >= 1024) {	//大于1KB，后面保留两位的小数点！！！
			intDivisor = 1024;
			strFileSize = Float.toString(filesize / (float) intDivisor);
			int sub_string = strFileSize.indexOf(".");
			
			strFileSize = strFileSize + "000";
			strFileSize = strFileSize.substring(0,sub_string + 3);
			strFileSize = strFileSize + "KB";
		} else if (filesize < 1024) {
			strFileSize = Long.toString(filesize) + "B";
		}
		return strFileSize;
	}
		

	/**
	 * Receives the cache size in bytes, as reported by PackageStats.
	 */
	public interface Callback {
		void OnCacheSize(long size);
	}
}
