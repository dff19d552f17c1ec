/*
 * Holds process-wide settings and device facts in public static fields that the rest of the
 * library reads. init must run first. It stores the Context, debug flag and log tag, opens two
 * private SharedPreferences files with their editors, and records screen metrics and layout sizes.
 * It then calls initData, which fills in the package name, version, device id and MAC address.
 * initPushData separately copies notification settings into PushConst, and the thread assertions
 * let callers fail fast when work runs on the wrong thread.
 */
package com.belvilio.mmutils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belvilio.mmutils.push.PushConst;

public class MMUtils {
	private static Context context = null;

	public static final byte[] writeLock = new byte[0];

	public static Intent PushServiceIntent;

	/**
	 * Read by MyLog when that class is first loaded; it stays true until init replaces it.
	 */
	public static boolean Debug_Model = true;

	public static SharedPreferences sharedPreferences;

	public static SharedPreferences.Editor editor;

	public static SharedPreferences sharedPreferences_image;

	public static SharedPreferences.Editor editor_image;

	public static String Tag = "belvilio";

	public static String SDCARD_IMG_ROOT_DIR = "";
	
	public static int densityDpi = 160;//默认中等分辨率
	public static float density;
	
	public static int layout_width=1;//init所传递的参数，为适配所有宽要传递1
	public static int layout_height=1;//init所传递的参数，为适配所有高要传递1
	
	public static String SKU_PUSH = "";
	
	public static int window_width;
	public static int window_height;
	
	public static String versionName = "";
	public static String packageName ="";
	public static String deviceId = "";
	public static String macAddress = "";

	/**
	 * Tag and Debug_Model are assigned before initData logs through MyLog, which copies both
	 * values on its first load.
	 */
	public static void init(Context context_1, boolean debug, String sDcardRootDir,
			String tag, int layout_width_1,int layout_height_1, String sku_push) {
		context = context_1;
		Debug_Model = debug;
		Tag = tag;
		// Mode 0 is Context.MODE_PRIVATE; "sp_instance" and "sp_image" are separate files, each
		// with one shared editor kept in a static field.
		sharedPreferences = context.getSharedPreferences("sp_instance", 0);
		editor = sharedPreferences.edit();

		sharedPreferences_image = context.getSharedPreferences("sp_image", 0);
		editor_image = sharedPreferences_image.edit();



		SDCARD_IMG_ROOT_DIR = sDcardRootDir;
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		densityDpi = dm.densityDpi;
		window_height=dm.heightPixels;
		window_width=dm.widthPixels;
		
		// A zero argument keeps the current value (1 by default), so passing 0 leaves that
		// dimension unchanged, while any other value, for example 720, replaces it.
		if(layout_width_1!=0){
			layout_width = layout_width_1;
		}
		if(layout_height_1!=0){
			layout_height = layout_height_1;
		}
		
		SKU_PUSH = sku_push;
		
		initData(context_1);
		
	}
	
	public static void initPushData(int Notification_Icon_Resid,Class NotificationClass,int AllowPushType){
		PushConst.Notification_Icon_Resid = Notification_Icon_Resid;
		PushConst.NotificationClass = NotificationClass;
		PushConst.AllowPushType = AllowPushType;
	}
	
	/**
	 * Any exception here, such as a missing telephony or Wi-Fi service or a denied permission, is
	 * printed and swallowed, leaving the fields not yet reached at their previous values.
	 */
	public static void initData(Context context) {
		try {
			PackageManager pManager = context.getPackageManager();
			try {
				PackageInfo packageinfo = pManager.getPackageInfo(context.getPackageName(), 0);
				packageName = packageinfo.packageName;
				versionName = packageinfo.versionName;
				
			} catch (PackageManager.NameNotFoundException e) {
				// A failed package lookup only skips the two package fields; the device id and MAC
				// steps still run.
				e.printStackTrace();
			}
			
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			deviceId = tm.getDeviceId();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			macAddress = info.getMacAddress();
			MyLog.i("deviceId:"+deviceId+" macAddress:"+macAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Context getContext() {
		return context;
	}
    /**
     * A thread with no Looper gets null from myLooper, so it counts as not the main thread.
     */
    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    
    public static void assertInMainThread() {
        if (!isMainThread()) {
            throw new RuntimeException("Main thread assertion failed");
        }
    }
    
    /**
     * Passes on any thread other than the main one, including threads that have no Looper.
     */
    public static void assertInThread() {
        if (isMainThread()) {
            throw new RuntimeException("Thread assertion failed");
        }
    }
}
