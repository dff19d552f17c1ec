package phone.com.belvilio.rsa;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA keys for the password transport (callers encrypt with "RSA/ECB/PKCS1Padding").
 */
public class RSAUtils {

	/**
	 * The RSA public key whose X.509 (SubjectPublicKeyInfo) DER form is given in Base64, as
	 * CodeConst.PWD_RSA. Throws when the text is not such a key.
	 */
	public static PublicKey loadPublicKey(String publicKeyBase64) throws Exception {
		byte[] der = Base64Utils.decode(publicKeyBase64);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		return keyFactory.generatePublic(new X509EncodedKeySpec(der));
	}
}
