/*
 * Static helpers that turn date strings into millisecond timestamps and turn dates into short
 * display strings. Parsing uses a new SimpleDateFormat per call in the default time zone, and
 * field access uses the deprecated Date getters. Each method except getFeedbackDate catches its
 * own exceptions, so a bad input gives an empty string, -1 or the input text unchanged instead of
 * an exception. No state is shared between calls.
 */
package phone.com.belvilio.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	@SuppressWarnings("deprecation")
	public static String parseWeiboCreateTime(String created_at) {
		String result = "";
		try {
			// The deprecated String constructor does the parsing. getMonth is zero-based and
			// getYear counts from 1900, hence the +1 and +1900 below. A date of 5 March 2011 9:07
			// becomes "2011.03.05 09.07".
			Date date = new Date(created_at);
			String month = date.getMonth() + 1 + "";
			if (month.length() == 1) {
				month = "0" + month;
			}
			String day = date.getDate() + "";
			if (day.length() == 1) {
				day = "0" + day;
			}
			String hours = date.getHours() + "";
			if (hours.length() == 1) {
				hours = "0" + hours;
			}
			String minutes = date.getMinutes() + "";
			if (minutes.length() == 1) {
				minutes = "0" + minutes;
			}
			result = date.getYear() + 1900 + "." + month + "." + day + " "
					+ hours + "." + minutes;

		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Returns local midnight of a "yyyy-MM-dd" date in epoch milliseconds. An empty or unparseable
	 * input gives -1.
	 */
	public static long getTimestamp(String date) {
		long result = -1;
		if (!TextUtils.isEmpty(date)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date now = sdf.parse(date);
				result = now.getTime();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * isDetail picks the full "yyyy-MM-dd HH:mm:ss" pattern. When it is false, the call goes to
	 * the date-only overload, so any time part is ignored.
	 */
	public static long getTimestamp(String time, boolean isDetail) {
		long result = -1;
		if (isDetail) {
			if (!TextUtils.isEmpty(time)) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date now = sdf.parse(time);
					result = now.getTime();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else {
			result=getTimestamp(time);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static String getListDate(String query_time) {

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = sdf.parse(query_time);

			long t1 = now.getTime();
			long t2 = System.currentTimeMillis();

			Date date1 = new Date();
			// A date on the current local calendar day shows as "HH:mm", such as "08:05". Any
			// other day, including the same day in another year, shows as "MM-dd", such as
			// "06-01".
			if (now.getYear() == date1.getYear() && now.getMonth() == date1.getMonth() && now.getDate() == date1.getDate()) {
				int hours = now.getHours();
				String hours_str = hours + "";
				if (hours_str.length() < 2) {
					hours_str = "0" + hours_str;
				}
				int minutes = now.getMinutes();
				String minutes_str = minutes + "";

				if (minutes_str.length() < 2) {
					minutes_str = "0" + minutes_str;
				}
				query_time = hours_str + ":" + minutes_str;
			} else {
				int month = now.getMonth() + 1;
				String month_str = month + "";
				if (month_str.length() < 2) {
					month_str = "0" + month_str;
				}

				int day = now.getDate();
				String day_str = day + "";
				if (day_str.length() < 2) {
					day_str = "0" + day_str;
				}
				query_time = month_str + "-" + day_str;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// If parsing fails, query_time still holds the caller's original text.
		return query_time;

	}

	@SuppressWarnings("deprecation")
	public static String getHistoryDate(long tm) {
		String result = "";
		try {
			// tm counts hours from a fixed base time given in seconds
			Date date = new Date((tm * 3600 + 1417605107L) * 1000);
			String month = date.getMonth() + 1 + "";
			String day = date.getDate() + "";
			result = month + "/" + day;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return result;
	}
	
	@SuppressWarnings("deprecation")
	public static String getCodeLeaveDate(String endtime) {
		String result = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date now = sdf.parse(endtime);

			Date endDate = new Date();
			long time = now.getTime();
			long currentTime = System.currentTimeMillis();
			long dis = time - currentTime;

			if (dis > 0) {
				long day_ms = 24 * 60 * 60 * 1000;
				long hours_ms = 60 * 60 * 1000;
				long minutes_ms = 60 * 1000;

				int day = (int) (dis / day_ms);
				if (day > 0) {
					result += day + "天";
				}
				int hours = (int) (((dis) - day * day_ms) / hours_ms);
				if (hours > 0) {

					result += hours + "小时";
				}
				int minutes = (int) (((dis) - day * day_ms - hours * hours_ms) / minutes_ms);
				if (minutes > 0) {
					result += minutes + "分";
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		return result;

	}
	public static String getFeedbackDate(long time) {
		String result = "";

		Date date = new Date(time);
		// The "a" field places the locale's AM/PM marker before the 12-hour "hh" field.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy年MM月dd日 ahh:mm");
		result = sDateFormat.format(date);

		return result;
	}
}
