/*
 * Receives the push broadcasts that PushService registers it for. On a new thread for each
 * broadcast it copies the six extras from the intent. Only the show-notification action produces
 * output: the values go to a new Notifier, which posts a status-bar notification. The clicked and
 * cleared actions are matched but produce no notification.
 */
package com.belvilio.mmutils.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvilio.mmutils.MyLog;

/**
 * 接收推送
 */
public final class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		MyLog.d("接受到推送信息");
		// 在此完成Push数据处理
		new Thread(new Runnable() {
			@Override
			public void run() {
				String id = intent.getStringExtra(PushConst.KEY_id);
				String action_type = intent
						.getStringExtra(PushConst.KEY_action_type);
				String message = intent.getStringExtra(PushConst.KEY_message);
				String issueID = intent.getStringExtra(PushConst.KEY_issueID);
				String title = intent.getStringExtra(PushConst.KEY_title);
				String json_url = intent.getStringExtra(PushConst.KEY_json_url);
				String action = intent.getAction();
				MyLog.d("action=" + action);
				if (PushConst.ACTION_SHOW_NOTIFICATION.equals(action)) {
					Notifier notifier = new Notifier(context);
					notifier.notify(id, action_type, message, issueID, title,
							json_url);
				} else {
					if (PushConst.ACTION_NOTIFICATION_CLICKED.equals(action)) {
						// 在通知被点击之后
					} else if (PushConst.ACTION_NOTIFICATION_CLEARED
							.equals(action)) {
						// 该通知被用户从状态栏点击删除时发出
					}
				}
			}
		}).start();
	}
}
