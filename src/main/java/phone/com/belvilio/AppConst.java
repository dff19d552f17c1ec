/*
 * Static app-wide settings and constants, plus getLang, which maps the device locale to one of
 * three language codes.
 */
package phone.com.belvilio;

import android.annotation.SuppressLint;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class AppConst {

	/**
	 * Unlike the other fields this is not final, so it can be switched at run time.
	 */
	public static boolean isDebug = false;

	public static final String Lang_zh_cn = "zh_cn";
	public static final String Lang_zh_tw = "zh_tw";
	public static final String Lang_en = "en";

	public static final String Sina_Weibo_url = "弃用";
	public static final long Sina_Weibo_Uid = 0;

	public static final String  appid = "6";
	public static final String SKU = "TEST" , SKU_PUSH = "TEST" , SKU_USER = "TEST";
	public static final String download_app_url = "http://www.appchina.com/app/包名/";
	public static final int logo_menu_width = 380, logo_menu_height = 80;
	public static final String CONTENT_TOP_AD = "弃用";		// 内容顶部廣告
	public static final String CONTENT_BOTTOM_AD = "弃用";// 内容底部廣告
	public static final boolean Use_Menu_flag = false;

	/**
	 * Both parts of the locale are lowercased. English gives en. Chinese whose country is not cn,
	 * such as zh_TW or zh_HK, gives zh_tw. Anything else gives zh_cn, including zh_CN and other
	 * languages such as fr.
	 */
	public static String getLang() {
		String lang = Lang_en;
		Locale l = Locale.getDefault();
		if (l.getLanguage().toLowerCase().equals("en")) {
			lang = Lang_en;
		} else if (l.getLanguage().toLowerCase().equals("zh")
				&& !l.getCountry().toLowerCase().equals("cn")) {
			lang = Lang_zh_tw;
		} else {
			lang = Lang_zh_cn;
		}
		return lang;
	}
}
