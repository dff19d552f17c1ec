/*
 * Shared push configuration. It holds mutable static settings the host app assigns, and key names
 * used both as JSON fields in server replies and as intent extras. It also holds action,
 * permission and service names built by prefixing MMUtils.packageName. Those prefixed names are
 * fixed when the class is first initialized, so the package name must be available by then.
 */
package com.belvilio.mmutils.push;

import com.belvilio.mmutils.MMUtils;

public class PushConst {

	/**
	 * 小图标
	 */
	public static int Notification_Icon_Resid = 0;

	/**
	 * 点击通知后启动的类
	 */
	public static Class NotificationClass;

	/**
	 * sp中的键值 为最后的ID
	 */

	public static final String SP_KEY_Push_lastid = "KEY_SP_Push_lastid";

	/**
	 * 
	 * 可以接受所有推送
	 */
	public static int AllowPushType_All = 0;
	/**
	 * 
	 * 只支持文本
	 */
	public static int AllowPushType_OnlyText = 1;

	/**
	 * 推送类型 只支持文本 还是支持处理包的下载
	 */
	public static int AllowPushType = AllowPushType_All;// 默认是All

	/**
	 * PushService parses server messages with these keys, and Notifier and the receivers use them
	 * as extra names, so changing one affects both sides.
	 */
	public final static String KEY_id = "id";// msg的key
	public final static String KEY_action_type = "action_type";
	public final static String KEY_message = "message";
	public final static String KEY_issueID = "issueID";
	public final static String KEY_title = "title";
	public final static String KEY_json_url = "json_url";

	/**
	 * 接口地址
	 */
	public static String Push_Url = "http://push.pushhost.example/push.php?q=query";

	/**
	 * 角标接口地址
	 */
	public static String Push_Badge_Url = "http://api.pushhost.example/api_extra.php?";

	public static final String ACTION_SHOW_NOTIFICATION = MMUtils.packageName
			+ ".com.belvilio.client.SHOW_NOTIFICATION";

	public static final String ACTION_NOTIFICATION_CLICKED = MMUtils.packageName
			+ ".com.belvilio.client.NOTIFICATION_CLICKED";

	public static final String ACTION_NOTIFICATION_CLEARED = MMUtils.packageName
			+ ".com.belvilio.client.NOTIFICATION_CLEARED";

	/**
	 * 通知广播的签名级权限（应用的 AndroidManifest.xml 声明并持有），只有本应用能收发这些广播
	 */
	public static final String PERMISSION_NOTIFICATION = MMUtils.packageName
			+ ".permission.PUSH_NOTIFICATION";

	/**
	 * Push Service
	 */
	public static final String SERVICE_NAME = MMUtils.packageName
			+ ".PUSH_SERVICE";

	/**
	 * Push 接收广播
	 */
	public static final String ACTION_RECEIVER_PUSH = MMUtils.packageName
			+ ".com.belvilio.PUSH_RECEIVER";

}
