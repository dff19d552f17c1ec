/*
 * Splash screen that sets the analytics channel and crash reporting, shows the logo at full size,
 * and after a fixed delay opens either the guide screen or the main screen. onCreate decides the
 * next screen before the delayed Runnable reads nextClass. It also sends saved credentials to
 * LoginAct.sendData and creates a home-screen shortcut once. onDestroy drops pending callbacks so
 * the delayed switch cannot run after the activity is gone.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.ShortCutUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import io.fabric.sdk.android.Fabric;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.ChannelUtil;

public class LogoActivity extends Activity {
	/**
	 * LOGO时长
	 */
	private int Logo_Duration = 3000;
	/**
	 * LOGO中间显示的图片
	 */
	private ImageView logo_center;
	/**
	 * Starts as MainActivity. onCreate may replace it with GuideActivity before the delayed
	 * Runnable reads it.
	 */
	private Class nextClass = MainActivity.class;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//友盟分仓统计
		AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));

		// crash log
		Fabric.with(this, new Crashlytics());

		this.setContentView(R.layout.logo);
		// The stored code defaults to 0, so a fresh install always counts as newer. For example,
		// with 5 stored and 6 installed, the guide shows once and 6 is saved. On the next launch 6
		// is not greater than 6, so MainActivity opens.
		int versionCode = MMUtils.sharedPreferences.getInt("SP_KEY_VERSIONCODE_GUIDE_START",0);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			if(packageInfo.versionCode > versionCode){
				MMUtils.editor.putInt("SP_KEY_VERSIONCODE_GUIDE_START", packageInfo.versionCode).commit();
				nextClass = GuideActivity.class;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Finishing after startActivity removes the splash from the back stack.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(LogoActivity.this, nextClass);
				startActivity(intent);
				overridePendingTransition(R.anim.zooin, R.anim.zoomout);
				finish();
			}
		}, Logo_Duration);

		//关闭debug模式
		MobclickAgent.setDebugMode(false);
		MobclickAgent.updateOnlineConfig(this);
		handler.sendEmptyMessageDelayed(0, 0);

		// don't use RGB_565
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		// No density scaling and a sample size of 1 decode the logo at its full resource
		// resolution with 32-bit ARGB_8888 pixels.
		bfOptions.inDither = false;
		bfOptions.inScaled = false;
		bfOptions.inSampleSize = 1;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// 得到图片
		logo_center = (ImageView) this.findViewById(R.id.logo_center);
		logo_center.setVisibility(View.VISIBLE);

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.quaberio_logo, bfOptions);
		// If decoding fails, the image view keeps its layout and image as defined in the layout
		// file.
		if (null != bmp && !bmp.isRecycled()) {
			// 适配
			RelativeLayout.LayoutParams logoCenter_lp = (RelativeLayout.LayoutParams) logo_center.getLayoutParams();
			logoCenter_lp.width=RelativeLayout.LayoutParams.FILL_PARENT;
			logoCenter_lp.height=RelativeLayout.LayoutParams.FILL_PARENT;
			// 拉伸显示
			logo_center.setImageBitmap(bmp);
		}

		AppUtils.updateRate();

		User user = User.getUser(CodeConst.context);
		// Runs only when a saved user exists, and passes null as the last argument.
		if(user != null){
			LoginAct.sendData(this, user.user_name, user.getPassword(), null);
		}

		Boolean shortcut_flag = MMUtils.sharedPreferences.getBoolean("shortcut_flag", false);
		// The flag is committed before the shortcut work, so this block runs only on the first
		// launch. Deleting before creating avoids a second shortcut.
		if(!shortcut_flag){
			MMUtils.editor.putBoolean("shortcut_flag", true).commit();
			//create shortcut icon
			ShortCutUtils.delShortcut(this, me.next.tagview.R.string.app_name, LogoActivity.class);
			ShortCutUtils.createShortCut(this,R.drawable.app_icon, me.next.tagview.R.string.app_name, LogoActivity.class);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Passing null removes the delayed navigation Runnable and the queued empty message.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
