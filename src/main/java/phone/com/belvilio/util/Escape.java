package phone.com.belvilio.util;

/**
 * JavaScript escape() / unescape() text.
 */
public class Escape {

	/**
	 * Decodes as JavaScript's unescape does: %uXXXX becomes the UTF-16 unit XXXX, %XX the
	 * character XX (0-255); any other '%' and all other characters are kept as they are.
	 */
	public static String unescape(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		int len = src.length();
		int i = 0;
		while (i < len) {
			char c = src.charAt(i);
			if (c == '%') {
				if (i + 6 <= len && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
					sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
					i += 6;
					continue;
				}
				if (i + 3 <= len && isHex(src, i + 1, 2)) {
					sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
					i += 3;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static boolean isHex(String s, int start, int count) {
		for (int i = start; i < start + count; i++) {
			if (Character.digit(s.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
