package com.belvilio.mmutils;

import java.security.MessageDigest;

/**
 * MD5 digests as hex strings; used for the file names of the image cache.
 */
public class MD5Util {

	/**
	 * Returns the MD5 of the UTF-8 bytes of str as 32 lower-case hex characters.
	 */
	public static String getEncryptStringBy32(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (int i = 0; i < digest.length; i++) {
				int b = digest[i] & 0xff;
				if (b < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(b));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always available
			throw new RuntimeException(e);
		}
	}
}
