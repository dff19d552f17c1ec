package phone.com.belvilio.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

	/**
	 * Appends params to url as a query string, names and values URL-encoded with enc: after '?',
	 * or after '&' when url already has a query. A null value is sent as an empty one. With no
	 * params the url comes back as it is.
	 */
	public static String urls(String url, Map<String, String> params, String enc) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		if (url.indexOf('?') < 0) {
			sb.append('?');
		} else if (!url.endsWith("?") && !url.endsWith("&")) {
			sb.append('&');
		}
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				sb.append('&');
			}
			first = false;
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				sb.append(URLEncoder.encode(entry.getKey(), enc)).append('=').append(URLEncoder.encode(value, enc));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return sb.toString();
	}

	/**
	 * The host name of url, e.g. "www.amazon.co.jp" for "http://www.amazon.co.jp/dp/1"; null when
	 * url has none.
	 */
	public static String getDomainFromUrl(String url) {
		return Uri.parse(url).getHost();
	}
}
