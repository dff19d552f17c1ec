/*
 * Checks a server for a newer app version and, when one is offered, shows a dialog on the
 * handler's thread that can download the package to external storage and open the system
 * installer. update builds a GET query of app and device details with makeSystemInfoGet. It parses
 * the JSON reply with getUpdateInfo, compares dotted versions as padded integers, and chooses a
 * dialog by the "important" flag. getFile streams the download on a new thread, posts progress and
 * dismissals to the handler, and passes the finished file to install. The "later" buttons store a
 * timestamp that isExpired reads to hold back flag "1" prompts for seven days.
 */
package com.belvilio.mmutils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilio.mmutils.constant.Const;
import com.belvilio.mmutils.dialog.UpdateDialog;
import com.belvilio.mmutils.dialog.UpdateProgressDialog;
import com.belvilio.mmutils.interfaces.UpdateInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.com.mediapad.R;

/**
 * 更新（软件在线更新）
 */
public class UpdateUtils implements UpdateInterface {

	/**
	 * Set by update and later used by the dialogs, getFile, install, isExpired and saveDate, so
	 * update must run before any of those.
	 */
	private Context ctx;
	private String appName = "";
	private String updateUrl = "";
	/**
	 * strURL, fileEx and fileNa are filled in by the positive-button handlers just before getFile
	 * runs; fileNa and fileEx name the saved file.
	 */
	private String strURL = "";
	private String fileEx = "";// 后缀名
	private String fileNa = "";// 文件名
	/**
	 * Created when the user accepts a download; getFile's worker thread sets hasDownload on it and
	 * posts its dismissal.
	 */
	public UpdateProgressDialog pBar;
	public UpdateDialog updateDialog = null;
	/**
	 * Read once per 512-byte chunk in getFile's read loop, so the download halts after the current
	 * chunk once stopDownload sets it.
	 */
	private boolean stopDownload = false;
	private Callback callback;

