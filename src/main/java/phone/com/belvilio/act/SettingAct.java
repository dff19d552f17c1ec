/*
 * Shows the settings screen: it wires click handlers on each row, shows push state read from
 * MainActivity.instance, fills the account-binding rows from the stored User, and measures the
 * app's cache size on a delayed callback. One onClick handles every row. Depending on the row, it
 * starts the binding, about, feedback or store screen, toggles push, or runs logout or cache
 * cleaning on a worker thread behind a confirmation dialog. After cache cleaning, refreshCacheSize
 * runs again so the shown size follows the deletion. onRestart logs in again with the stored
 * credentials and, on success, redraws the binding rows with updateData.
 */
package phone.com.belvilio.act;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.PackageStatsUtils;
import com.belvilio.mmutils.ToolUtils;
import com.umeng.fb.FeedbackAgent;
import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.fb.ConversationDetailActivity;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * Acts as the single click listener for every row registered in onCreate, and onClick tells the
 * rows apart by reference.
 */
public class SettingAct extends CommonAct implements View.OnClickListener {
	private MyTextView title_text;
	private View binding_phone;
	private View binding_email;
	private View back_view, go_to_praise;//返回
	private View push;//推送
	private View clean_cache;//清理缓存
	private View about;
	private MyTextView push_value;
	private MyTextView cache_value;
	private View logout;
	private View binding;
	private MyTextView binding_phone_value;
	private MyTextView binding_email_value;
	private View binding_email_arrow;
	private View binding_phone_arrow;
	private View go_to_feedback;
	/**
	 * Created with the activity on the main thread, so work posted through it from worker threads
	 * or callbacks touches views on the main thread.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting);
		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		push = findViewById(R.id.push);
		push.setOnClickListener(this);
		clean_cache = findViewById(R.id.clean_cache);
		clean_cache.setOnClickListener(this);
		about = findViewById(R.id.about);
		about.setOnClickListener(this);
		push_value = (MyTextView) findViewById(R.id.push_value);
		cache_value = (MyTextView) findViewById(R.id.cache_value);
		logout = findViewById(R.id.logout);
		logout.setOnClickListener(this);
		binding = findViewById(R.id.binding);
		binding_email = findViewById(R.id.binding_email);
		binding_email.setOnClickListener(this);
		binding_email_value = (MyTextView) findViewById(R.id.binding_email_value);
		binding_email_arrow = findViewById(R.id.binding_email_arrow);
		binding_phone = findViewById(R.id.binding_phone);
		binding_phone.setOnClickListener(this);
		binding_phone_value = (MyTextView) findViewById(R.id.binding_phone_value);
		binding_phone_arrow = findViewById(R.id.binding_phone_arrow);

		go_to_praise = findViewById(R.id.go_to_praise);
		go_to_praise.setOnClickListener(this);

		go_to_feedback = findViewById(R.id.go_to_feedback);
		go_to_feedback.setOnClickListener(this);
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		// If MainActivity.instance is null, neither branch runs and push_value keeps the text from
		// the layout.
		if (MainActivity.instance != null && MainActivity.instance.isPushEnabled()) {
			// 推送开着
			push_value.setText(R.string.my_setting_push_open);
		} else if (MainActivity.instance != null && !MainActivity.instance.isPushEnabled()) {
			push_value.setText(R.string.my_setting_push_close);
		}

		// The cache size is measured 300 ms after setup rather than inline, and the value is
		// delivered later through the PackageStatsUtils callback.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshCacheSize();
			}
		}, 300);
		// Fills the binding rows from the stored user now, and onRestart repeats this after a
		// successful re-login.
		updateData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-sends the stored user name and password through LoginAct.sendData. Only a successful
		// result refreshes the rows, so a failed login leaves the previous values shown. With no
		// stored user, nothing happens.
		User user = User.getUser(CodeConst.context);
		if (user != null) {
			LoginAct.sendData(this, user.user_name, user.getPassword(), new LoginAct.Callback() {
				@Override
				public void onCompleted(boolean isSuccess, String err, User user) {
					if (isSuccess) {
						updateData();
					}
				}
			});
		}
	}

	/**
	 * With no stored user, the binding section and logout button are hidden. Otherwise a row whose
	 * value is final becomes a plain label, with its arrow hidden and no click. A row that still
	 * needs action stays tappable and keeps its arrow.
	 */
	private void updateData() {
		User user = User.getUser(this);
		if (user == null) {
			binding.setVisibility(View.GONE);
			logout.setVisibility(View.GONE);
		} else {
			binding.setVisibility(View.VISIBLE);
			logout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(user.mobile)) {
				binding_phone_value.setText(user.mobile);
				binding_phone_arrow.setVisibility(View.GONE);
				binding_phone.setClickable(false);
				binding_phone.setFocusable(false);
			} else {
				binding_phone_value.setText(R.string.my_setting_binding_phone_no);
				binding_phone_arrow.setVisibility(View.VISIBLE);
				binding_phone.setClickable(true);
				binding_phone.setFocusable(true);
			}
			if (!TextUtils.isEmpty(user.email)) {
				// An email with valid_email equal to 0 counts as unverified: it is shown with a
				// suffix and stays tappable. Any other value locks the row.
				if (user.valid_email == 0) {
					binding_email_value.setText(user.email + getString(R.string.my_setting_binding_email_novalid));
					binding_email_arrow.setVisibility(View.VISIBLE);
					binding_email.setClickable(true);
					binding_email.setFocusable(true);
				} else {
					binding_email_value.setText(user.email);
					binding_email_arrow.setVisibility(View.GONE);
					binding_email.setClickable(false);
					binding_email.setFocusable(false);
				}
			} else {
				binding_email_value.setText(R.string.my_setting_binding_email_no);
				binding_email_arrow.setVisibility(View.VISIBLE);
				binding_email.setClickable(true);
				binding_email.setFocusable(true);
			}
		}
	}

	/**
	 * Looks up this app's own package name. If the lookup throws, packageName stays empty and is
	 * still passed to PackageStatsUtils.
	 */
	private void refreshCacheSize() {
		PackageManager manager = getPackageManager();
		String packageName = "";
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			packageName = info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The size reported by the callback is formatted and set on cache_value through handler,
		// so the view is updated on the main thread.
		new PackageStatsUtils(this, new PackageStatsUtils.Callback() {
			@Override
			public void OnCacheSize(final long cacheSize) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						cache_value.setText(PackageStatsUtils.formatFileSize(cacheSize));
					}
				});
			}
		}, packageName);
	}

	@Override
	public void onClick(View v) {
		// updateData makes these two rows non-clickable once their value is set (and, for email,
		// verified), so a tap here means the value still needs binding.
		if(v==binding_email){
			Intent intent = new Intent(SettingAct.this,ValidEmailInputAct.class);
			intent.putExtra(ValidEmailInputAct.INTENT_KEY_TYPE, ValidEmailInputAct.TYPE_BINDING);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}else if(v==binding_phone){
			Intent intent = new Intent(SettingAct.this,VeriPhoneAct.class);
			intent.putExtra(VeriPhoneAct.INTENT_KEY_TYPE, VeriPhoneAct.TYPE_BINDING);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}else if (v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == push) {
			// Toggles push through MainActivity.instance and flips the label to the new state.
			// When there is no instance, the tap does nothing.
			if (MainActivity.instance != null && MainActivity.instance.isPushEnabled()) {
				// 推送开着
				MainActivity.instance.openOrClosePush();
				push_value.setText(R.string.my_setting_push_close);
			} else if (MainActivity.instance != null && !MainActivity.instance.isPushEnabled()) {
				MainActivity.instance.openOrClosePush();
				push_value.setText(R.string.my_setting_push_open);
			}
		} else if (v == logout) {
			// On confirmation, a worker thread clears the stored user by passing null to
			// User.updateUser, broadcasts LoginAct.BROADCAST_ACTION_LOGOUT, and closes the screen.
			new AlertDialog.Builder(this).setTitle(R.string.my_setting_logout_dialog_title).setMessage(
					R.string.my_setting_logout_dialog_msg).setPositiveButton(
					R.string.my_setting_logout_dialog_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									User.updateUser(SettingAct.this, null);
									Intent it = new Intent(LoginAct.BROADCAST_ACTION_LOGOUT);
									sendBroadcast(it);
									finish();
									overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
								}
							}).start();
						}
					}).setNegativeButton(R.string.my_setting_logout_dialog_no, null).show();
		} else if (v == clean_cache) {
			// Cleaning runs on a worker thread. Once removeAllCache returns, a success tip is
			// shown and the size is measured again, both posted to the main thread through
			// handler.
			new AlertDialog.Builder(this).setMessage(
					R.string.comfirm_to_clean_cache).setPositiveButton(
					R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									removeAllCache();
									handler.post(new Runnable() {
										@Override
										public void run() {
											TopTipDialog topTipDialog = new TopTipDialog(SettingAct.this, true, getString(R.string.toast_clean_success));
											topTipDialog.show();
											refreshCacheSize();
										}
									});
								}
							}).start();
						}
					}).setNegativeButton(utils.com.belvilio.R.string.cancel, null).show();
		} else if (v == about) {
			Intent intent = new Intent(this, AboutAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		else if(v == go_to_praise){

			// Checks whether any installed app resolves a market: URI for this package. If none
			// does, it falls back to an http store page that a browser can open, and skips the
			// custom transition.
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + getPackageName()));
			PackageManager packageManager = getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
			boolean isIntentSafe = activities.size() > 0;
			if (!isIntentSafe) {
				intent=new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
				Intent wrapperIntent = Intent.createChooser(intent, CodeConst.context.getString(R.string.setting_market_to_score));
				startActivity(wrapperIntent);
			}else{
				Intent wrapperIntent = Intent.createChooser(intent, CodeConst.context.getString(R.string.setting_please_choose_market_to_score));
				startActivity(wrapperIntent);
				overridePendingTransition(R.anim.down_plus, R.anim.stand);
			}
		} else if (v == go_to_feedback) {

			Intent intent = new Intent();
			intent.setClass(SettingAct.this, ConversationDetailActivity.class);
			// Passes the default feedback conversation's id under the extra key conversation_id.
			String id = new FeedbackAgent(this).getDefaultConversation().getId();
			intent.putExtra("conversation_id",id);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}


	/**
	 * Clears WebView cookies, the JSON response cache, the image and web directories, and the
	 * app's internal cache dir, in that order. Any exception stops the remaining steps and is only
	 * printed, so a failure part way leaves the later stores untouched.
	 */
	private void removeAllCache() {
		try {
			CookieSyncManager cookieSyncManager = CookieSyncManager
					.createInstance(this);
			cookieSyncManager.startSync();
			CookieManager.getInstance().removeAllCookie();
			CookieManager.getInstance().removeExpiredCookie();
			CookieManager.getInstance().removeSessionCookie();
			// JsonCacheDao access is serialized on MMUtils.writeLock, the same lock TopAct holds
			// while reading and writing the cache.
			synchronized (MMUtils.writeLock) {
				JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context,
						false);
				jsonCacheDao.clean();
				jsonCacheDao.close();
			}

			// 删除图片缓存
			ToolUtils.delAllFile(CodeConst.context,
					CodeConst.SDCARD_IMG_ROOT_DIR);

			// 删除网页缓存
			ToolUtils.delAllFile(CodeConst.context,
					CodeConst.SDCARD_WEB_ROOT_DIR);


			ToolUtils.delAllFile(CodeConst.context,
					this.getCacheDir().getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
