/*
 * Posts one status-bar notification per push: the ticker and text come from the message and the
 * title from the title argument, with lights, sound and vibration. Tapping the notification opens
 * PushConst.NotificationClass with all six push values as extras. PushConst.NotificationClass and
 * Notification_Icon_Resid must be assigned before notify is called, since both are read from
 * there.
 */
package com.belvilio.mmutils.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.belvilio.mmutils.MyLog;

import java.util.Random;

/**
 * 通知弹出窗口
 */
public class Notifier {

	/**
	 * Seeded once per process and shared by every Notifier, so successive calls draw different
	 * codes.
	 */
	private static final Random random = new Random(System.currentTimeMillis());

	private NotificationManager notificationManager = null;

	private Context context = null;

	public Notifier(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void notify(String id, String action_type, String message,
			String issueID, String title, String json_url) {
		MyLog.d("notify()...");
		// 创建通知信息
		final Notification notification = new Notification();
		notification.icon = PushConst.Notification_Icon_Resid;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.when = System.currentTimeMillis();
		notification.tickerText = message;

		// 定义延迟执行的意图 --> 设定启动目标NotificationClass
		Intent i = new Intent(context, PushConst.NotificationClass);
		i.putExtra(PushConst.KEY_id, id);
		i.putExtra(PushConst.KEY_action_type, action_type);
		i.putExtra(PushConst.KEY_message, message);
		i.putExtra(PushConst.KEY_issueID, issueID);
		i.putExtra(PushConst.KEY_title, title);
		i.putExtra(PushConst.KEY_json_url, json_url);
		// NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP with
		// SINGLE_TOP reuses an instance already on top. NO_HISTORY and EXCLUDE_FROM_RECENTS keep
		// the activity out of the back stack and the recents list.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// A random request code gives each notification its own PendingIntent, so
		// FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier, still-visible one.
		// Likewise, the random id passed to notify adds a new entry rather than replacing the
		// previous one.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				random.nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		// 重设通知消息
		notification.setLatestEventInfo(context, title, message, contentIntent);
		// 发送通知消息信息到状态栏
		notificationManager.notify(random.nextInt(), notification);
	}
}
