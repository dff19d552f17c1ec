/*
 * Runs once as the process starts, before any screen. It stores itself for static access and sets
 * the path constants. CodeConst.initPath runs before the MMUtils.init call that passes
 * CodeConst.SDCARD_IMG_ROOT_DIR. Push settings, layout sizes and the version fields follow.
 * getRequestQueue lazily builds one shared Volley queue from the stored instance.
 */
package phone.com.belvilio;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.push.DefaultPushAct;
import com.belvilio.mmutils.push.PushConst;
import com.quaberio.quaberio.R;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;

/**
 * 应用入口：在任何界面打开之前准备好全局状态（上下文、偏好设置、设备信息、适配尺寸、缓存路径、版本号、Volley 队列）。
 */
public class MyApp extends Application {

	/**
	 * Both stay "" and 0 if the package lookup fails.
	 */
	public static String versionName = "";
	public static int versioncode = 0;

	private static MyApp instance;
	private static RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CodeConst.context = this;
		CodeConst.APP_FOLDER = "quaberio";
		CodeConst.initPath();
		MMUtils.init(this, false, CodeConst.SDCARD_IMG_ROOT_DIR, "quaberio",
				LayoutConst.layout_width, LayoutConst.layout_height, getPackageName());
		MMUtils.initPushData(R.drawable.app_icon, DefaultPushAct.class, PushConst.AllowPushType_All);
		LayoutConst.init();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = info.versionName;
			versioncode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so two threads calling at the same time can't each build a queue. Relies on
	 * onCreate having set instance.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(instance);
		}
		return requestQueue;
	}
}
