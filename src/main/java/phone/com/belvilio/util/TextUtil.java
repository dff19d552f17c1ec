package phone.com.belvilio.util;

public class TextUtil {

	/**
	 * Keeps the first max characters of text and adds ellipsis when text was longer; shorter text
	 * (and null) comes back as it is.
	 */
	public static String truncate2(String text, int max, String ellipsis) {
		if (text == null || text.length() <= max) {
			return text;
		}
		return text.substring(0, max) + ellipsis;
	}
}
