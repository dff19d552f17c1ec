package phone.com.belvilio.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of UTF-8 strings (standard alphabet with padding, on one line), e.g. the go-link id and
 * the password kept in User.
 */
public class Base64Coder {

	/**
	 * The Base64 form of the UTF-8 bytes of s.
	 */
	public static String encodeString(String s) {
		try {
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The UTF-8 string whose Base64 form is s. Throws IllegalArgumentException when s is not
	 * Base64.
	 */
	public static String decodeString(String s) {
		try {
			return new String(Base64.decode(s, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
