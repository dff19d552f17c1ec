package phone.com.belvilio.util;

import java.security.PublicKey;

import javax.crypto.Cipher;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.rsa.Base64Utils;
import phone.com.belvilio.rsa.RSAUtils;

/**
 * The password form sent to the comment API (ApiClient). It goes to the same account servers as
 * login, nickname, e-mail and phone binding, so it takes their form: the UTF-8 password encrypted
 * with CodeConst.PWD_RSA ("RSA/ECB/PKCS1Padding"), then Base64.
 */
public class EncryptionUtils {

	/**
	 * Returns null when the password cannot be encrypted (the parameter is then sent empty).
	 */
	public static String encryptPassword(String password) {
		try {
			PublicKey publicKey = RSAUtils.loadPublicKey(CodeConst.PWD_RSA);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] output = cipher.doFinal(password.getBytes("UTF-8"));
			return Base64Utils.encode(output);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
