package phone.com.belvilio.rsa;

import android.util.Base64;

/**
 * Base64 (standard alphabet, padded, on one line) for the RSA key and the encrypted passwords.
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Line breaks and other white space in base64 are skipped.
	 */
	public static byte[] decode(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}
}
