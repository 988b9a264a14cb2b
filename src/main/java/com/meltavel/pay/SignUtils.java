/*
 * Signs order text with SHA1WithRSA using a Base64 PKCS#8 private key, and returns the signature
 * as Base64. Any failure is caught and yields the empty string.
 */
package com.meltavel.pay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名（RSA）
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * @param content 订单信息
	 * @param privateKey PKCS8格式的私钥（Base64）
	 * @return 签名（Base64）；私钥无法读取时为空串
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key string is Base64-decoded into raw PKCS#8 bytes before KeyFactory can build
			// the RSA key.
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(priPKCS8);
			java.security.Signature signature = java.security.Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			// The content is signed as UTF-8 bytes, so the verifier must use the same encoding.
			signature.update(content.getBytes(DEFAULT_CHARSET));
			// NO_WRAP keeps the Base64 signature on one line, with no newline characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
