package phone.com.belvilio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvilio.mmutils.constant.MarketTable;

/**
 * The market channel this build was made for, reported to Umeng analytics.
 */
public class ChannelUtil {
	/** name of the manifest meta-data that holds the channel */
	public static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * The value of the application's meta-data UMENG_CHANNEL, or MarketTable.MARKET_OFFICIAL when
	 * the manifest has none.
	 */
	public static String getChannel(Context context) {
		String value = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object v = metaData.get(CHANNEL_KEY);
				if (v != null) {
					value = String.valueOf(v);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(value)) {
			value = MarketTable.MARKET_OFFICIAL;
		}
		return value;
	}
}