	/**
	 * Told update(false) on each path where update shows no prompt; the prompt paths do not call
	 * it.
	 */
	public static interface Callback {
		public void update(boolean openHome);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	/**
	 * 检查更新信息，如果有新版本，弹出提示框
	 * 
	 * @param context
	 * @param handler
	 * @param appName
	 * @param updateUrl
	 */
	public void update(Context context, final Handler handler,
			final String appName, final String updateUrl) {
		// The HTTP request below runs on the calling thread; everything that touches views is
		// posted to the handler.
		MMUtils.assertInThread();
		final Context ctx = context;
		try {
			this.ctx = ctx;
			this.appName = appName;
			this.updateUrl = updateUrl;
			String uri = makeSystemInfoGet(ctx, appName, updateUrl);
			String result = HttpUtil.request(uri);
			MyLog.i("---- check update:" + result);

			// An empty reply means there is nothing to compare, so the callback is told no update
			// is shown.
			if ("".equals(result) || result == null) {
				if (callback != null)
					callback.update(false);
				return;
			}

			// getUpdateInfo returns null when the reply is not valid JSON; otherwise it returns
			// all five keys, using "" for any that are missing.
			final Map<String, String> updateMap = getUpdateInfo(result);

			if (updateMap != null && updateMap.size() > 0) {
				final String important = updateMap.get("important");
				String newVerNo = updateMap.get("version");

				// Dots are removed and short results are padded to three digits so versions
				// compare as integers: "1.2" becomes "12" and then "120", "2.0.1" becomes "201",
				// and "10.1" becomes "101".
				if (!TextUtils.isEmpty(newVerNo)) {
					newVerNo = newVerNo.replace(".", "");
					int len = newVerNo.length();
					if (len < 3) {
						for (int i = 0; i < 3 - len; i++) {
							newVerNo = newVerNo + "0";
						}
					}
				} else {
					// A missing server version becomes 0, which is never greater than the
					// installed one, so no prompt is shown.
					newVerNo = "0";
				}
				// 取到本地app版本号
				String currentVersion = "";
				PackageManager packageManager = ctx.getPackageManager();
				try {
					PackageInfo packInfo = packageManager.getPackageInfo(
							ctx.getPackageName(), 0);
					currentVersion = packInfo.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The installed versionName is normalized the same way; if it cannot be read it
				// becomes "0", so any server version above 0 triggers a prompt.
				if (!TextUtils.isEmpty(currentVersion)) {
					currentVersion = currentVersion.replace(".", "");
					int len = currentVersion.length();
					if (len < 3) {
						for (int i = 0; i < 3 - len; i++) {
							currentVersion = currentVersion + "0";
						}
					}
				} else {
					currentVersion = "0";
				}
				// 判断是否有新版本
				if (Integer.valueOf(currentVersion).intValue() < Integer
						.valueOf(newVerNo).intValue()) {
					// "1" prompts only after the seven-day delay has expired, because && binds
					// tighter than ||. "2" always prompts. "3" prompts with UpdateDialog and a
					// mandatory progress dialog. Any other value tells the callback that no prompt
					// is shown.
					if (!TextUtils.isEmpty(important)) {
						if ("1".equals(important) && isExpired() || "2".equals(important)) {
							// Posted to the handler so the dialog is built on the handler's thread
							// rather than on the thread doing the HTTP check.
							handler.post(new Runnable() {
								public void run() {
									// 表示需要更新
									try {
										LayoutInflater inflater = LayoutInflater
												.from(UpdateUtils.this.ctx);
										View dialogView = inflater.inflate(
												R.layout.update_alert, null);
										TextView updateText = (TextView) dialogView
												.findViewById(R.id.update_alert_text);
										updateText.setText(updateMap
												.get("memo"));
										TextView updateVersion = (TextView) dialogView
												.findViewById(R.id.update_version);
										updateVersion
												.setText(UpdateUtils.this.ctx
														.getString(
																R.string.update_text,
																updateMap
																		.get("version")));
										new AlertDialog.Builder(
												UpdateUtils.this.ctx)
												.setPositiveButton(
														R.string.ok,
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// The progress dialog receives this instance as its
																// UpdateInterface.
																pBar = new UpdateProgressDialog(
																		UpdateUtils.this.ctx,
																		UpdateUtils.this);
																pBar.setTitle(UpdateUtils.this.ctx
																		.getString(R.string.now_downloading));
																pBar.setMessage(UpdateUtils.this.ctx.getString(R.string.wait_for_minutes));
																pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
																pBar.show();
																strURL = updateMap
																		.get("update_url");
																if (TextUtils
																		.isEmpty(strURL)) {
																	pBar.dismiss();
																} else {
																	// For a URL ending in "/files/pad.apk", fileEx is
																	// "apk" and fileNa is "pad".
																	fileEx = strURL
																			.substring(
																					strURL.lastIndexOf(".") + 1,
																					strURL.length()).toLowerCase();
																	fileNa = strURL
																			.substring(
																					strURL.lastIndexOf("/") + 1,
																					strURL.lastIndexOf("."));
																	getFile(
																			strURL,
																			handler);
																}
															}
														})
												.setNegativeButton(
														R.string.later_alert,
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Saving the current time starts the seven-day wait
																// that isExpired checks for flag "1".
																UpdateUtils.this
																		.saveDate();
																// 保存当前日期
															}
														}).setView(dialogView)
												.setTitle(R.string.update_alert)
												.show();
									} catch (Exception ex) {
									}

								}
							});
						} else if (important.equals("3")) {
							handler.post(new Runnable() {
								public void run() {
									// 表示需要更新
									try {

										LayoutInflater inflater = LayoutInflater
												.from(UpdateUtils.this.ctx);
										View dialogView = inflater.inflate(
												R.layout.update_alert, null);
										TextView updateText = (TextView) dialogView
												.findViewById(R.id.update_alert_text);
										updateText.setText(updateMap
												.get("memo"));
										TextView updateVersion = (TextView) dialogView
												.findViewById(R.id.update_version);
										updateVersion
												.setText(UpdateUtils.this.ctx
														.getString(
																R.string.update_text,
																updateMap
																		.get("version")));

										// Kept in a field so that install can later set
										// hasDownload and file on it.
										updateDialog = new UpdateDialog(
												context);

										updateDialog
												.setButton(
														DialogInterface.BUTTON_POSITIVE,
														UpdateUtils.this.ctx
																.getString(R.string.update_now),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																updateDialog.isClickYes = true;
																pBar = new UpdateProgressDialog(
																		UpdateUtils.this.ctx,
																		UpdateUtils.this);
																pBar.isMust = true;
																pBar.setTitle(UpdateUtils.this.ctx
																		.getString(R.string.now_downloading));
																pBar.setMessage(UpdateUtils.this.ctx.getString(R.string.wait_for_minutes));
																pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
																pBar.show();
																strURL = updateMap
																		.get("update_url");
																if (TextUtils
																		.isEmpty(strURL)) {
																	pBar.dismiss();
																} else {
																	fileEx = strURL
																			.substring(
																					strURL.lastIndexOf(".") + 1,
																					strURL.length()).toLowerCase();
																	fileNa = strURL
																			.substring(
																					strURL.lastIndexOf("/") + 1,
																					strURL.lastIndexOf("."));
																	getFile(
																			strURL,
																			handler);
																}
															}
														});

										updateDialog
												.setButton(
														DialogInterface.BUTTON_NEGATIVE,
														UpdateUtils.this.ctx
																.getString(R.string.update_exit),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Stores the time in the same way, although the flag
																// "3" branch never consults isExpired, so the prompt
																// returns on the next check.
																UpdateUtils.this
																		.saveDate();
																// 保存当前日期
															}
														});

										updateDialog.setView(dialogView);
										updateDialog
												.setTitle(R.string.update_alert);

										updateDialog.show();

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							});
						} else {
							if (callback != null)
								callback.update(false);
						}

					} else {// 不需要更新
						if (callback != null)
							callback.update(false);
					}
				} else {
					if (callback != null)
						callback.update(false);
				}
			} else {
				if (callback != null)
					callback.update(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 取得mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getLocalMacAddress(Context context) {
		// The address comes from the current Wi-Fi connection info and is sent as the "mac" query
		// parameter.
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 获取文件
	 * 
	 * @param strPath
	 * @param handler
	 */
	private void getFile(final String strPath, final Handler handler) {
		try {
			// Runs on the thread started below, so the network and file I/O stay off the caller's
			// thread; all dialog and toast work is posted back through the handler.
			Runnable ra = new Runnable() {
				public void run() {
					URL myURL;
					HttpURLConnection conn;
					FileOutputStream fos = null;
					InputStream is = null;
					int downLoadFileSize = 0;
					int fileSize;
					int percent;
					File myTempFile;
					try {
						// A URL that is not http or https dismisses the progress dialog and shows
						// the error_url toast without connecting.
						if (!URLUtil.isNetworkUrl(strPath)) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									pBar.dismiss();
									Toast.makeText(ctx,
											ctx.getString(R.string.error_url),
											Toast.LENGTH_LONG).show();
								}
							});
						} else {
							myURL = new URL(strPath);
							conn = (HttpURLConnection) myURL.openConnection();
							conn.connect();
							is = conn.getInputStream();
							if (is == null) {
								throw new RuntimeException("stream is null");
							}
							// 判断SD卡是否存在
							if (!isSDcardExist()) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										pBar.dismiss();
										Toast.makeText(ctx, "无法读取到SD卡,下载失败",
												Toast.LENGTH_LONG).show();
									}
								});
							} else {
								// The name is fileNa, then the current milliseconds, then "." and
								// fileEx (for example "pad", the millis and ".apk"), so repeated
								// downloads never overwrite each other.
								myTempFile = new File(Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ fileNa
										+ System.currentTimeMillis()
										+ "."
										+ fileEx);
								percent = 0;
								// The percentage is computed from the advertised length: 25600 of
								// 102400 bytes gives 25.
								fileSize = conn.getContentLength();
								fos = new FileOutputStream(myTempFile);
								int numRead;
								byte buf[] = new byte[512];// 下载缓存

								// 读取文件
								while (((numRead = is.read(buf)) > 0) && !stopDownload) {
									fos.write(buf, 0, numRead);
									downLoadFileSize = downLoadFileSize
											+ numRead;
									percent = (int) (downLoadFileSize * 100.0F / fileSize);
									final String msg = ctx
											.getString(R.string.wait_for_minutes)
											+ "  " + percent + "%";
									// 显示百分比
									handler.post(new Runnable() {
										@Override
										public void run() {
											pBar.setMessage(msg);
										}

									});
								}
								MyLog.i("---- download end");
								pBar.hasDownload = true;
							
								// Dismissal is posted first. install then runs on this worker
								// thread only if percent reached exactly 100, so a stopped or
								// short download shows the error toast instead.
								handler.post(new Runnable() {
									@Override
									public void run() {
										pBar.dismiss();
									}
								});
								//下载完成
								if(percent == 100){
									//安装
									install(myTempFile);
								}else{
									handler.post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													ctx,
													ctx.getString(R.string.update_download_error),
													Toast.LENGTH_LONG).show();
										}
									});
								}
								
							}
						}
						
					} catch (Exception e) {
						// Any failure while connecting, reading or writing dismisses the progress
						// dialog; the finally block below still closes the streams.
						handler.post(new Runnable() {
							@Override
							public void run() {
								pBar.dismiss();
							}
						});
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
							if (is != null) {
								is.close();
							}
						} catch (Exception ex) {
						}
					}
				}
			};
			Thread t = new Thread(ra);
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装
	 */
	public void install(File file) {
		// updateDialog exists only if a flag "3" prompt was shown; it then receives the finished
		// file.
		if (updateDialog != null) {
			updateDialog.hasDownload = true;// 链接下载完毕
			updateDialog.file = file;
		}
		// ACTION_VIEW with the APK MIME type opens the package installer; FLAG_ACTIVITY_NEW_TASK
		// lets ctx start it even when ctx is not an Activity.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		ctx.startActivity(intent);
	}

	/***
	 * SD卡是否存在
	 * 
	 * @return SD卡已挂载时返回true
	 */

	public static boolean isSDcardExist() {

		// Returns false for read-only, removed or unmounted storage, and only MEDIA_MOUNTED counts
		// as writable here.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

	}

	/**
	 * 稍后提醒是否已过期（距上次保存的日期满7天）
	 * 
	 * @return
	 */
	private boolean isExpired() {
		// The default "-1" means no date has been saved, which counts as expired. For example, a
		// date saved 3 days ago gives days = 3 and returns false, while 7 or more whole days
		// returns true. Integer division truncates, so 6.9 days still counts as 6.
		SharedPreferences settings = ctx.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		String timeMillisStr = settings.getString("update_alert_date", "-1");
		long timeMillis = Long.parseLong(timeMillisStr);
		if (timeMillis <= 0) {
			return true;
		} else {
			long currentTimeMillis = System.currentTimeMillis();
			// One day is 86,400,000 ms, which fits in an int before the long division.
			long days = (currentTimeMillis - timeMillis) / (1000 * 60 * 60 * 24);
			if (days < 7) {// 小于7天，未过期
				return false;
			} else {
				return true;// 大于等于7天则过期
			}
		}
	}

	/**
	 * 保存当前日期
	 */
	private void saveDate() {
		SharedPreferences settings = ctx.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("update_alert_date",
				String.valueOf(System.currentTimeMillis()));
		// commit writes synchronously, so the saved date is stored before isExpired can read it.
		edit.commit();
	}

	/**
	 * 取得系统信息
	 * 
	 * @param ctx
	 * @param appName
	 * @param updateUrl
	 * @return
	 */
	public static String makeSystemInfoGet(Context ctx, String appName,
			String updateUrl) {
		// A HashMap is used, so the order of the query parameters is not fixed.
		Map<String, String> infoMap = new HashMap<String, String>();
		infoMap.put("app", appName);

		String versionName = "";
		PackageManager packageManager = ctx.getPackageManager();

		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					ctx.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		infoMap.put("app_version", versionName);

		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		String did = tm.getDeviceId();
		infoMap.put("device_id", did);

		String device = android.os.Build.DEVICE;
		infoMap.put("device", device);

		String ios = android.os.Build.VERSION.RELEASE;
		infoMap.put("ios", ios);

		String brand = android.os.Build.MANUFACTURER;
		infoMap.put("brand", brand);

		// The market parameter is included only when Const.MARKET_VALUE is non-empty.
		if(!TextUtils.isEmpty(Const.MARKET_VALUE)){
			infoMap.put("market", Const.MARKET_VALUE);
		}
		
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		// Produces height then width, for example "1280*800".
		int height = display.getHeight();
		int width = display.getWidth();
		String resolution = height + "*" + width;
		infoMap.put("resolution", resolution);

		String mac = getLocalMacAddress(ctx);
		infoMap.put("mac", mac);
		// The first key is preceded by "?" and each later key by "&", giving updateUrl followed by
		// "?app=...&device=..." and so on.
		boolean first = true;
		StringBuilder sb = new StringBuilder();
		sb.append(updateUrl);
		for (String key : infoMap.keySet()) {
			if (first) {
				sb.append("?");
				first = false;
			} else {
				sb.append("&");
			}
			sb.append(key).append("=").append(infoMap.get(key));
		}
		String res = sb.toString();
		MyLog.i("---- system info:" + res);
		return res;
	}

	/**
	 * 解析更新信息
	 * 
	 * @return
	 */
	private Map<String, String> getUpdateInfo(String str) {
		// Keys that are absent or explicit JSON null become "". A parse error returns null, which
		// update treats the same as an empty reply.
		Map<String, String> updateMap = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(str);
			String important = json.isNull("important") ? "" : json
					.getString("important");
			String version = json.isNull("version") ? "" : json
					.getString("version");
			String memo = json.isNull("memo") ? "" : json.getString("memo");
			String released = json.isNull("released") ? "" : json
					.getString("released");
			String update_url = json.isNull("update_url") ? "" : json
					.getString("update_url");

			updateMap.put("important", important);
			updateMap.put("version", version);
			updateMap.put("memo", memo);
			updateMap.put("released", released);
			updateMap.put("update_url", update_url);

			return updateMap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The UpdateInterface hook; it only raises the flag, and getFile's loop stops at its next
	 * check.
	 */
	@Override
	public void stopDownload() {
		stopDownload = true;
	}
}
