/*
 * Polls the push server on a timer and turns each new message into a SHOW_NOTIFICATION broadcast
 * for NotificationReceiver. onCreate registers the connectivity and notification receivers and
 * posts message 0 at once; the handler then runs requestPush and reposts itself every delayMillis.
 * requestPush checks the network on the calling thread. It then moves to a single-thread executor
 * to check the push switch, refresh the badge, fetch messages past the stored last id, broadcast
 * them and save the highest id seen. Stored values go through SPDao under DBConst.writeLock.
 * onDestroy unregisters the receivers, ends the timer chain and stops the executor.
 */
package com.belvilio.mmutils.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.belvilio.mmutils.BadgeUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyLog;
import com.belvilio.mmutils.NetUtils;
import com.belvilio.mmutils.db.DBConst;
import com.belvilio.mmutils.db.SPDao;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息推送服务
 */
public class PushService extends Service {

	private BroadcastReceiver connectivityReceiver;

	private BroadcastReceiver notificationReceiver;

	/**
	 * One worker thread keeps polls in order, so each poll reads the last id saved by the one
	 * before it.
	 */
	private ExecutorService pool = Executors.newSingleThreadExecutor();

	// 周期性请求推送
	@SuppressLint("HandlerLeak")
	private android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			requestPush();
			// Each message schedules the next, forming a chain; removeMessages in reRequest and
			// removeCallbacksAndMessages in onDestroy are what break it.
			this.sendEmptyMessageDelayed(0, delayMillis);
			super.handleMessage(msg);
		}
	};

	// 间隔
	private static long delayMillis = 5 * 60 * 1000;

	@Override
	public void onCreate() {
		// 如果是DEBUG 间隔为1分钟
		if (MMUtils.Debug_Model) {
			delayMillis = (1 * 60 * 1000);
		}

		connectivityReceiver = new ConnectivityReceiver(this);
		notificationReceiver = new NotificationReceiver();
		registerConnectivityReceiver();
		registerNotificationReceiver();

		// 立即开始请求推送
		handler.sendEmptyMessageDelayed(0, 0);
		super.onCreate();
	}

	public void reRequest() {
		// Dropping the pending message first keeps a single chain; without it each call would
		// start another periodic poll.
		handler.removeMessages(0);
		requestPush();
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	private void requestPush() {
		// 检查网络是否可用
		Context mContext = MMUtils.getContext();
		boolean isNetOK = NetUtils.checkNetWorkStatus(mContext);
		if (isNetOK) {
			// After onDestroy's shutdownNow the old executor is terminated and rejects tasks, so a
			// fresh one is created.
			if (pool.isTerminated()) {
				pool = Executors.newSingleThreadExecutor();
			}
			pool.execute(new Runnable() {
				@Override
				public void run() {
					// 检查是否关闭设置
					boolean isPushOpen = PushService.isPushOpen();
					if (isPushOpen) {
						MyLog.i("请求推送");
						// 开始请求推送
						// 检查是否可以标记数字
						pushBadge();
						// 请求时 携带 SKU 版本号 lastid 设备ID 以及mac
						String sku = MMUtils.SKU_PUSH;
						String version = MMUtils.versionName;
						String lastid = "0";
						// Reads the highest id already handled; a missing or empty value becomes
						// 0, so the first poll sends lastid=0.
						synchronized (DBConst.writeLock) {
							SPDao sp = new SPDao(MMUtils.getContext(), true);
							lastid = sp.getValue(PushConst.SP_KEY_Push_lastid);
							sp.close();
						}
						if (TextUtils.isEmpty(lastid))
							lastid = "0";

						String qUrl = PushConst.Push_Url + "&sku=" + sku
								+ "&version=" + version + "&lastid=" + lastid
								+ "&deviceid=" + MMUtils.deviceId + "&mac="
								+ MMUtils.macAddress;
						MyLog.i("" + qUrl);
						String res = HttpUtil.request(qUrl);
						MyLog.i("" + res);
						// 记录最大的ID
						int maxId = Integer.valueOf(lastid);
						try {
							JSONArray msgArray = new JSONArray(res);
							if (msgArray != null && msgArray.length() > 0) {
								// 解析消息 有些是结构体的解析 有些是文本的解析
								for (int i = 0; i < msgArray.length(); i++) {
									JSONObject msg = msgArray.getJSONObject(i);
									String message = "";
									String issueID = "";
									String title = "";
									String json_url = "";

									if (msg != null) {
										String id = "";
										// An element without a non-empty id and action_type is
										// skipped entirely and does not affect maxId.
										if (!msg.isNull(PushConst.KEY_id))
											id = msg.getString(PushConst.KEY_id);
										String action_type = "";
										if (!msg.isNull(PushConst.KEY_action_type))
											action_type = msg
													.getString(PushConst.KEY_action_type);

										// 检查这两项是否存在 不存在则不处理
										if (!TextUtils.isEmpty(id)
												&& !TextUtils
														.isEmpty(action_type)) {
											int currentId = Integer
													.valueOf(id);
											if (currentId > maxId)
												maxId = currentId;

											if (action_type
													.equals(Push_Action_Type_Text)) {
												// Text type: the message field is the text itself.
												if (!msg.isNull(PushConst.KEY_message))
													message = msg
															.getString(PushConst.KEY_message);
											} else if (action_type
													.equals(Push_Action_Type_Download)) {
												// Download type: the message field holds a JSON
												// string with issueID, title and json_url, and the
												// title doubles as the notification text. If the
												// message field is missing, all three stay empty.
												JSONObject download = null;
												// 有默认值
												if (!msg.isNull(PushConst.KEY_message))
													download = new JSONObject(
															msg.getString(PushConst.KEY_message));
												if (download != null) {
													if (!download
															.isNull(PushConst.KEY_issueID))
														issueID = download
																.getString(PushConst.KEY_issueID);
													if (!download
															.isNull(PushConst.KEY_title))
														title = download
																.getString(PushConst.KEY_title);
													if (!download
															.isNull(PushConst.KEY_json_url))
														json_url = download
																.getString(PushConst.KEY_json_url);
													// 上面三个值都是有默认值的
													message = title;
												}
											}

											// Any other action_type is still broadcast, with an
											// empty message and empty download fields.
											Intent intent = new Intent(
													PushConst.ACTION_SHOW_NOTIFICATION);
											intent.putExtra(PushConst.KEY_id,
													id);
											intent.putExtra(
													PushConst.KEY_action_type,
													action_type);
											intent.putExtra(
													PushConst.KEY_message,
													message);
											intent.putExtra(
													PushConst.KEY_issueID,
													issueID);
											intent.putExtra(
													PushConst.KEY_title, title);
											intent.putExtra(
													PushConst.KEY_json_url,
													json_url);

											// A download message suppressed here has still raised
											// maxId above.
											boolean willSend = true;

											// 当推送类型只支持文本时
											if (action_type
													.equals(Push_Action_Type_Download)
													&& PushConst.AllowPushType == PushConst.AllowPushType_OnlyText)
												willSend = false;

											// Restricts the broadcast to this app's package.
											intent.setPackage(getPackageName());
											if (willSend)
												sendBroadcast(intent);
										}
									}
								}
							}
						} catch (Exception e) {
							// 解析失败
							MyLog.e(e.getLocalizedMessage(), e);
						}
						// Runs even after a parse failure. Ids handled before the exception are
						// kept, and a reply that is not a JSON array leaves the stored id
						// unchanged.
						synchronized (DBConst.writeLock) {
							SPDao sp = new SPDao(MMUtils.getContext(), false);
							sp.addOrUpdate(PushConst.SP_KEY_Push_lastid, ""
									+ maxId);
							sp.close();
						}
					}
				}
			});
		}
	}

	/**
	 * Values of action_type in server replies: "1" means plain text and "2" means a download
	 * message.
	 */
	public final static String Push_Action_Type_Text = "1";
	public final static String Push_Action_Type_Download = "2";

	/*
	 * pushBadge 获取角标数量 如果大于0 则添加角标并显示通知
	 */
	private void pushBadge() {
		// 如果本地支持标记
		final boolean allowBadge = BadgeUtil.allowBadge();
		// Reads badge_id (default 0) and sends it as fid with the sku. A reply whose num is above
		// 0 sets a badge of num with the returned fid and posts the fixed notification. Parse
		// errors are only printed.
		if (allowBadge) {
			// 联网请求 获取 上次更新的id
			final int curId = MMUtils.sharedPreferences.getInt("badge_id", 0);
			String sku = MMUtils.SKU_PUSH;
			String queryUrl = PushConst.Push_Badge_Url + "&sku=" + sku
					+ "&action=final_push&fid=" + curId;
			String res = HttpUtil.request(queryUrl);

			int fid = 0;
			int num = 0;
			try {
				JSONObject msg = new JSONObject(res);
				// 得到fid
				if (msg != null) {
					if (!msg.isNull("fid"))
						fid = msg.getInt("fid");
					if (!msg.isNull("num"))
						num = msg.getInt("num");
					if (num > 0) {
						BadgeUtil.addBadge(this, fid, num);
						// 添加一个通知
						showNotification();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 只针对指定包名显示通知
	private void showNotification() {
		String pkgName = "com.ringer.ui";
		// Only this one package gets the notification; any other package gets the badge alone.
		if (pkgName.equals(BadgeUtil.getContextPackageName(this))) {
			String title = "工业资源";
			String content = "示例最新杂志全面上线，先睹为快！Click the magazine library to enjoy the latest editions of Example Trade magazines!";
			Notification note = new Notification();
			note.flags |= Notification.FLAG_SHOW_LIGHTS;
			note.flags |= Notification.FLAG_AUTO_CANCEL;
			note.defaults = Notification.DEFAULT_ALL;
			note.icon = android.R.drawable.ic_dialog_info;
			note.when = System.currentTimeMillis();
			// 得到入口Activity
			Intent intent = null;
			// The entry activity is loaded by class name; if the class cannot be found, no
			// notification is posted.
			try {
				intent = new Intent(this, Class.forName(BadgeUtil
						.getEntryActivityName(this)));
			} catch (ClassNotFoundException e) {
				MyLog.e(e.getLocalizedMessage(), e);
				return;
			}

			// Request code 0 with FLAG_ONE_SHOT lets the tap fire once. The fixed id used below
			// makes each new badge notification replace the previous one.
			PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
					PendingIntent.FLAG_ONE_SHOT);
			// 重设通知消息
			note.setLatestEventInfo(this, title, content, pi);
			// 发送通知消息信息到状态栏
			int noteId = 5640;
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.notify(noteId, note);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(notificationReceiver);
		handler.removeCallbacksAndMessages(null);
		// The handler messages are already removed, so no new poll is queued. shutdownNow
		// interrupts a poll in progress and drops queued ones.
		pool.shutdownNow();
		super.onDestroy();
	}

	/**
	 * 注册监听网络连接变化的广播接收器
	 */
	private void registerConnectivityReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Both receivers registered in onCreate are unregistered in onDestroy, so the two calls
		// must stay paired.
		registerReceiver(connectivityReceiver, filter);
	}

	/**
	 * 注册通知广播接受器
	 */
	private void registerNotificationReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PushConst.ACTION_SHOW_NOTIFICATION);
		filter.addAction(PushConst.ACTION_NOTIFICATION_CLICKED);
		filter.addAction(PushConst.ACTION_NOTIFICATION_CLEARED);
		// With the permission argument, only broadcasters holding PERMISSION_NOTIFICATION reach
		// this receiver.
		registerReceiver(notificationReceiver, filter, PushConst.PERMISSION_NOTIFICATION, null);
	}

	/**
	 * sp 保存管理
	 */
	private final static String SP_KEY_Is_Push_Open = "Is_Push_Open";

	// 是否开启推送
	public static boolean isPushOpen() {
		String isPushOpenString;
		synchronized (DBConst.writeLock) {
			SPDao sp = new SPDao(MMUtils.getContext(), true);
			isPushOpenString = sp.getValue(SP_KEY_Is_Push_Open);
			sp.close();
		}
		// Push is on by default; only a stored non-empty value other than "YES", in any case,
		// turns it off. Example: nothing stored or "yes" gives true, and "NO" gives false.
		boolean isPushOpen = true;
		if (!TextUtils.isEmpty(isPushOpenString)
				&& !isPushOpenString.equalsIgnoreCase("YES"))
			isPushOpen = false;
		return isPushOpen;
	}

	// 保存
	public static void setPushOpen(boolean mIsPushOpen) {
		// Stores "YES" or "NO", the two values that isPushOpen interprets.
		String isPushOpenString = "YES";
		if (!mIsPushOpen)
			isPushOpenString = "NO";

		synchronized (DBConst.writeLock) {
			SPDao sp = new SPDao(MMUtils.getContext(), false);
			sp.addOrUpdate(SP_KEY_Is_Push_Open, isPushOpenString);
			sp.close();
		}
	}
}
